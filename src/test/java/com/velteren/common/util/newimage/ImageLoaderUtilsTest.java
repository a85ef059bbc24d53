/*
 * Tests the newimage ImageLoaderUtils obtained from a BaseUI activity: loading urls, files and
 * resources into views, callbacks with sampling, pausing, binding to an activity or fragment, and
 * SaveImageTask writing a download to a file. Each load targets a view given a 200 by 200 layout,
 * and bitmap polls the view's drawable or background until one is set. tearDown clears the pause
 * flag before stopping the stub, so a test that ends while paused leaves work resumed.
 */
package com.velteren.common.util.newimage;

import static com.velteren.common.util.ExpandAndStatisticsTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velteren.common.ui.BaseUI;
import com.velteren.stub.BackendStub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The newimage ImageLoaderUtils (Glide) and SaveImageTask. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final BackendStub b = new BackendStub();
    BaseUI ui;
    ImageLoaderUtils u;

    @Before
    public void setUp() throws Exception {
        b.start();
        ui = Robolectric.buildActivity(BaseUI.class).setup().get();
        u = ui.getImageLoaderUtils();
    }

    @After
    public void tearDown() {
        u.setPauseWork(false);
        b.stop();
    }

    <V extends View> V view(V v) {
        // Fixed layout params give Glide a target size without waiting for a layout pass.
        v.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        return v;
    }

    static Bitmap bitmap(Supplier<Drawable> d) throws Exception {
        // await waits until the drawable is non-null; the cast relies on the loader setting a
        // BitmapDrawable.
        Drawable got = await(d);
        return got == null ? null : ((BitmapDrawable) got).getBitmap();
    }

    Bitmap load(ImageBean bean) throws Exception {
        ImageView v = view(new ImageView(ui));
        u.loadImage(bean, v);
        return bitmap(v::getDrawable);
    }

    @Test
    public void loadsIntoViews() throws Exception {
        // dealType 0 keeps the 60x40 image as it is.
        Bitmap bm = load(new ImageBean(b.getUrl() + "/img/g1.png?w=60&h=40", 0, 0, 0));
        assertEquals(60, bm.getWidth());
        assertEquals(40, bm.getHeight());
        // dealType 1: a circle of the shorter side.
        bm = load(new ImageBean(b.getUrl() + "/img/g2.png?w=60&h=40", 0, 0, 1));
        assertEquals(40, bm.getWidth());
        assertEquals(40, bm.getHeight());
        // Another view gets it as its background.
        View plain = view(new View(ui));
        // A plain View has no image of its own, so the bitmap goes on its background.
        u.loadImage(new ImageBean(b.getUrl() + "/img/g3.png?w=30&h=30", 0, 0, 0), plain);
        assertEquals(30, bitmap(plain::getBackground).getWidth());

        // A file and a resource.
        File f = tmp.newFile("f.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Without dealType the bean is built from a file path or a resource id.
        assertEquals(20, load(new ImageBean(f.getPath(), 0, 0)).getWidth());
        int logo = ui.getResources().getIdentifier("find_login_logo", "drawable", ui.getPackageName());
        assertEquals(48, load(new ImageBean(logo, 0, 0)).getWidth());
    }

    @Test
    public void callbacksPauseAndLifecycles() throws Exception {
        Object[] got = new Object[3];
        // Sampled to reqWidth: 100 -> 50.
        u.loadImageWithCallBack(new ImageBean(b.getUrl() + "/img/c1.png", 50, 50, 0), bm -> got[0] = bm);
        assertEquals(50, ((Bitmap) await(() -> got[0])).getWidth());
        int logo = ui.getResources().getIdentifier("find_login_logo", "drawable", ui.getPackageName());
        // The 48-pixel resource asked at 48 stays 48.
        u.loadImageWithCallBack(new ImageBean(logo, 48, 48), bm -> got[1] = bm);
        assertEquals(48, ((Bitmap) await(() -> got[1])).getWidth());
        // Nothing to load: null at once.
        got[2] = "none";
        // A null url calls back with null before loadImageWithCallBack returns, so no await is
        // used.
        u.loadImageWithCallBack(new ImageBean(null, 50, 50, 0), bm -> got[2] = bm);
        assertNull(got[2]);

        // Paused, nothing is requested until resumed.
        u.setPauseWork(true);
        ImageView v = view(new ImageView(ui));
        u.loadImage(new ImageBean(b.getUrl() + "/img/p.png", 0, 0, 0), v);
        // waitForRequest gives null after 500 ms, showing that no request was made while paused.
        assertNull(b.waitForRequest("/img/p.png", 500));
        u.setPauseWork(false);
        // Resuming lets the held load run and fill the view.
        assertNotNull(bitmap(v::getDrawable));

        // Bound to an activity and to a fragment.
        FragmentActivity fa = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        v = view(new ImageView(fa));
        u.loadImage(fa, new ImageBean(b.getUrl() + "/img/fa.png", 0, 0, 0), v);
        assertNotNull(bitmap(v::getDrawable));
        // The fragment is committed and executed at once, so it is attached before loadImage binds
        // to it.
        Fragment fr = new Fragment();
        fa.getSupportFragmentManager().beginTransaction().add(fr, "f").commit();
        fa.getSupportFragmentManager().executePendingTransactions();
        v = view(new ImageView(fa));
        u.loadImage(fr, new ImageBean(b.getUrl() + "/img/fr.png", 0, 0, 0), v);
        assertNotNull(bitmap(v::getDrawable));
    }

    @Test
    public void saveImageTask() throws Exception {
        File dst = new File(tmp.getRoot(), "save/s.png");
        // The save folder does not exist yet, so the task must create it before writing the
        // download to the given path.
        new SaveImageTask(ui).execute(b.getUrl() + "/img/s.png?w=70&h=20", dst.getPath());
        // The toast is the sign the task finished; the file is then decoded at its full width of
        // 70.
        assertEquals("保存成功", await(ShadowToast::getTextOfLatestToast));
        assertEquals(70, android.graphics.BitmapFactory.decodeFile(dst.getPath()).getWidth());
        // A media scan is broadcast for the saved file.
        Intent scan = shadowOf(ui.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The toast record is cleared so the next await can only see the toast of the second task.
        ShadowToast.reset();
        new SaveImageTask(ui).execute(b.getUrl() + "/img/none.txt", dst.getPath() + "2");
        // A text response can't be saved as an image, and a different toast text is shown.
        assertEquals("保存失败", await(ShadowToast::getTextOfLatestToast));
    }
}
