/*
 * Tests HostTool.getSecretKey and the server choice. getSecretKey posts to the stub, and the
 * answer is run on the main looper through answered(). setServerUrlByParam sets fixed hosts for
 * types 1 to 3 with debug on. For type 0 it probes the two portal hosts, here through the stub
 * acting as HTTP proxy, and keeps the faster one in the url statics and in preferences. tearDown
 * restores every static and proxy property it touched.
 */
package com.velteren.common.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.sign.RsaUtils;
import com.velteren.stub.BackendStub;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** HostTool.getSecretKey and the server choice (setServerUrlByParam, setDomainUrl). */
@RunWith(RobolectricTestRunner.class)
public class HostToolServerTest {
    final BackendStub b = new BackendStub();
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built. tearDown restores each value, and clears proxy
     * properties that were unset.
     */
    final Object[] saved = {AcpConfig.S_serverURL, AcpConfig.S_serverScoreURL, AcpConfig.S_urlCydatix, AcpConfig.S_debugFlag,
            AcpConfig.S_HTTP_HEADER_VERSION_VALUE, RsaUtils.RsaPublicKey,
            System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};

    @After
    public void tearDown() {
        b.stop();
        AcpConfig.S_serverURL = (String) saved[0]; AcpConfig.S_serverScoreURL = (String) saved[1];
        AcpConfig.S_urlCydatix = (String) saved[2]; AcpConfig.S_debugFlag = (Boolean) saved[3];
        AcpConfig.S_HTTP_HEADER_VERSION_VALUE = (String) saved[4]; RsaUtils.RsaPublicKey = (String) saved[5];
        // Slots 6 and 7 hold the proxy host and port, in that order.
        for (int i = 6; i < 8; i++) {
            String k = i == 6 ? "http.proxyHost" : "http.proxyPort";
            if (saved[i] == null) System.clearProperty(k); else System.setProperty(k, (String) saved[i]);
        }
    }

    /** Waits for the backend's answer to reach the main looper and runs it. */
    void answered(String path) throws Exception {
        assertNotNull(b.waitForRequest(path, 5000));
        // Waits up to 5 s (500 × 10 ms) while the looper stays idle, that is until the response
        // has been posted, then runs it.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void secretKeySetsEncryptedVersionHeader() throws Exception {
        b.start();
        AcpConfig.S_serverURL = b.getUrl();
        HostTool.getSecretKey(app);
        answered("/support/secretKey.do");
        // The version header is "portal_" plus the soft version, encrypted. Decrypting it with the
        // stub shows it used the stub's public key, which is now in RsaUtils.
        assertEquals("portal_" + AcpConfig.S_softVersion, b.decrypt(AcpConfig.S_HTTP_HEADER_VERSION_VALUE));
        assertEquals(b.getPublicKey(), RsaUtils.RsaPublicKey);
        BackendStub.Recorded r = b.getRequests().get(0);
        assertEquals("POST", r.method);
        assertEquals("json", r.param("format"));
        assertNotNull(r.json("base").getString("timestamp"));
        // a key that is not RSA is not used
        b.setRsa(false);
        b.clearRequests();
        // Clearing the header first means an unchanged "" shows the non-RSA key was not applied.
        AcpConfig.S_HTTP_HEADER_VERSION_VALUE = "";
        HostTool.getSecretKey(app);
        answered("/support/secretKey.do");
        assertEquals("", AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
    }

    @Test
    public void serverUrlsPerType() {
        String[][] want = {
                {"http://beta.open.staging.example", "http://live.open.beta.staging.example", "http://3g.beta.staging.example"},
                {"http://open.daily.staging.example", "http://live.open.daily.staging.example", "http://3g.daily.staging.example"},
                {"http://open.project.staging.example", "http://open.project.staging.example", "http://wap5.project.staging.example"}};
        for (int type = 1; type <= 3; type++) {
            HostTool.setServerUrlByParam(app, type);
            // Row type-1 of want holds the server, score and Cydatix urls expected for each type.
            assertArrayEquals(want[type - 1], new String[]{AcpConfig.S_serverURL, AcpConfig.S_serverScoreURL, AcpConfig.S_urlCydatix});
            assertTrue(AcpConfig.S_debugFlag);
        }
    }

    @Test
    public void productionPicksAndSavesFasterDomain() throws Exception {
        b.start();
        // The proxy properties route the probes of both portal hosts to the stub, which delays
        // each host's answer as set.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(b.getPort()));
        SharedDataTool.setSharedData(app, "serverURL", "http://saved.example");
        String[] hosts = BackendStub.PORTAL_HOSTS;
        for (int slow = 0; slow < 2; slow++) {
            b.setDelay(hosts[slow], 1000);
            b.setDelay(hosts[1 - slow], 0);
            HostTool.S_end1 = HostTool.S_end2 = 0;
            HostTool.setServerUrlByParam(app, 0);
            assertFalse(AcpConfig.S_debugFlag);
            assertEquals("http://m.portal.example", AcpConfig.S_urlCydatix);
            // Right after the call the saved url is in use. Only when the probes finish is it
            // replaced.
            if (slow == 0) assertEquals("http://saved.example", AcpConfig.S_serverURL);
            // S_end1 and S_end2 become non-zero as each probe ends. The loop waits up to 5 s for
            // both, idling the looper so results are applied.
            for (int i = 0; i < 500 && (HostTool.S_end1 == 0 || HostTool.S_end2 == 0); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            // Each round, the host with no delay wins, so both orders are checked and the winner
            // is saved.
            String fast = "http://" + hosts[1 - slow];
            assertEquals(fast, AcpConfig.S_serverURL);
            assertEquals("http://live." + hosts[1 - slow], AcpConfig.S_serverScoreURL);
            assertEquals(fast, SharedDataTool.getSharedData(app, "serverURL"));
        }
    }
}
