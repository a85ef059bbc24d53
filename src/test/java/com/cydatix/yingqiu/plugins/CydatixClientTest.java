/*
 * Drives the CydatixClient plugin through PageBridge, so each action goes through Cordova's
 * PluginManager exactly as a page call would. The tests then check the app-wide state each action
 * touches: the saved plugin parameters in AcpConfig.S_fppBean, the logged-in user in
 * AppData.userData, started activities and the clipboard. For calls that answer the page, they
 * check the status the page receives. Those statics are shared across the whole process, so they
 * are captured when the test object is built and put back after every test.
 */
package com.cydatix.yingqiu.plugins;

import static com.velteren.common.util.ExpandAndStatisticsTest.await;
import static org.junit.Assert.*;

import android.content.*;

import com.cydatix.yingqiu.PageBridge;
import com.cysabex.widget.control.webview.WebviewUI;
import com.cysabex.widget.find.tool.FindTool;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.util.LocalLocalReceiverTool;
import com.velteren.member.domain.LoginBean;
import com.velteren.member.util.UserTool;
import com.velteren.stub.BackendStub;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult.Status;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** CydatixClient through the page bridge. */
@RunWith(RobolectricTestRunner.class)
public class CydatixClientTest {
    /**
     * These three statics are captured when JUnit builds the test instance, before any test runs,
     * so reset() can restore whatever the app held.
     */
    private final FindPluginParamBean fpp = AcpConfig.S_fppBean;
    private final LoginBean user = AppData.userData;
    private final CallbackContext cb = CydatixClient.mCordovaCallBack;
    private PageBridge page;

    @Before
    public void start() {
        // A fresh MainActivity and Cordova web view for every test, so plugin state and the
        // message queue do not carry over between tests.
        page = new PageBridge();
    }

    @After
    public void reset() {
        AcpConfig.S_fppBean = fpp;
        AppData.userData = user;
        CydatixClient.mCordovaCallBack = cb;
    }

    /**
     * Only for actions whose answer is not checked: the callback id that page.exec returns is
     * dropped here.
     */
    private void exec(String action, String args) {
        page.exec("CydatixClient", action, args);
    }

    @Test
    public void addListenerKeepsAndRestoresParameters() {
        exec("addListener", "[]"); // nothing saved yet: left as it was
        assertSame(fpp, AcpConfig.S_fppBean);
        // org.json accepts single quotes and unquoted keys, so this lenient form reaches the
        // plugin as an ordinary object.
        exec("addListener", "[{token:'t9',uuid:'u9',apiHost:'http://h',version:'2',agentId:7}]");
        assertEquals("t9", AcpConfig.S_fppBean.token);
        assertEquals(7, AcpConfig.S_fppBean.agentId);
        // The bean is emptied and then rebuilt by initJcgcsSet. This proves the values were stored
        // somewhere that outlives the bean object, and that platform is filled in as android
        // without being passed.
        AcpConfig.S_fppBean = new FindPluginParamBean();
        FindTool.initJcgcsSet(page.activity, null); // as WebviewUI.onCreate
        FindPluginParamBean b = AcpConfig.S_fppBean;
        assertEquals("t9 u9 http://h 2 android", b.token + " " + b.uuid + " " + b.apiHost + " " + b.version + " " + b.platform);
    }

    @Test
    public void loginListenerLogsInWithToken() throws Exception {
        BackendStub b = new BackendStub();
        b.start();
        try {
            // The stub answers loginByToken for token tk1 with this member's session id, account,
            // name, certificate number and mobile, which are checked below.
            b.addMember("acc", "张三", "110101199001011234", "13800000000", "sid1", "tk1");
            final boolean[] heard = {false};
            // Records whether the login-success local broadcast was sent; the unknown-token case
            // below expects it not to be sent.
            new LocalLocalReceiverTool().registerReceiver(page.activity, new BroadcastReceiver() {
                public void onReceive(Context c, Intent i) { heard[0] = true; }
            }, "intent_loginsecced");
            // The token is left as a placeholder so the same arguments serve for both the known
            // and the unknown token.
            String args = "[{token:'%s',uuid:'u1',apiHost:'" + b.getUrl() + "'}]";
            exec("loginListener", String.format(args, "tk1"));
            BackendStub.Recorded r = b.waitForRequest("/member/loginByToken", 5000);
            assertEquals("POST tk1 u1", r.method + " " + r.header("jcobToken") + " " + r.header("deviceUuid"));
            // The login answer is handled asynchronously, so wait until the user data appears.
            await(() -> AppData.userData);
            LoginBean u = AppData.userData;
            assertEquals("sid1 acc 张三 110101199001011234 13800000000",
                    u.getSessionId() + " " + u.getAccount() + " " + u.getName() + " " + u.getCertNo() + " " + u.getMobile());
            assertTrue(UserTool.isLogin());
            assertTrue(heard[0]);

            heard[0] = false; // an unknown token leaves no one logged in
            b.clearRequests();
            exec("loginListener", String.format(args, "bad"));
            assertNotNull(b.waitForRequest("/member/loginByToken", 5000));
            // await stops on a non-null value, so a null user is mapped to true to wait for the
            // logout.
            await(() -> AppData.userData == null ? true : null);
            assertFalse(UserTool.isLogin());
            assertFalse(heard[0]);
        } finally {
            b.stop();
        }
    }

    @Test
    public void exitAppEndsLogin() {
        // Both a token and a session id are set so that isLogin starts out true; only then does
        // its false result after exitApp show a change.
        AcpConfig.S_fppBean = new FindPluginParamBean();
        AcpConfig.S_fppBean.token = "tk";
        AppData.userData = new LoginBean();
        AppData.userData.setSessionId("sid");
        assertTrue(UserTool.isLogin());
        exec("exitApp", "[]");
        assertFalse(UserTool.isLogin());
    }

    @Test
    public void openBrowserStartsWebviewUI() {
        // page.exec is called directly rather than the exec helper, to keep the callback id for
        // the check at the end.
        String id = page.exec("CydatixClient", "openBrowser", "[{url:'http://h/p?a=1'}]");
        Intent started = Shadows.shadowOf(page.activity).getNextStartedActivity();
        assertEquals(WebviewUI.class.getName(), started.getComponent().getClassName());
        assertEquals("http://h/p?a=1", started.getStringExtra("url"));
        assertTrue(started.getBooleanExtra("isIonicCall", false));
        assertNull(page.result(id)); // ran: no invalid-action error
    }

    @Test
    public void copyToPasteBoardCopiesText() {
        // getStatus returns an int, so the expected Status is compared by its ordinal.
        assertEquals(Status.OK.ordinal(), page.call("CydatixClient", "copyToPasteBoard", "[{copyInfo:'抄 me'}]").getStatus());
        ClipboardManager cm = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("抄 me", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void badArgsAndUnknownActionAreErrors() {
        // A missing copyInfo and a missing argument object both come back to the page as JSON
        // errors; an action name the plugin does not know comes back as an invalid action.
        assertEquals(Status.JSON_EXCEPTION.ordinal(), page.call("CydatixClient", "copyToPasteBoard", "[{}]").getStatus());
        assertEquals(Status.JSON_EXCEPTION.ordinal(), page.call("CydatixClient", "copyToPasteBoard", "[]").getStatus());
        assertEquals(Status.INVALID_ACTION.ordinal(), page.call("CydatixClient", "copy", "[{copyInfo:'x'}]").getStatus());
    }
}
