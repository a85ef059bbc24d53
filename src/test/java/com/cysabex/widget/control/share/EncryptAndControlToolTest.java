/*
 * Checks two static helpers. EncryptUtil gives a hex digest of a string with a chosen algorithm.
 * ControlTool turns a view into a bitmap, saves it to a fixed file under the configured root and
 * deletes it again, and formats numbers to two decimals. The bitmap height and the save path
 * depend on the statics AcpConfig.S_scrHeight and FilePathConfig.S_mSdRootPath. These are captured
 * when the test object is built and restored after every test.
 */
package com.cysabex.widget.control.share;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;
import java.io.File;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptAndControlToolTest {
    final String root = FilePathConfig.S_mSdRootPath;
    final int h = AcpConfig.S_scrHeight;

    @After
    public void tearDown() {
        FilePathConfig.S_mSdRootPath = root;
        AcpConfig.S_scrHeight = h;
    }

    @Test
    public void encryptKeepsItsHexForm() {
        // md5("abc") = 900150983c...: the byte 01 is written "10", as the stored ids have it
        assertEquals("901050983cd24fb0d6963f7d28e17f72", EncryptUtil.encrypt("abc", null));
        // SHA-1 of abc is the standard digest, which shows the algorithm name is passed through
        // when one is given.
        assertEquals("a9993e364760816aba3e25717850c26c9cd0d89d", EncryptUtil.encrypt("abc", "SHA-1"));
        // A null input, or an algorithm name the platform does not know, gives null rather than an
        // exception.
        assertNull(EncryptUtil.encrypt(null, null));
        assertNull(EncryptUtil.encrypt("abc", "NOPE"));
    }

    @Test
    public void viewToBitmapSavedAndDeleted() {
        // With the screen height at 100, a 120-tall view keeps its full height, but a 400-tall
        // view comes out 150 tall, so the bitmap height is limited according to S_scrHeight.
        AcpConfig.S_scrHeight = 100;
        View v = new View(RuntimeEnvironment.getApplication());
        v.layout(0, 0, 40, 120);
        Bitmap bmp = ControlTool.convertViewToBitmap(v);
        assertEquals(40, bmp.getWidth());
        assertEquals(120, bmp.getHeight());
        v.layout(0, 0, 40, 400);
        assertEquals(150, ControlTool.convertViewToBitmap(v).getHeight());
        // A null view gives a null bitmap.
        assertNull(ControlTool.convertViewToBitmap(null));

        FilePathConfig.S_mSdRootPath = null;
        // With no root path there is nowhere to save, and the result is null.
        assertNull(ControlTool.saveBitmap2file(bmp));
        FilePathConfig.S_mSdRootPath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        String path = ControlTool.saveBitmap2file(bmp);
        // The file name is fixed, so each save overwrites the previous picture at the same path.
        assertEquals(FilePathConfig.S_mSdRootPath + "/adimage/acp_temp.png", path);
        assertTrue(new File(path).length() > 0);
        ControlTool.delPic(path);
        assertFalse(new File(path).exists());
    }

    @Test
    public void cutDoubleStr() {
        // The output always has two decimals, so 3 becomes 3.00.
        assertEquals("3.00", ControlTool.cutDoubleStr("3"));
        assertEquals("0.12", ControlTool.cutDoubleStr("0.125")); // half to even
        // 0.375 has an odd hundredths digit, so half-to-even rounds it up to 0.38, while 0.125
        // rounds down to 0.12.
        assertEquals("0.38", ControlTool.cutDoubleStr("0.375"));
        try {
            ControlTool.cutDoubleStr("x");
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
