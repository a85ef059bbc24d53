package com.velteren.common.util.image;

import static com.velteren.common.util.ExpandAndStatisticsTest.await;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.velteren.common.config.AcpConfig;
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

/** ImageLoader (memory, disk, network with retries, rounding, cancel and clear). */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /** Requests the backend received for this path. */
    public static long count(BackendStub b, String path) {
        // This counts every recorded request whose path equals the one given.
        return b.getRequests().stream().filter(r -> r.path.equals(path)).count();
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final BackendStub b = new BackendStub();
    final Context ctx = RuntimeEnvironment.getApplication();
    final String root = FilePathConfig.S_mSdRootPath;
    final int scrHeight = AcpConfig.S_scrHeight;
    final Object[] got = new Object[1];
    /**
     * A null bitmap becomes "null", so await can tell a failure from nothing.
     */
    final ImageLoader.AsyncImageLoaderListener cb = bm -> got[0] = bm == null ? "null" : bm;

    @Before
    public void setUp() throws Exception {
        b.start();
        FilePathConfig.S_mSdRootPath = tmp.getRoot().getPath();
        AcpConfig.S_scrHeight = ctx.getResources().getDisplayMetrics().heightPixels; // as the app's start does
    }

    @After
    public void tearDown() {
        b.stop();
        FilePathConfig.S_mSdRootPath = root;
        AcpConfig.S_scrHeight = scrHeight;
    }

    Bitmap load(ImageLoader l, int w, int h, String path, int type) throws Exception {
        // The slot is cleared first so that await waits for this load only.
        got[0] = null;
        l.loadImage(w, h, b.getUrl() + path, cb, type);
        Object o = await(() -> got[0]);
        // Both "null" and no delivery give null.
        return o instanceof Bitmap ? (Bitmap) o : null;
    }

    @Test
    public void netThenMemoryThenDisk() throws Exception {
        ImageLoader l = new ImageLoader(ctx);
        Bitmap net = load(l, 0, 0, "/img/Pic.PNG", 1);
        assertEquals(100, net.getWidth());
        // Type 1 saves into matchimage, with the name lower-cased.
        File f = new File(tmp.getRoot(), "matchimage/pic.png.imgfile");
        assertNotNull(await(() -> f.length() > 0 ? f : null));
        Thread.sleep(200);

        // From memory: the same bitmap, yet delivered later through the handler.
        got[0] = null;
        l.loadImage(0, 0, b.getUrl() + "/img/Pic.PNG", cb, 1);
        // Even a memory hit is posted, not delivered inside loadImage.
        assertNull(got[0]);
        assertSame(net, await(() -> got[0]));

        // A new loader (empty memory) reads the file.
        assertEquals(100, load(new ImageLoader(ctx), 0, 0, "/img/Pic.PNG", 1).getHeight());
        // One fetch for three loads: memory first, then disk.
        assertEquals(1, count(b, "/img/Pic.PNG"));
    }

    @Test
    public void samplingRetriesAndRounding() throws Exception {
        ImageLoader l = new ImageLoader(ctx);
        // Ratio 3 is rounded down to the power of two 2.
        assertEquals(150, load(l, 100, 100, "/img/a.png?w=300&h=300", 1).getWidth());
        // Narrow but taller than twice the screen: sampled by 4.
        AcpConfig.S_scrHeight = 100;
        assertEquals(100, load(l, 100, 0, "/img/b.png?w=40&h=400", 1).getHeight());

        // A failed download is tried three times, then null; the url is not fetched again until cleared.
        assertNull(load(l, 0, 0, "/img/none.txt", 1));
        assertEquals("null", got[0]);
        // Three tries, so three requests.
        assertEquals(3, count(b, "/img/none.txt"));
        // The failed url is skipped: no delivery and no new request.
        assertNull(load(l, 0, 0, "/img/none.txt", 1));
        assertNull(got[0]);
        assertEquals(3, count(b, "/img/none.txt"));
        l.clearTaskCollection();
        load(l, 0, 0, "/img/none.txt", 1);
        assertEquals("null", got[0]);
        // After clearing it is tried three more times, 6 in all.
        assertEquals(6, count(b, "/img/none.txt"));

        // dealType 1 rounds (the shorter side squared), from the network and from an unrounded file.
        ImageLoaderBean bean = new ImageLoaderBean(ctx, 0, 0, b.getUrl() + "/img/r.png?w=60&h=40", 3, 1);
        bean.asyncImageLoaderListener = cb;
        got[0] = null;
        l.loadImage(bean);
        Bitmap r = (Bitmap) await(() -> got[0]);
        assertEquals(40, r.getWidth());
        assertEquals(40, r.getHeight());
        // Saved as userimage/disk.png.imgfile, which the bean's url maps to, so it is read without
        // a request; 60 x 30 rounds to 30.
        ImageUtil.saveBitmapForUrl("/x/disk.png", "userimage", Bitmap.createBitmap(60, 30, Bitmap.Config.RGB_565));
        bean.url = b.getUrl() + "/img/disk.png";
        got[0] = null;
        l.loadImage(bean);
        assertEquals(30, ((Bitmap) await(() -> got[0])).getWidth());
        assertEquals(0, count(b, "/img/disk.png"));
    }

    @Test
    public void cancelAndClear() throws Exception {
        ImageLoader l = new ImageLoader(ctx);
        Bitmap bm = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
        l.addLruCache("k", bm);
        l.removeImageCache("k");
        // Removing an entry recycles its bitmap.
        assertTrue(bm.isRecycled());
        assertNull(l.getBitmapFromMemCache("k"));

        load(l, 0, 0, "/img/c.png", 1);
        // Finishing clears the memory cache.
        l.onActivityFinish();
        assertNull(l.getBitmapFromMemCache(b.getUrl() + "/img/c.png"));
        // After finishing nothing more is started or delivered.
        assertNull(load(l, 0, 0, "/img/d.png", 1));
        assertNull(got[0]);
        assertEquals(0, count(b, "/img/d.png"));
    }
}
