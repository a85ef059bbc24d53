/*
 * Robolectric tests of HostTool's device id, MAC and network checks, and of UUIDTool's UUID. The
 * UUID is kept in two stores: log/init.ini under FilePathConfig.S_mSdRootPath, and the "uuid" key
 * in "uuidShare" preferences. setUp points the root path at the app cache dir so the file can be
 * written there, and tearDown restores the static.
 */
package com.velteren.common.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import com.velteren.common.config.FilePathConfig;
import java.io.File;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {
    /**
     * Read when the test instance is built, before setUp changes the path.
     */
    final String root = FilePathConfig.S_mSdRootPath;
    Context c = RuntimeEnvironment.getApplication();
    File ini;

    @Before
    public void setUp() {
        FilePathConfig.S_mSdRootPath = c.getCacheDir() + "/appacp";
        ini = new File(FilePathConfig.S_mSdRootPath, "log/init.ini");
    }

    @After
    public void tearDown() {
        FilePathConfig.S_mSdRootPath = root;
    }

    /**
     * Reads the preference copy of the UUID, or null if it is absent.
     */
    String pref() {
        return c.getSharedPreferences("uuidShare", 0).getString("uuid", null);
    }

    @Test
    public void imeiWithoutDeviceIdOrMacIsAStableUuid() throws Exception {
        // A WifiInfo with no MAC, and no device id set, so getImei falls back to a UUID.
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
        String id = HostTool.getImei(c);
        // 36 is the length of a hyphenated UUID string. The same value must come back from a
        // second call and from both stores.
        assertEquals(36, id.length());
        assertEquals(id, HostTool.getImei(c));
        assertEquals(id, new String(Files.readAllBytes(ini.toPath())).trim());
        assertEquals(id, pref().trim());
        // An invalid device id with no MAC to take its place gives the same UUID.
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
        assertEquals(id, HostTool.getImei(c));
    }

    @Test
    public void uuidComesBackFromEitherStore() throws Exception {
        String id = UUIDTool.getUUID(c);
        // With only the file deleted, the id comes from preferences and is written back to the
        // file.
        ini.delete();
        assertEquals(id, UUIDTool.getUUID(c)); // from preferences, written back to the file
        assertEquals(id, new String(Files.readAllBytes(ini.toPath())).trim());
        c.getSharedPreferences("uuidShare", 0).edit().clear().commit();
        assertEquals(id, UUIDTool.getUUID(c)); // from the file, copied to preferences
        assertEquals(id, pref().trim());
        ini.delete();
        c.getSharedPreferences("uuidShare", 0).edit().clear().commit();
        // With both stores cleared, a new UUID is generated.
        String fresh = UUIDTool.getUUID(c);
        assertNotEquals(id, fresh);
        FilePathConfig.S_mSdRootPath = null; // no SD card, no root path: preferences only
        assertEquals(fresh, UUIDTool.getUUID(c));
    }

    @Test
    public void imeiMacAndNetwork() {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // A usable device id is returned as it is.
        shadowOf(tm).setDeviceId("356938035643809");
        assertEquals("356938035643809", HostTool.getImei(c));
        shadowOf(tm).setDeviceId("000000000000000");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("a4:5e:60:c2:11:0b");
        shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Here the MAC stands in as the id with its colons removed ("a4:5e:60:c2:11:0b" gives
        // "a45e60c2110b"). getMacAddress keeps the colons.
        assertEquals("a45e60c2110b", HostTool.getImei(c));
        assertEquals("a4:5e:60:c2:11:0b", HostTool.getMacAddress(c));
        // checkContected follows the active network info, and a null one gives false.
        assertTrue(HostTool.checkContected(c));
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(HostTool.checkContected(c));
    }
}
