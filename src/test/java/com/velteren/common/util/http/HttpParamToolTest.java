/*
 * Checks how HttpParamTool builds signed request URLs and POST bodies and how it learns the server
 * clock. Fixed parameters are added to a URL according to a type code, and an HMAC-SHA1 sign,
 * keyed with AcpConfig.S_agentValue and taken over the URL-decoded text, is appended last; the
 * helper r checks that sign and masks the timestamp so results compare with F. The clock tests run
 * getSystemTimestamp against a local BackendStub, whose answer sets the time difference, refresh
 * interval, version header and RSA public key. Static settings the tests change are captured in
 * saved and put back in tearDown.
 */
package com.velteren.common.util.http;

import static org.junit.Assert.*;

import android.content.*;
import android.support.v4.content.LocalBroadcastManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.util.sign.RsaUtils;
import com.velteren.member.domain.LoginBean;
import com.velteren.stub.BackendStub;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Signed request URLs and the server time (getSystemTimestamp). */
@RunWith(RobolectricTestRunner.class)
public class HttpParamToolTest {
    /**
     * The type-0 fixed parameters in the order the tool writes them, using the values setUp
     * stores, with the timestamp masked as T.
     */
    static final String F = "agentId=1&version=1.0.0&appType=1&sid=sid1&clientType=android&imei=im1&token=tk"
            + "&macAdrs=mac1&iv=2&webType=2&timeTag=T";
    /**
     * Captured when the instance is built, before setUp changes anything; tearDown casts back by
     * index, so the order here must match.
     */
    final Object[] saved = {AcpConfig.S_serverURL, AcpConfig.S_bettoken, AcpConfig.S_mobileImei, AcpConfig.S_macAdrs,
            AppData.userData, AcpConfig.S_HTTP_HEADER_VERSION_VALUE, RsaUtils.RsaPublicKey, AcpConfig.S_applicationContext};
    final BackendStub b = new BackendStub();

    @Before
    public void setUp() {
        AcpConfig.S_bettoken = "tk"; AcpConfig.S_mobileImei = "im1"; AcpConfig.S_macAdrs = "mac1";
        AcpConfig.S_keyWordIdValue = null;
        AppData.userData = new LoginBean();
        AppData.userData.setSessionId("sid1");
        AcpConfig.S_applicationContext = RuntimeEnvironment.getApplication();
        HttpParamTool.S_TIME_DIFFERENCE_GET = false;
    }

    @After
    public void tearDown() {
        b.stop();
        AcpConfig.S_serverURL = (String) saved[0]; AcpConfig.S_bettoken = (String) saved[1];
        AcpConfig.S_mobileImei = (String) saved[2]; AcpConfig.S_macAdrs = (String) saved[3];
        AppData.userData = (LoginBean) saved[4]; AcpConfig.S_HTTP_HEADER_VERSION_VALUE = (String) saved[5];
        RsaUtils.RsaPublicKey = (String) saved[6]; AcpConfig.S_applicationContext = (Context) saved[7];
        AcpConfig.S_keyWordIdValue = null;
        HttpParamTool.S_TIME_DIFFERENCE_GET = false; HttpParamTool.timedifference = 0;
        // 5 is also what an answer without a refresh value sets, as the retry test expects.
        HttpParamTool.G_guessforreflushtime = 5;
    }

    /**
     * Recomputes the expected sign: 20 bytes of HMAC-SHA1 written as 40 lower-case hex digits.
     */
    static String hmac(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(AcpConfig.S_agentValue.getBytes("UTF-8"), "HmacSHA1"));
        StringBuilder sb = new StringBuilder();
        for (byte x : mac.doFinal(s.getBytes("UTF-8"))) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** getResultUrl(url, type): checks the sign (over the text before encoding), returns the url without it. */
    static String r(String url, int type) throws Exception {
        String out = HttpParamTool.getResultUrl(url, type);
        int s = out.lastIndexOf("&sign=");
        // The sign is over the decoded text, so for n=%E7%90%83 the hash covers the original
        // character.
        assertEquals(hmac(URLDecoder.decode(out.substring(0, s), "UTF-8")), out.substring(s + 6));
        // The timestamp changes with each call, so it is masked to match F.
        return out.substring(0, s).replaceAll("timeTag=\\d+", "timeTag=T");
    }

    @Test
    public void signedUrlAsTheAppBuildsIt() throws Exception {
        // BaseWebviewUI: qfrom added, signed, then loaded without sid
        String url = HttpParamTool.getResultUrl(HttpParamTool.addParamToUrl("http://h/p.do", "qfrom", "android"), 0);
        // qfrom was in the URL first, so it stays ahead of the fixed parameters; the timestamp may
        // be any digits.
        assertTrue(url, Pattern.matches("http://h/p\\.do\\?qfrom=android&" + F.replace("=T", "=\\d+") + "&sign=[0-9a-f]{40}", url));
        assertEquals(url.replace("&sid=sid1", ""), HttpParamTool.removeParam(url, "sid="));
    }

    @Test
    public void fixedParamsPlacedOnceExclusionsAndSign() throws Exception {
        assertEquals("http://h/a.do?" + F, r("http://h/a.do", 0));
        // Without a question mark the fixed parameters come straight after the path, and the
        // existing &x=1 follows them.
        assertEquals("http://h/a.do?" + F + "&x=1", r("http://h/a.do&x=1", 0));
        assertEquals("http://h/a.do?" + F, r("http://h/a.do?", 0));
        assertEquals("http://h/a.do?" + F + "&x=1", r("http://h/a.do?&x=1", 0));
        // Parameters already in the query keep their place, and the fixed ones follow.
        assertEquals("http://h/a.do?x=1&" + F, r("http://h/a.do?x=1", 0));
        // agentId and sid already present are not added again and keep their own values;
        // substring(10) cuts agentId=1& from F.
        assertEquals("http://h/a.do?agentId=7&sid=s&" + F.substring(10).replace("&sid=sid1", ""),
                r("http://h/a.do?agentId=7&sid=s", 0));
        // type 1 (shared pages) drops session, token and device ids; type 4 device ids; 2/3 ask for JSON
        assertEquals("http://h/a.do?agentId=1&version=1.0.0&appType=1&clientType=android&iv=2&webType=2&timeTag=T",
                r("http://h/a.do", 1));
        assertEquals("http://h/a.do?" + F.replace("&imei=im1", "").replace("&macAdrs=mac1", ""), r("http://h/a.do", 4));
        AcpConfig.S_keyWordIdValue = "kw";
        assertEquals("http://h/a.do?" + F + "&datatype=json&keyWordId=kw", r("http://h/a.do", 2));
        // The query value is percent-encoded as UTF-8 in the result, while r checks the sign over
        // the decoded text.
        assertEquals("http://h/a.do?n=%E7%90%83&" + F + "&format=json&keyWordId=kw", r("http://h/a.do?n=球", 3));
        // no token yet: one valid for an hour is made and kept
        AcpConfig.S_bettoken = null;
        // The map keys carry the joining & and =; the token made is the current time in ms plus
        // 3600000, checked to within 5 s, and it is stored in S_bettoken for later calls.
        long t = Long.parseLong(HttpParamTool.getFixedParamsForURL().get("&token="));
        assertEquals(System.currentTimeMillis() + 3600000, t, 5000);
        assertEquals(String.valueOf(t), AcpConfig.S_bettoken);
    }

    @Test
    public void jsonFormsSignBaseBuzzAndFormat() throws Exception {
        AcpConfig.S_keyWordIdValue = "kw";
        HashMap<String, Object> buzz = new HashMap<>();
        buzz.put("msgId", "m1");
        // With a map the URL carries JSON forms: base holds the fixed parameters and buzz holds
        // the given ones plus keyWordId.
        String url = HttpParamTool.getResultUrl("http://h/s.do?", buzz);
        Matcher m = Pattern.compile("http://h/s\\.do\\?base=(\\{.*?\\})&buzz=(\\{.*?\\})&format=json&sign=(\\w+)").matcher(url);
        assertTrue(url, m.matches());
        // The JSON stands unencoded in the URL, and the sign covers base, buzz and format exactly
        // as written.
        assertEquals(hmac("base=" + m.group(1) + "&buzz=" + m.group(2) + "&format=json"), m.group(3));
        JSONObject base = JSON.parseObject(m.group(1));
        assertEquals("sid1", base.getString("sid"));
        assertEquals("2", base.getString("webType"));
        assertEquals("im1", base.getString("imei"));
        // Parsed into a TreeMap so the keys come out sorted and the string comparison does not
        // depend on field order.
        assertEquals("{\"keyWordId\":\"kw\",\"msgId\":\"m1\"}", JSON.toJSONString(JSON.parseObject(m.group(2), TreeMap.class)));
        // no buzz, no keyWordId: base and format only
        AcpConfig.S_keyWordIdValue = null;
        // With neither present the buzz part is left out, and a ? is added to the bare URL.
        assertTrue(HttpParamTool.getResultUrl("http://h/s.do", null).matches("http://h/s\\.do\\?base=\\{.*\\}&format=json&sign=\\w+"));
        // the POST body: getJsonUrl's text, signed
        m = Pattern.compile("(base=\\{.*?\\}&buzz=\\{.*?\\}&format=json)&sign=(\\w+)").matcher(HttpParamTool.getPostResultUrl(buzz));
        assertTrue(m.matches());
        assertEquals(hmac(m.group(1)), m.group(2));
        assertTrue(HttpParamTool.getPostResultUrl(null).matches("base=\\{.*\\}&format=json&sign=\\w+"));
    }

    @Test
    public void urlParamHelpers() {
        assertEquals("h/a?k=v", HttpParamTool.addParamToUrl("h/a", "k", "v"));
        assertEquals("h/a?k=v", HttpParamTool.addParamToUrl("h/a?", "k", "v"));
        assertEquals("h/a?k=v&x=1", HttpParamTool.addParamToUrl("h/a?&x=1", "k", "v"));
        assertEquals("h/a?x=1&k=v", HttpParamTool.addParamToUrl("h/a?x=1", "k", "v"));
        assertEquals("h/a?x=kk", HttpParamTool.addParamToUrl("h/a?x=kk", "k", "v"));
        assertNull(HttpParamTool.addParamToUrl(null, "k", "v"));
        // The parameter goes with its joining ampersand whether it comes first or last; an absent
        // one leaves the URL as it is.
        assertEquals("a?y=2", HttpParamTool.removeParam("a?x=1&y=2", "x="));
        assertEquals("a?y=2", HttpParamTool.removeParam("a?y=2&x=1", "x="));
        assertEquals("a?y=2", HttpParamTool.removeParam("a?y=2", "x="));
        // S_fppBean is shared static state, so a fresh bean replaces it in finally.
        AcpConfig.S_fppBean.version = "v2"; AcpConfig.S_fppBean.appVersion = "3.1"; AcpConfig.S_fppBean.agentId = 7;
        try {
            assertEquals("http://h/login?platform=android&version=v2&appVersion=3.1&agentId=7",
                    HttpParamTool.getTTYQResultUrl("http://h/login"));
        } finally {
            AcpConfig.S_fppBean = new com.cydatix.yingqiu.plugins.FindPluginParamBean();
        }
        Map<String, String> p = new LinkedHashMap<>();
        p.put("a", "1"); p.put("b", ""); p.put("c", null); p.put("d", "4");
        // Empty and null values are skipped, and the map's order is kept.
        assertEquals("a=1&d=4", HttpParamTool.getUrlParam(p));
        assertEquals("", HttpParamTool.getUrlParam(null));
    }

    /** Runs getSystemTimestamp until its request has been answered and handled. */
    void sync() throws Exception {
        int before = b.getRequests().size();
        HttpParamTool.getSystemTimestamp(RuntimeEnvironment.getApplication());
        // Up to 500 rounds of 10 ms: waits until the stub has recorded a new request and the
        // shared client's pending map is empty, idling the main looper so callbacks run.
        for (int i = 0; i < 500 && !(b.getRequests().size() > before && HttpParamTool.getNetConnet().netHttpMap.isEmpty()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void systemTimestampSetsTimeKeyAndRefresh() throws Exception {
        b.start();
        AcpConfig.S_serverURL = b.getUrl();
        Context app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        BroadcastReceiver rc = new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { heard.add(i.getAction()); }
        };
        // Listens for the broadcast the tool sends once a full answer is handled.
        LocalBroadcastManager.getInstance(app).registerReceiver(rc, new IntentFilter("intent_getAgentValue"));
        // The stub's clock runs 600000 ms ahead, which the tool should take as its time
        // difference.
        b.setClockOffset(600000);
        b.setQuizRefresh("9");
        sync();
        assertTrue(HttpParamTool.S_TIME_DIFFERENCE_GET);
        assertEquals(600000, HttpParamTool.timedifference, 5000);
        assertEquals(9, HttpParamTool.G_guessforreflushtime);
        // The header value is kept encrypted, so the stub decrypts it to compare.
        assertEquals("cydatix_1.0.0", b.decrypt(AcpConfig.S_HTTP_HEADER_VERSION_VALUE));
        assertEquals(b.getPublicKey(), RsaUtils.RsaPublicKey);
        assertEquals(Collections.singletonList("intent_getAgentValue"), heard);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(rc);
        // later timestamps follow the server clock; no second request once known
        long ts = Long.parseLong(HttpParamTool.getBaseParams().get("timestamp").substring(6));
        assertEquals(System.currentTimeMillis() + 600000, ts, 5000);
        // With the flag already set no request is sent; the pause gives one time to arrive if it
        // were.
        HttpParamTool.getSystemTimestamp(app);
        Thread.sleep(200);
        assertEquals(1, b.getRequests().size());
    }

    @Test
    public void systemTimestampRetriesUntilAnswerIsWhole() throws Exception {
        b.start();
        AcpConfig.S_serverURL = b.getUrl();
        HttpParamTool.G_guessforreflushtime = 7;
        // An unreadable refresh value leaves the answer incomplete: the flag stays false and the
        // interval keeps 7.
        b.setQuizRefresh("x");
        sync();
        assertFalse(HttpParamTool.S_TIME_DIFFERENCE_GET);
        assertEquals(7, HttpParamTool.G_guessforreflushtime);
        // Without a refresh value the next answer is accepted and the interval falls back to 5.
        b.setQuizRefresh(null);
        sync();
        assertEquals(2, b.getRequests().size());
        assertTrue(HttpParamTool.S_TIME_DIFFERENCE_GET);
        assertEquals(5, HttpParamTool.G_guessforreflushtime);
    }
}
