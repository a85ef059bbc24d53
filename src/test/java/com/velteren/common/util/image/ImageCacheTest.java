/*
 * Exercises the SD-card caches of ImageUtil and ImageTool, with FilePathConfig.S_mSdRootPath
 * redirected to a temporary folder so that every saved file can be found through file(). Images
 * come from a local BackendStub, and count tells how often a path was fetched, which is how a
 * second load is shown to come from the card rather than the network. Both callback kinds write
 * into got[0] and turn a null bitmap into the string null, so a delivered null can be told apart
 * from no delivery. The short sleeps after a saved file appears let the background save finish
 * writing before the next step reads it.
 */
package com.velteren.common.util.image;

import static com.velteren.common.util.ExpandAndStatisticsTest.await;
import static com.velteren.common.util.image.ImageLoaderTest.count;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.velteren.common.config.FilePathConfig;
import com.velteren.stub.BackendStub;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The SD-card caches ImageUtil and ImageTool. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    /**
     * A fresh card root for each test, deleted by JUnit afterwards, so files from one test never
     * satisfy another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final BackendStub b = new BackendStub();
    final Context ctx = RuntimeEnvironment.getApplication();
    final String root = FilePathConfig.S_mSdRootPath;
    final Object[] got = new Object[1];
    /**
     * Because await waits for a non-null slot, storing the string null lets it return on a failed
     * load too.
     */
    final ImageUtil.SDCImageCallback cb = bm -> got[0] = bm == null ? "null" : bm;
    /**
     * The ImageTool callback forwards to the same lambda, so both classes report through got[0].
     */
    final ImageTool.SDCImageCallback tcb = cb::imageLoad;

    @Before
    public void setUp() throws Exception {
        b.start();
        FilePathConfig.S_mSdRootPath = tmp.getRoot().getPath();
    }

    @After
    public void tearDown() {
        b.stop();
        // The root is static and shared with other tests, so it is put back after each one.
        FilePathConfig.S_mSdRootPath = root;
    }

    File file(String path) {
        return new File(tmp.getRoot(), path);
    }

    @Test
    public void imageUtilLoads() throws Exception {
        String url = b.getUrl() + "/img/Find.png";
        // Not on the card: null now, the callback gets the download, then it is saved under the type's folder.
        assertNull(ImageUtil.loadSDBitmapEx(ctx, url, 2, cb));
        assertEquals(100, ((Bitmap) await(() -> got[0])).getWidth());
        // Type 2 saves under findimage; the file name is the url's last segment in lower case with
        // .imgfile added, so Find.png becomes find.png.imgfile.
        File f = file("findimage/find.png.imgfile");
        assertNotNull(await(() -> f.length() > 0 ? f : null));
        Thread.sleep(200);
        // On the card: returned at once; loadSDBitmapEx leaves the callback out, loadSDBitmap calls it.
        got[0] = null;
        assertEquals(100, ImageUtil.loadSDBitmapEx(ctx, url, 2, cb).getWidth());
        assertNull(await(() -> got[0]));
        // assertSame shows that loadSDBitmap returns the very bitmap it passes to the callback.
        assertSame(ImageUtil.loadSDBitmap(ctx, url, 2, cb), got[0]);
        // A single fetch in all proves that both card reads skipped the network.
        assertEquals(1, count(b, "/img/Find.png"));
        // A failed download reaches the callback as null.
        assertNull(ImageUtil.loadSDBitmap(ctx, b.getUrl() + "/img/no.txt", 2, cb));
        // The wait is for the string, because the Bitmap left in got[0] by the last step would
        // otherwise end it at once.
        assertEquals("null", await(() -> got[0] instanceof String ? got[0] : null));

        // By bean: sampled to the view (ratio 4), rounded, delivered on the main looper.
        ImageLoaderBean bean = new ImageLoaderBean(ctx, 100, 100, b.getUrl() + "/img/bean.png?w=400&h=200", 1, 1);
        bean.sdcImageCallback = cb;
        got[0] = null;
        ImageUtil.loadBitmapByBean(bean);
        Bitmap r = (Bitmap) await(() -> got[0]);
        assertEquals(50, r.getWidth());
        assertEquals(50, r.getHeight());
        // From the card, sampled again to the bean's view.
        bean = new ImageLoaderBean(ctx, 25, 0, "/img/find.png", 2, 0);
        bean.sdcImageCallback = cb;
        ImageUtil.loadBitmapByBean(bean);
        assertEquals(25, ((Bitmap) got[0]).getWidth());
        // With no callback the download is still saved, and its delivery is skipped.
        ImageUtil.loadBitmapByBean(new ImageLoaderBean(ctx, 0, 0, b.getUrl() + "/img/quiet.png", 4, 0));
        File q = file("findimagelist/quiet.png.imgfile");
        assertNotNull(await(() -> q.length() > 0 ? q : null));
        Thread.sleep(200);
        // Runs whatever the load posted to the main thread before the test ends, with no callback
        // set on the bean.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void imageToolLoads() throws Exception {
        String url = b.getUrl() + "/img/Ad.JPG";
        // ImageTool takes no type and saves under adimage, lower-casing the file name as ImageUtil
        // does.
        ImageTool.loadSDBitmap(ctx, url, tcb);
        assertEquals(100, ((Bitmap) await(() -> got[0])).getWidth());
        File f = file("adimage/ad.jpg.imgfile");
        assertNotNull(await(() -> f.length() > 0 ? f : null));
        Thread.sleep(200);
        got[0] = null;
        // This second load comes from the card and fills got[0] before returning, so no await is
        // needed.
        ImageTool.loadSDBitmap(ctx, url, tcb);
        assertEquals(100, ((Bitmap) got[0]).getHeight());
        assertEquals(1, count(b, "/img/Ad.JPG"));
        ImageTool.loadSDBitmap(ctx, b.getUrl() + "/img/no.txt", tcb);
        assertEquals("null", await(() -> got[0] instanceof String ? got[0] : null));
        got[0] = null;
        // A url never saved gives null to the callback before getBitmapFromSD returns.
        ImageTool.getBitmapFromSD(ctx, b.getUrl() + "/img/other.png", tcb);
        assertEquals("null", got[0]);

        // Only png and jpg/jpeg are kept; clearOldAdImg drops files older than five days.
        Bitmap bm = Bitmap.createBitmap(20, 10, Bitmap.Config.RGB_565);
        // gif is not a kept format, so no file appears.
        ImageTool.saveBitmapForUrl("http://h/a.gif", bm);
        assertFalse(ImageTool.isFileExists("a.gif.imgfile"));
        file("adimage/old.imgfile").createNewFile();
        // Back-dated a minute past G_MAX_SAVE_TIME so it is clearly over the limit, while the
        // fresh ad file f must survive.
        file("adimage/old.imgfile").setLastModified(System.currentTimeMillis() - ImageTool.G_MAX_SAVE_TIME - 60000);
        ImageTool.clearOldAdImg();
        assertFalse(file("adimage/old.imgfile").exists());
        assertTrue(f.exists());
        // Removes the whole adimage folder, which lets a plain file take its name in the next
        // step.
        ImageTool.deleteFile();
        assertFalse(file("adimage").exists());
        // A cache file that can't be created (a plain file stands where the folder goes) reports false.
        file("adimage").createNewFile();
        assertFalse(ImageTool.savaBitmap("x.png.imgfile", bm, 0));
    }

    @Test
    public void fileRules() throws Exception {
        String[] dirs = {"adimage", "matchimage", "findimage", "userimage", "findimagelist", "adimage"};
        // Types 0 and 5 both map to adimage.
        for (int t = 0; t < 6; t++) assertEquals(dirs[t], ImageUtil.getSaveFilePath(t));
        assertEquals("a.png", ImageUtil.getFileName("http://h/x/a.png"));

        Bitmap bm = Bitmap.createBitmap(20, 10, Bitmap.Config.RGB_565);
        // An empty folder name falls back to adimage, as the read below shows, and the upper-case
        // extension is lower-cased in the file name.
        ImageUtil.saveBitmapForUrl("http://h/p.PNG", "", bm);
        ImageUtil.saveBitmapForUrl("http://h/j.jpeg", "userimage", bm);
        ImageUtil.saveBitmapForUrl("http://h/g.gif", "userimage", bm);
        assertEquals(20, ImageUtil.getBitmap("p.png.imgfile", "adimage").getWidth());
        assertTrue(ImageUtil.getFileSize("j.jpeg.imgfile", "userimage") > 0);
        assertFalse(ImageUtil.isFileExists("g.gif.imgfile", "userimage"));
        // A null bitmap is not saved and reports false.
        assertFalse(ImageUtil.savaBitmap("n.png.imgfile", "userimage", null, 0));

        // Files older than the limit go; clearFileByPath keeps the given number of days.
        File old = file("adimage/old.imgfile");
        old.createNewFile();
        old.setLastModified(System.currentTimeMillis() - ImageUtil.G_MAX_SAVE_TIME - 60000);
        file("userimage/day2.imgfile").createNewFile();
        // Two days old: kept by a three-day limit, removed by a one-day limit.
        file("userimage/day2.imgfile").setLastModified(System.currentTimeMillis() - 2 * ImageUtil.G_ONE_DAY_TIME);
        ImageUtil.clearOldAdImg("adimage");
        assertFalse(old.exists());
        assertTrue(file("adimage/p.png.imgfile").exists());
        // The first argument is the folder type, 3 being userimage, and the second the number of
        // days kept.
        ImageUtil.clearFileByPath(3, 3);
        assertTrue(file("userimage/day2.imgfile").exists());
        ImageUtil.clearFileByPath(3, 1);
        assertFalse(file("userimage/day2.imgfile").exists());
        // The fresh jpeg survives the one-day clear.
        assertTrue(file("userimage/j.jpeg.imgfile").exists());
        ImageUtil.deleteFile("userimage");
        assertFalse(file("userimage").exists());

        // bmpToByteArray gives PNG bytes and recycles on request.
        byte[] png = ImageUtil.bmpToByteArray(bm, true, 50);
        // In the PNG signature, bytes 1 to 3 spell PNG after the first byte.
        assertEquals("PNG", new String(png, 1, 3));
        assertTrue(bm.isRecycled());
        assertEquals("PNG", new String(ImageTool.bmpToByteArray(Bitmap.createBitmap(5, 5, Bitmap.Config.RGB_565), false), 1, 3));
    }
}
