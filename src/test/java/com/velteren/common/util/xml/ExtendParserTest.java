/*
 * Fetches two XML replies from a local HTTP server through NetConnect and checks the
 * ExtendInfoBean that each parser fills. The server answers every path. "/info" gets flat info
 * fields, and any other path gets two redact items. fetch sends a NetParam with a main-looper
 * Handler. That handler stores the parsed result, and fetch hands await a supplier that stays null
 * until the handler has run.
 */
package com.velteren.common.util.xml;

import static com.velteren.common.util.ExpandAndStatisticsTest.await;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velteren.common.domain.ExtendInfoBean;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ExtendInfoParser and ExtendListParser as NetConnect's bean handlers. No caller names their endpoint, so the
 * backend stand-in has none: a local server answers the XML, in the backend's rss form.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtendParserTest {
    /**
     * Both replies start with this prefix, so respCode "0000" and respMesg are present for each
     * parser to read.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
            + "<respCode>0000</respCode><respMesg>成功</respMesg>";

    private ExtendInfoBean fetch(String url, BaseHandler parser) throws Exception {
        Object[] got = new Object[1];
        // The what checked here must match the 1 passed to NetParam below. Any other what stores a
        // "what N" string, so await still ends and the cast then fails rather than the test
        // hanging. The callback returns true only when the stored value is non-null; a what of 1
        // with a null obj leaves got[0] null and await keeps waiting.
        Handler h = new Handler(Looper.getMainLooper(), m -> (got[0] = m.what == 1 ? m.obj : "what " + m.what) != null);
        new NetConnect().addNet(new NetParam(RuntimeEnvironment.getApplication(), url, parser, h, 1));
        return (ExtendInfoBean) await(() -> got[0]);
    }

    @Test
    public void extendInfoAndList() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back for the host URL.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" catches every request path. Only an exact "/info" gets the info body.
        s.createContext("/", x -> {
            byte[] body = (HEAD + (x.getRequestURI().getPath().equals("/info")
                    ? "<isShow>1</isShow><url>http://u</url><title>升级</title><chargeNote>充值送</chargeNote>"
                    + "<txtOne>新版</txtOne><txtTwo>内容</txtTwo><lzcNote>六场</lzcNote><btn2Txt>好</btn2Txt>"
                    : "<redact><gameId>1</gameId><title>A</title><link>l1</link></redact>"
                    + "<redact><gameId>2</gameId><note>n2</note><url>u2</url><gameSelect>1</gameSelect></redact>")
                    + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
            // The length is sent up front, so the reply is fixed-length, and close ends the
            // exchange.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        s.start();
        String host = "http://127.0.0.1:" + s.getAddress().getPort();
        try {
            ExtendInfoBean info = fetch(host + "/info", new ExtendInfoParser());
            assertEquals("0000", info.respCode);
            assertEquals("成功", info.respMesg);
            assertEquals("1", info.isShow);
            assertEquals("http://u", info.url);
            assertEquals("升级", info.title);
            // The parser stores tags under other field names: chargeNote as hdInfo, txtOne as
            // updatePushTitle, txtTwo as updatePushContent.
            assertEquals("充值送", info.hdInfo);
            assertEquals("新版", info.updatePushTitle);
            assertEquals("内容", info.updatePushContent);
            assertEquals("六场", info.lzcNote);
            assertEquals("好", info.btn2Txt);

            // The list parser returns the same bean type. Each redact element becomes one map in
            // list, keyed by its child tag names.
            ExtendInfoBean list = fetch(host + "/list", new ExtendListParser());
            assertEquals("0000", list.respCode);
            assertEquals(2, list.list.size());
            assertEquals("A", list.list.get(0).get("title"));
            assertEquals("l1", list.list.get(0).get("link"));
            // The first item has no note tag, so its map has no such key.
            assertNull(list.list.get(0).get("note"));
            assertEquals("2", list.list.get(1).get("gameId"));
            assertEquals("u2", list.list.get(1).get("url"));
            assertEquals("1", list.list.get(1).get("gameSelect"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            s.stop(0);
        }
    }
}
