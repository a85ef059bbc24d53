/*
 * Tests ImageDealTool: compressing a picture file into the card's findimage folder, ratio and
 * sample-size arithmetic, thumbnails and rounded bitmaps, path resolution from uris, image type by
 * extension, saving to the gallery, and the pick and capture intents. Pictures are written as
 * blank PNGs into a temporary folder that also serves as the card root, and the drawable
 * find_login_logo, 48 pixels square, is the resource case. Media is registered as a content
 * provider in filesAndPaths, so that a content uri resolves to a known path.
 */
package com.velteren.common.util.image;

import static com.velteren.common.util.ExpandAndStatisticsTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velteren.common.config.FilePathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

/** ImageDealTool. */
@RunWith(RobolectricTestRunner.class)
public class ImageDealToolTest {
    /** Answers the DATA column. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Builds a cursor over whatever columns were asked for and adds one row holding
         * /data/c.png; the row has one value, so the projection must name exactly one column, the
         * DATA column getRealFilePath reads.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"/data/c.png"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Context ctx = RuntimeEnvironment.getApplication();
    final String root = FilePathConfig.S_mSdRootPath;
    /**
     * Looked up by name at run time; the ratio and size asserts below rely on it being 48 by 48.
     */
    final int logo = ctx.getResources().getIdentifier("find_login_logo", "drawable", ctx.getPackageName()); // 48 x 48

    @Before
    public void setUp() {
        FilePathConfig.S_mSdRootPath = tmp.getRoot().getPath();
    }

    @After
    public void tearDown() {
        FilePathConfig.S_mSdRootPath = root;
    }

    /**
     * Writes a blank w by h PNG into the temporary root and returns its path; the try closes the
     * stream, so the file is complete before anything reads it.
     */
    String png(String name, int w, int h) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void compressBitmap() throws Exception {
        String src = png("big.png", 400, 200);
        String[] got = new String[1];
        // A 400x200 source into a 100x100 box keeps its 2:1 shape as 100x50, and the output lands
        // in findimage under the card root.
        ImageDealTool.compressBitmap(ctx, src, 100, 100, 500, p -> got[0] = p);
        File out = new File(tmp.getRoot(), "findimage");
        assertEquals(out.getPath(), new File(await(() -> got[0])).getParent());
        Bitmap bm = BitmapFactory.decodeFile(got[0]);
        assertEquals(100, bm.getWidth());
        assertEquals(50, bm.getHeight());
        // An image that can't be read reaches the callback as null (decoded as a device does).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        got[0] = null;
        // none.png is never written; the empty string plus p turns a null path into the string
        // null, so await sees a value.
        ImageDealTool.compressBitmap(ctx, new File(tmp.getRoot(), "none.png").getPath(), 100, 100, 500, p -> got[0] = "" + p);
        assertEquals("null", await(() -> got[0]));
    }

    @Test
    public void ratiosSamplingThumbnailsAndRounding() throws Exception {
        String wide = png("w.png", 360, 100);
        // Width over height: the square logo gives 1, 360/100 gives 3.6, a 30x60 bitmap gives 0.5,
        // and a null bitmap gives 0.
        assertEquals(1f, ImageDealTool.computeRatio(ctx, logo), 0.001);
        assertEquals(3.6f, ImageDealTool.computeRatio(ctx, wide), 0.001);
        assertEquals(0.5f, ImageDealTool.computeRatio(Bitmap.createBitmap(30, 60, Bitmap.Config.RGB_565)), 0.001);
        assertEquals(0f, ImageDealTool.computeRatio(null), 0);

        // The larger ratio, rounded to the nearest whole: 3.6 -> 4; a 0 limit is the screen's.
        assertEquals(90, ImageDealTool.compressImage(ctx, 100, 100, wide).getWidth());
        assertEquals(180, ImageDealTool.compressImage(ctx, 0, 50, wide).getWidth());
        // The 48-pixel logo into 20x20: 2.4 rounds to 2, so 24.
        assertEquals(24, ImageDealTool.compressImage(ctx, 20, 20, logo).getWidth());
        // Halving, then capped at twice the requested area.
        assertEquals(24, ImageDealTool.compressImageRGB(ctx, 24, 24, logo, Bitmap.Config.ARGB_4444).getWidth());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        // 4000x3000 against 1000x750 gives 4, a quarter on each side; asking for the full size
        // gives 1.
        assertEquals(4, ImageDealTool.calculateInSampleSize(o, 1000, 750));
        assertEquals(1, ImageDealTool.calculateInSampleSize(o, 4000, 3000));

        // Thumbnails come out at exactly the requested size, whether read from a file or scaled
        // from a bitmap, even when the shape changes, as 100x60 to 40x10.
        Bitmap t = ImageDealTool.getImageThumbnail(ctx, wide, 30, 20);
        assertEquals(30, t.getWidth());
        assertEquals(20, t.getHeight());
        t = ImageDealTool.getImageThumbnail(ctx, Bitmap.createBitmap(100, 60, Bitmap.Config.RGB_565), 40, 10);
        assertEquals(40, t.getWidth());
        assertEquals(10, t.getHeight());
        // Rounding the corners keeps the bitmap's size.
        Bitmap c = ImageDealTool.getRoundCornerBitmap(Bitmap.createBitmap(100, 60, Bitmap.Config.RGB_565), 10);
        assertEquals(100, c.getWidth());
        assertEquals(60, c.getHeight());
        // A square of the shorter side in either orientation, here 60.
        for (Bitmap r : new Bitmap[]{ImageDealTool.toRoundBitmap(Bitmap.createBitmap(100, 60, Bitmap.Config.RGB_565)),
                ImageDealTool.toRoundBitmap(Bitmap.createBitmap(60, 100, Bitmap.Config.RGB_565))}) {
            assertEquals(60, r.getWidth());
            assertEquals(60, r.getHeight());
        }
    }

    @Test
    public void filesAndPaths() throws Exception {
        // A file uri and a bare path give their path directly; a content uri is resolved through
        // the provider's DATA column.
        assertEquals("/sdcard/a.png", ImageDealTool.getRealFilePath(ctx, Uri.parse("file:///sdcard/a.png")));
        assertEquals("/x/b.png", ImageDealTool.getRealFilePath(ctx, Uri.parse("/x/b.png")));
        Robolectric.setupContentProvider(Media.class, "media.test");
        assertEquals("/data/c.png", ImageDealTool.getRealFilePath(ctx, Uri.parse("content://media.test/images/1")));

        // The extension check ignores case, even after a url: JPEG is 1, Png is 0, anything else
        // -1.
        assertEquals(1, ImageDealTool.getImageType("a.JPEG"));
        assertEquals(0, ImageDealTool.getImageType("http://h/x.Png"));
        assertEquals(-1, ImageDealTool.getImageType("a.gif"));

        String src = png("s.png", 10, 10);
        File dst = new File(tmp.getRoot(), "s.jpg");
        // The bytes are copied unchanged, so the jpg name holds PNG data.
        ImageDealTool.transFileFormat(src, dst.getPath());
        assertArrayEquals(Files.readAllBytes(new File(src).toPath()), Files.readAllBytes(dst.toPath()));

        ImageDealTool.saveImageToGallery(ctx, dst);
        // Saving to the gallery broadcasts a media scan for the file, the first broadcast in this
        // test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(dst), scan.getData());
    }

    @Test
    public void pickAndCaptureIntents() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The pick intent asks for png and jpg and carries the caller's request code.
        ImageDealTool.selectNativeImg(a, 7);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/png,image/jpg", pick.intent.getType());
        assertEquals(7, pick.requestCode);

        // The returned path is the capture intent's output extra, a file in userimage under the
        // card root.
        String path = ImageDealTool.selectCaptureImg(a, 8);
        ShadowActivity.IntentForResult cap = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", cap.intent.getAction());
        assertEquals(8, cap.requestCode);
        assertEquals(Uri.fromFile(new File(path)), cap.intent.getParcelableExtra("output"));
        assertEquals(new File(tmp.getRoot(), "userimage").getPath(), new File(path).getParent());
    }
}
