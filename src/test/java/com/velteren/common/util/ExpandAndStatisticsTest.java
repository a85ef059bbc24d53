/*
 * Tests ExpandTextTool.getExpandData and StatisticalTool against a local BackendStub. setUp starts
 * the stub and points both server url statics at it, and tearDown stops it and restores them.
 * Results reach the tests through callbacks on the main looper, so await idles the looper while
 * polling a holder array until a value appears.
 */
package com.velteren.common.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.ExpandDataBean;
import com.velteren.stub.BackendStub;

import java.util.Collections;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** ExpandTextTool.getExpandData and StatisticalTool against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExpandAndStatisticsTest {
    /** Idles the main looper until s gives a value (up to 5 s); null if none came. */
    public static <T> T await(Supplier<T> s) throws InterruptedException {
        // 100 rounds of a 50 ms sleep give the 5 s bound. Idling first runs any posted callback
        // before s is checked.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            T v = s.get();
            if (v != null) return v;
            Thread.sleep(50);
        }
        return null;
    }

    private final BackendStub b = new BackendStub();
    /**
     * Read when the test instance is built, so tearDown can put back the values from before setUp.
     */
    private final String server = AcpConfig.S_serverURL, score = AcpConfig.S_serverScoreURL;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        b.start();
        AcpConfig.S_serverURL = AcpConfig.S_serverScoreURL = b.getUrl();
    }

    @After
    public void tearDown() {
        b.stop();
        AcpConfig.S_serverURL = server;
        AcpConfig.S_serverScoreURL = score;
    }

    @Test
    public void expandData() throws Exception {
        b.addExpand("banner", Collections.singletonMap("text", "新版上线"));
        Object[] got = new Object[3];
        ExpandTextTool.getExpandData(ctx, "banner", bean -> got[0] = bean);
        assertEquals("新版上线", ((ExpandDataBean) await(() -> got[0])).expandList.get(0).get("text"));
        // The request body's "buzz" object carries operationType "1".
        assertEquals("1", b.waitForRequest("/support/serviceDemand.do", 0).json("buzz").getString("operationType"));

        // An empty list and a refused request (no customType) are both handed over as null.
        ExpandTextTool.getExpandData(ctx, "none", bean -> got[1] = "called:" + bean);
        assertEquals("called:null", await(() -> got[1]));
        // The old requests are cleared, so the wait below sees only the request for the null type.
        b.clearRequests();
        ExpandTextTool.getExpandData(ctx, null, bean -> got[2] = "called:" + bean);
        assertNotNull(b.waitForRequest("/support/serviceDemand.do", 5000));
        assertEquals("called:null", await(() -> got[2]));
    }

    @Test
    public void popupStatistics() throws Exception {
        StatisticalTool.sendstatisticalinfo(ctx, "c7", "n9", "活动", true);
        BackendStub.Recorded r = b.waitForRequest("/support/popupRecord.do", 5000);
        assertEquals("c7", r.param("currentCode"));
        assertEquals("n9", r.param("newsId"));
        // With the final flag true, the record is sent with recordType "2" and includes newsName
        // and sign.
        assertEquals("2", r.param("recordType"));
        assertEquals("活动", r.param("newsName"));
        assertEquals("json", r.param("format"));
        assertNotNull(r.param("sign"));

        String url = StatisticalTool.getActivationURL("c7", "n9", " ", false);
        // With the flag false, the built url has recordType 1, and for the blank name passed it
        // has no newsName.
        assertTrue(url, url.startsWith(b.getUrl() + "/support/popupRecord.do?currentCode=c7&newsId=n9&recordType=1&agentId="));
        assertFalse(url, url.contains("newsName"));
    }
}
