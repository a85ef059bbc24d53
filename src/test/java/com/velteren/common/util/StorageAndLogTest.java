/*
 * Exercises the storage helpers: SharedDataTool's key-value preferences and how they treat a null
 * context, blank keys or mismatched arrays, FileTool's channel copy, and DebugLog's choice of root
 * directory, its size-capped error log and its per-agent bde file. FilePathConfig.S_mSdRootPath
 * and DebugLog.FILE_SIZE are static state shared with the code under test, so their values are
 * captured when each test instance is built and put back after each test.
 */
package com.velteren.common.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;
import java.io.File;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageAndLogTest {
    final String root = FilePathConfig.S_mSdRootPath;
    final int size = DebugLog.FILE_SIZE;
    Context c = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FilePathConfig.S_mSdRootPath = root;
        DebugLog.FILE_SIZE = size;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void sharedDataValuesAndBadInput() {
        assertTrue(SharedDataTool.setSharedData(c, "serverURL", "http://open.portal.example"));
        assertEquals("http://open.portal.example", SharedDataTool.getSharedData(c, "serverURL"));
        // A missing string key reads as an empty string, not null.
        assertEquals("", SharedDataTool.getSharedData(c, "none"));
        assertTrue(SharedDataTool.setSharedData(c, "t", 42L));
        assertEquals(42L, SharedDataTool.getSharedData(c, "t", 7L));
        assertEquals(7L, SharedDataTool.getSharedData(c, "u", 7L));
        // The pair with the blank key is skipped while the others are stored, and the call still
        // reports success.
        assertTrue(SharedDataTool.setSharedDatas(c, new String[] {"a", "", "b"}, new String[] {"1", "x", "2"}));
        assertEquals("1", SharedDataTool.getSharedData(c, "a"));
        assertEquals("2", SharedDataTool.getSharedData(c, "b"));
        assertFalse(SharedDataTool.setSharedDatas(c, new String[] {"a"}, new String[] {"1", "2"}));
        assertTrue(SharedDataTool.removeSharedData(c, "a"));
        assertEquals("", SharedDataTool.getSharedData(c, "a"));
        // For the string getter a null context or an empty key gives null, but the long getter
        // with a null key gives 0 rather than the default.
        assertNull(SharedDataTool.getSharedData(null, "b"));
        assertNull(SharedDataTool.getSharedData(c, ""));
        assertEquals(0L, SharedDataTool.getSharedData(c, null, 7L));
        assertFalse(SharedDataTool.setSharedData(c, "", "v"));
        assertFalse(SharedDataTool.setSharedData(null, "k", 1L));
        assertFalse(SharedDataTool.removeSharedData(c, null));
    }

    @Test
    public void fileChannelCopy() throws Exception {
        File s = new File(c.getCacheDir(), "src.jpg");
        Files.write(s.toPath(), "image bytes".getBytes());
        // The saved/dir folders do not exist yet, so the copy has to create them.
        File t = new File(c.getCacheDir(), "saved/dir/copy.jpg");
        assertTrue(FileTool.fileChannelCopy(s, t));
        assertEquals("image bytes", read(t));
        File u = new File(c.getCacheDir(), "other.jpg");
        assertFalse(FileTool.fileChannelCopy(new File(c.getCacheDir(), "missing.jpg"), u));
        // A failed copy leaves no target file behind.
        assertFalse(u.exists());
    }

    @Test
    public void rootPath() {
        // Cleared so getRootPath has to work the path out again.
        FilePathConfig.S_mSdRootPath = null;
        assertNull(DebugLog.getRootPath(null)); // no SD card, no context
        assertEquals(c.getCacheDir() + "/appacp", DebugLog.getRootPath(c));
        FilePathConfig.S_mSdRootPath = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted external storage is used even without a context.
        assertEquals(Environment.getExternalStorageDirectory() + "/appacp", DebugLog.getRootPath(null));
    }

    @Test
    public void errorLogAndItsSizeCap() throws Exception {
        FilePathConfig.S_mSdRootPath = c.getCacheDir() + "/appacp";
        File log = new File(FilePathConfig.S_mSdRootPath, "error/acp_net.log");
        // This overload writes the URL before the exception's text in the same entry.
        DebugLog.logToTxt(new IllegalStateException("boom"), "http://h/a.do");
        DebugLog.logToTxt(new RuntimeException("second"));
        String text = read(log);
        assertTrue(text, text.contains("http://h/a.do java.lang.IllegalStateException: boom"));
        assertTrue(text.contains("java.lang.RuntimeException: second"));
        // At 10 bytes the log is already over the cap, so the next write starts the file afresh
        // and the earlier entries are gone.
        DebugLog.FILE_SIZE = 10;
        DebugLog.logToTxt("third");
        text = read(log);
        assertFalse(text.contains("boom"));
        assertTrue(text.trim().endsWith(": third"));
    }

    @Test
    public void bdeOnSdAndInAssets() {
        FilePathConfig.S_mSdRootPath = c.getCacheDir() + "/appacp";
        assertEquals("", DebugLog.readBDEFromSD(c));
        // The second write replaces the first; the read returns the text with a line separator
        // appended.
        DebugLog.writeBDEToSD(c, "old");
        DebugLog.writeBDEToSD(c, "bde of " + AcpConfig.S_agentId);
        assertTrue(new File(FilePathConfig.S_mSdRootPath, "bde/" + AcpConfig.S_agentId + ".bde").exists());
        assertEquals("bde of " + AcpConfig.S_agentId + System.lineSeparator(), DebugLog.readBDEFromSD(c));
        assertEquals("deskbde", DebugLog.readBDEFromAsset(c));
    }
}
