/*
 * Runs NetHttpClient requests against a local BackendStub: each NetHttpParam is queued with
 * addNet, and its outcome arrives as a Message on a main-looper Handler that copies it into got.
 * The tests cover XML parsed into a bean, raw text, form POST and image answers, the 999 reply on
 * failure, and the pooled connection being handed back after an error status. The version header
 * is a static setting, set to v1 in setUp and restored afterwards.
 */
package com.velteren.common.util.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.*;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.xml.BaseHandler;
import com.velteren.member.domain.*;
import com.velteren.stub.BackendStub;
import java.util.*;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Requests through NetHttpClient / NetHttpCon (Apache client). */
@RunWith(RobolectricTestRunner.class)
public class NetHttpClientTest {
    final BackendStub b = new BackendStub();
    final NetHttpClient net = new NetHttpClient();
    final Context app = RuntimeEnvironment.getApplication();
    final List<Message> got = new ArrayList<>();
    /**
     * Message.obtain copies the message, since the looper recycles the original once handleMessage
     * returns.
     */
    final Handler h = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message m) { got.add(Message.obtain(m)); }
    };
    final String header = AcpConfig.S_HTTP_HEADER_VERSION_VALUE;
    String url;

    @Before
    public void setUp() throws Exception {
        b.start();
        url = b.getUrl();
        // A member whose sid s9 the account request below uses.
        b.addMember("acc9", "张三", "110", "139", "s9", "tok9");
        AcpConfig.S_HTTP_HEADER_VERSION_VALUE = "v1";
    }

    @After
    public void tearDown() {
        b.stop();
        AcpConfig.S_HTTP_HEADER_VERSION_VALUE = header;
    }

    NetHttpParam param(String u, BaseHandler handler, int type) {
        NetHttpParam p = new NetHttpParam(app, u, handler, h, type);
        p.setChanneltype(type);
        return p;
    }

    /** Adds the request and returns what its handler heard, once NetHttpClient has let it go. */
    Message run(NetHttpParam p) throws Exception {
        assertTrue(net.addNet(p));
        // Up to 500 rounds of 10 ms: waits until a message has arrived and the client has dropped
        // the request from netHttpMap, idling the main looper so the handler runs.
        for (int i = 0; i < 500 && (got.isEmpty() || !net.netHttpMap.isEmpty()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(net.netHttpMap.isEmpty());
        // The first message is taken out so the next run starts from an empty list.
        return got.remove(0);
    }

    @Test
    public void xmlGetParsedIntoHandlerBean() throws Exception {
        Message m = run(param(url + "/member/account.do?sid=s9", new LoginParser(), 1));
        assertEquals(1, m.what);
        assertEquals("0000", ((LoginBean) m.obj).getRespCode());
        assertEquals("张三", ((LoginBean) m.obj).getName());
        // The request carried the static version setting as its version header.
        assertEquals("v1", b.waitForRequest("/member/account.do", 0).header("version"));
    }

    @Test
    public void rawGetFormPostAndImage() throws Exception {
        b.addTip("1", "http://x/1");
        // Without a handler the answer's raw text is kept in respMesg.
        BaseBean t = (BaseBean) run(param(HttpParamTool.getResultUrl(url + "/support/queryclientTips.do?type=1", 3), null, 1)).obj;
        assertTrue(t.getRespMesg(), t.getRespMesg().contains("\"picLink\":\"http://x/1\""));

        NetHttpParam p = param(url + "/support/secretKey.do", null, NetHttpClient.TYPE_POST);
        p.postParams = new HashMap<>();
        // A space, an ampersand and a Chinese character must survive the form encoding intact.
        p.postParams.put("base", "{\"n\":\"球 &\"}");
        assertTrue(((BaseBean) run(p).obj).getRespMesg().contains("\"isrsa\":\"1\""));
        BackendStub.Recorded r = b.waitForRequest("/support/secretKey.do", 0);
        assertEquals("POST", r.method);
        assertEquals("球 &", r.json("base").getString("n"));

        // The stub answers with an image sized by w and h, which TYPE_IMG decodes into a Bitmap in
        // the bean's obj.
        Bitmap img = (Bitmap) ((BaseBean) run(param(url + "/a.png?w=30&h=20", null, NetHttpClient.TYPE_IMG)).obj).getObj();
        assertEquals(30, img.getWidth());
        assertEquals(20, img.getHeight());
    }

    @Test
    public void failuresAnswer999() throws Exception {
        for (NetHttpParam p : new NetHttpParam[]{
                param(url + "/nothing.do", null, 1), // 404
                param(url + "/support/startconfig.do", new LoginParser(), 1), // not rss for the parser
                param(HttpParamTool.getResultUrl(url + "/support/startconfig.do", null), null, 1), // {" refused by HttpGet
                param("http://127.0.0.1:1/x.do", null, 1)}) { // refused
            // Each failure gives what 999 and no object.
            Message m = run(p);
            assertEquals(p.getUrl(), 999, m.what);
            assertNull(m.obj);
        }
        int sent = b.getRequests().size();
        // With no active network the request fails with 999 before anything reaches the stub.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(999, run(param(url + "/member/account.do?sid=s9", null, 1)).what);
        assertEquals(sent, b.getRequests().size());
        // A null URL is refused by addNet itself.
        assertFalse(net.addNet(param(null, null, 1)));
    }

    @Test
    public void errorStatusGivesItsConnectionBack() throws Exception {
        // httpClient is a static client backed by a thread-safe connection pool.
        ThreadSafeClientConnManager cm = (ThreadSafeClientConnManager) NetHttpClient.httpClient.getConnectionManager();
        int pooled = cm.getConnectionsInPool();
        assertEquals(999, run(param(url + "/nothing.do", null, 1)).what); // 404
        // An unchanged pool count shows that the 404 response's connection went back to the pool.
        assertEquals(pooled, cm.getConnectionsInPool());
    }
}
