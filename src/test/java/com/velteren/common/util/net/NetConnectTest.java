/*
 * Drives NetConnect requests end to end against a local BackendStub, with results arriving as
 * Messages on a Handler bound to the main looper. run adds one NetParam, pumps the main looper
 * until a message arrives and netHttpMap is empty, and returns that message; what is the
 * NetParam's own code on success and 999 on each failure tested. setUp seeds one member and a
 * version header value; tearDown restores that header, a fresh fppBean and the proxy system
 * properties, all of which are process-wide.
 */
package com.velteren.common.util.net;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.*;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.member.domain.*;
import com.velteren.stub.BackendStub;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Requests through NetConnect / NetHttp (HttpURLConnection). */
@RunWith(RobolectricTestRunner.class)
public class NetConnectTest {
    final BackendStub b = new BackendStub();
    final NetConnect net = new NetConnect();
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Messages are copied with Message.obtain, because the looper recycles the original once
     * handleMessage returns.
     */
    final List<Message> got = new ArrayList<>();
    final Handler h = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message m) { got.add(Message.obtain(m)); }
    };
    final String header = AcpConfig.S_HTTP_HEADER_VERSION_VALUE;
    /**
     * Saved so the proxy test can be undone; a null means the property was unset, and it is
     * cleared again.
     */
    final String[] proxy = {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
    String url;

    @Before
    public void setUp() throws Exception {
        b.start();
        url = b.getUrl();
        b.addMember("acc9", "张三", "110", "139", "s9", "tok9");
        AcpConfig.S_HTTP_HEADER_VERSION_VALUE = "v1";
    }

    @After
    public void tearDown() {
        b.stop();
        AcpConfig.S_HTTP_HEADER_VERSION_VALUE = header;
        // The token and uuid set in one test live on this static bean, so it is replaced after
        // each test.
        AcpConfig.S_fppBean = new com.cydatix.yingqiu.plugins.FindPluginParamBean();
        for (int i = 0; i < 2; i++) {
            String k = i == 0 ? "http.proxyHost" : "http.proxyPort";
            if (proxy[i] == null) System.clearProperty(k); else System.setProperty(k, proxy[i]);
        }
    }

    /** Adds the request and returns what its handler heard, once NetConnect has let it go. */
    Message run(NetParam p) throws Exception {
        assertTrue(net.addNet(p));
        // Up to 500 rounds of 10 ms, about five seconds; the loop also waits for netHttpMap to
        // empty, which the next assert requires even when the message came first.
        for (int i = 0; i < 500 && (got.isEmpty() || !net.netHttpMap.isEmpty()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(net.netHttpMap.isEmpty());
        // Takes the oldest message, so each answer is read in the order the handler heard it.
        return got.remove(0);
    }

    @Test
    public void xmlGetParsedIntoHandlerBean() throws Exception {
        // A GET whose XML is parsed by LoginParser; the bean keeps the request url, and the
        // version header carries the value set in setUp.
        Message m = run(new NetParam(app, url + "/member/account.do?sid=s9", new LoginParser(), h, 1));
        assertEquals(1, m.what);
        LoginBean u = (LoginBean) m.obj;
        assertEquals("0000", u.getRespCode());
        assertEquals("acc9", u.getAccount());
        assertEquals("张三", u.getName());
        assertEquals(url + "/member/account.do?sid=s9", u.url);
        assertEquals("v1", b.waitForRequest("/member/account.do", 0).header("version"));
    }

    @Test
    public void jsonGetFormPostJsonPostAndImage() throws Exception {
        // With no parser, the raw JSON body becomes the response message.
        BaseBean j = (BaseBean) run(new NetParam(app, HttpParamTool.getResultUrl(url + "/support/startconfig.do", null), null, h, 2)).obj;
        assertEquals("0000", j.ro.respCode);
        assertTrue(j.getRespMesg().contains("\"nowTime\""));

        // A form POST, whose base field is JSON holding a timestamp.
        BaseBean f = (BaseBean) run(new NetParam(app, url + "/support/secretKey.do", HttpParamTool.getPostResultUrl(null), null, h, 3)).obj;
        assertEquals("0000", f.ro.respCode);
        BackendStub.Recorded r = b.waitForRequest("/support/secretKey.do", 0);
        assertEquals("POST", r.method);
        assertEquals("application/x-www-form-urlencoded", r.header("Content-Type"));
        assertNotNull(r.json("base").getString("timestamp"));

        // The JSON POST sends fppBean's uuid as the deviceUuid header and the given string
        // unchanged as the body.
        AcpConfig.S_fppBean.token = "tok9";
        AcpConfig.S_fppBean.uuid = "u-1";
        NetParam p = new NetParam(app, url + "/member/loginByToken", "{}", null, h, 4);
        p.setChanneltype(NetParam.TYPE_JSON_POST);
        Message m = run(p);
        assertEquals(4, m.what);
        assertTrue(((BaseBean) m.obj).getRespMesg().contains("\"account\":\"acc9\""));
        r = b.waitForRequest("/member/loginByToken", 0);
        assertEquals("u-1", r.header("deviceUuid"));
        assertEquals("application/json;charset=UTF-8", r.header("Content-Type"));
        assertEquals("{}", r.body);

        // The constructor with neither parser nor body fetches an image, delivered as a bitmap on
        // the bean's obj.
        Bitmap img = (Bitmap) ((BaseBean) run(new NetParam(app, url + "/a.png?w=30&h=20", h, 5)).obj).getObj();
        assertEquals(30, img.getWidth());
        assertEquals(20, img.getHeight());
    }

    @Test
    public void failuresAnswer999() throws Exception {
        // Port 1 on the loopback has nothing listening, so that request is refused.
        for (NetParam p : new NetParam[]{
                new NetParam(app, url + "/nothing.do", null, h, 1), // 404
                new NetParam(app, url + "/a.png", null, h, 1), // text without respCode
                new NetParam(app, url + "/member/loginByToken", "{}", new LoginParser(), h, 1), // not rss for the parser
                new NetParam(app, "http://127.0.0.1:1/x.do", null, h, 1)}) { // refused
            Message m = run(p);
            assertEquals(p.getUrl(), 999, m.what);
            assertNull(m.obj);
        }
        // addNet itself rejects a null url and returns false.
        assertFalse(net.addNet(new NetParam(app, null, null, h, 1)));
    }

    @Test
    public void mobileProxyPathSendsHostHeader() throws Exception {
        // With a proxy set, the request goes to the proxy, here the stub, and the original host
        // travels in X-Online-Host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(b.getPort()));
        Message m = run(new NetParam(app, "http://api.example/member/account.do?sid=s9", new LoginParser(), h, 1));
        assertEquals("acc9", ((LoginBean) m.obj).getAccount());
        BackendStub.Recorded r = b.waitForRequest("/member/account.do", 0);
        assertEquals("api.example", r.header("X-Online-Host"));
    }
}
