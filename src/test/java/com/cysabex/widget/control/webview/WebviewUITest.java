/*
 * Robolectric tests of the WebviewUI activity. Each test builds the activity from an intent with
 * the url, newNavigator, type and isIonicCall extras, then drives it through its shadowed WebView,
 * its WebViewClient and WebChromeClient, its JavaScript interfaces and local broadcasts. setUp
 * saves the static AcpConfig and AppData fields the screen reads and replaces them with test
 * values. tearDown puts them back and clears ShareTool's statics, so no test's login or share
 * state reaches the next. The assertions cover the query added to the loaded url, login cookies,
 * title-bar back and close, reloads on broadcasts, link routing, page JS objects, share titles and
 * file chooser results.
 */
package com.cysabex.widget.control.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydatix.yingqiu.MainActivity;
import com.cydatix.yingqiu.PageBridge;
import com.cydatix.yingqiu.plugins.FindPluginParamBean;
import com.cysabex.widget.control.share.ShareTool;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.util.LocalLocalReceiverTool;
import com.velteren.common.util.UiTool;
import com.velteren.member.domain.LoginBean;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The native browser WebviewUI as CydatixClient's openBrowser starts it, and its branches. */
@RunWith(RobolectricTestRunner.class)
public class WebviewUITest {
    /**
     * Most tests start from this url. Their assertions compare only a prefix of the loaded url,
     * because the screen appends query parameters to it.
     */
    private static final String URL = "http://m.lotto-site.example/a.html";
    /**
     * These statics are shared by every test in the JVM, so setUp keeps the old values here and
     * tearDown restores them.
     */
    private Context savedContext;
    private String savedPackage, savedBettoken;
    private FindPluginParamBean savedBean;
    private LoginBean savedUser;

    @Before
    public void setUp() {
        savedContext = AcpConfig.S_applicationContext;
        savedPackage = AcpConfig.S_applicationPackageName;
        savedBettoken = AcpConfig.S_bettoken;
        savedBean = AcpConfig.S_fppBean;
        savedUser = AppData.userData;
        // What MainActivity sets before any native screen runs.
        AcpConfig.S_applicationContext = RuntimeEnvironment.getApplication();
        AcpConfig.S_applicationPackageName = RuntimeEnvironment.getApplication().getPackageName();
        // A fresh bean for each test, so the token and uuid set by login() in one test are gone in
        // the next.
        AcpConfig.S_fppBean = new FindPluginParamBean();
        // Each test starts logged out. login() sets a user only when a test needs one.
        AppData.userData = null;
    }

    @After
    public void tearDown() {
        AcpConfig.S_applicationContext = savedContext;
        AcpConfig.S_applicationPackageName = savedPackage;
        AcpConfig.S_bettoken = savedBettoken;
        AcpConfig.S_fppBean = savedBean;
        AppData.userData = savedUser;
        // ShareTool keeps static fields that outlive the activity. Nulling them keeps one test's
        // context and share state out of the next test.
        ShareTool.context = null;
        ShareTool.weiboApi = null;
        ShareTool.shareResourceId = null;
    }

    /**
     * setup() takes the activity through create, start and resume. type selects the per-type
     * branches used below ("newUserHd", "zixun", "huodong"); null selects none.
     */
    private static ActivityController<WebviewUI> start(String url, boolean newNavigator, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewUI.class)
                .putExtra("isIonicCall", true).putExtra("url", url)
                .putExtra("newNavigator", newNavigator).putExtra("type", type);
        return Robolectric.buildActivity(WebviewUI.class, intent).setup();
    }

    /**
     * Sets session "S1", token "tk" and uuid "uu". The cookie assertions expect them back as
     * cookiesid=S1, jcob_token=tk and device_uuid=uu.
     */
    private static void login() {
        LoginBean user = new LoginBean();
        user.setSessionId("S1");
        AppData.userData = user;
        AcpConfig.S_fppBean.token = "tk";
        AcpConfig.S_fppBean.uuid = "uu";
    }

    /**
     * The share panel is a PopupWindow, so it is read from the application shadow's latest popup.
     * The result is null if none has been shown.
     */
    private static PopupWindow panel() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void opensAsOpenBrowserStartsIt() {
        PageBridge page = new PageBridge();
        // Starting from the bridge call means the screen gets exactly the intent that openBrowser
        // builds, not one made by start().
        page.exec("CydatixClient", "openBrowser", "[{\"url\":\"" + URL + "\"}]");
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        WebviewUI ui = Robolectric.buildActivity(WebviewUI.class, intent).setup().get();

        String loaded = shadowOf(ui.webView).getLastLoadedUrl();
        // The extra parameters follow the start url after "?". They include a sign parameter, and
        // no sid while logged out.
        assertTrue(loaded, loaded.startsWith(URL + "?qfrom=android&agentId=1&version="));
        assertTrue(loaded, loaded.contains("&sign="));
        assertFalse(loaded, loaded.contains("sid="));
        // With no title supplied, the bar shows the default title. The share button is visible and
        // opens the panel.
        assertEquals("天天盈球", ui.txtTitle.getText().toString());
        assertEquals(View.VISIBLE, ui.viewShare.getVisibility());
        ui.viewShare.performClick();
        assertTrue(panel().isShowing());
    }

    @Test
    public void loginCookiesSetForDomainsAndUrlAndClearedOnDestroy() {
        // login() must run before start(), because the cookies are checked straight after the
        // activity is set up.
        login();
        ActivityController<WebviewUI> c = start("http://www.lotto-site.example/p.html?a=1", false, null);
        String loaded = shadowOf(c.get().webView).getLastLoadedUrl();
        // This url already has a query, so the added parameters are joined with "&" instead of
        // "?".
        assertTrue(loaded, loaded.startsWith("http://www.lotto-site.example/p.html?a=1&qfrom=android&"));
        assertFalse(loaded, loaded.contains("sid="));
        CookieManager cm = CookieManager.getInstance();
        // The session cookie goes to one domain and the token and uuid to another. All three are
        // also set on the loaded url itself.
        assertTrue(cm.getCookie("http://portal-site.example/").startsWith("cookiesid=S1"));
        assertEquals("device_uuid=uu; jcob_token=tk", cm.getCookie("http://mobile.football-site.example/"));
        String onUrl = cm.getCookie(loaded);
        assertTrue(onUrl, onUrl.contains("cookiesid=S1") && onUrl.contains("jcob_token=tk")
                && onUrl.contains("device_uuid=uu"));
        // Destroying the activity removes the session cookie.
        c.destroy();
        assertNull(cm.getCookie("http://portal-site.example/"));

        // Logged out, off the cookie domains: no session cookie, nothing for the url.
        AppData.userData = null;
        start("http://other.example/p.html", false, null);
        assertNull(cm.getCookie("http://portal-site.example/"));
        assertNull(cm.getCookie("http://other.example/p.html"));
    }

    @Test
    public void titleBarsBackAndClose() {
        WebviewUI ui = start(URL, false, null).get();
        ShadowWebView w = shadowOf(ui.webView);
        WebViewClient client = w.getWebViewClient();
        // With no history, onPageFinished hides the close button. After two history entries it
        // shows the button.
        client.onPageFinished(ui.webView, URL);
        assertEquals(View.GONE, ui.txtClose.getVisibility());
        w.pushEntryToHistory(URL);
        w.pushEntryToHistory(URL + "?p=2");
        client.onPageFinished(ui.webView, URL + "?p=2");
        assertEquals(View.VISIBLE, ui.txtClose.getVisibility());
        // The first press calls goBack and leaves the activity open. The shadow's goBack steps
        // back one entry, so the second press finds no history and finishes.
        ui.txtBack.performClick();
        assertEquals(1, w.getGoBackInvocations());
        assertFalse(ui.isFinishing());
        ui.txtBack.performClick();
        assertTrue(ui.isFinishing());

        ui = start(URL, false, null).get();
        // On a fresh screen, close finishes the activity at once.
        ui.txtClose.performClick();
        assertTrue(ui.isFinishing());

        // "newUserHd" closes on the back key even with history.
        ui = start(URL, false, "newUserHd").get();
        shadowOf(ui.webView).pushEntryToHistory(URL);
        shadowOf(ui.webView).pushEntryToHistory(URL + "?p=2");
        // onKeyDown is called directly with a back-key event, as a hardware back press would
        // deliver it.
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ui.isFinishing());
        assertEquals(0, shadowOf(ui.webView).getGoBackInvocations());

        // The new navigator: its own title bar, back closes even with history.
        ui = start(URL, true, null).get();
        // The new navigator fills tv_name_bar instead of txtTitle and hides tv_extra_funtion.
        assertEquals("天天盈球", ((TextView) ui.findViewById(UiTool.getResId("id", "tv_name_bar"))).getText());
        assertEquals(View.GONE, ui.findViewById(UiTool.getResId("id", "tv_extra_funtion")).getVisibility());
        assertEquals(View.VISIBLE, ui.viewShare.getVisibility());
        shadowOf(ui.webView).pushEntryToHistory(URL);
        shadowOf(ui.webView).pushEntryToHistory(URL + "?p=2");
        ui.txtBack.performClick();
        assertTrue(ui.isFinishing());
        assertEquals(0, shadowOf(ui.webView).getGoBackInvocations());
    }

    @Test
    public void loginBroadcastsReloadCurrentPage() {
        WebviewUI ui = start(URL, false, null).get();
        ShadowWebView w = shadowOf(ui.webView);
        String page = "http://m.lotto-site.example/b.html?x=1";
        // The current entry ends in "#". The reload triggered by the sub-info broadcast while
        // logged out loads the page with that "#" removed.
        w.pushEntryToHistory(page + "#");
        LocalLocalReceiverTool.notifyegisMsg(ui, "intent_subinfosecced");
        // Local broadcasts are delivered through the main looper, so it is idled before the loaded
        // url is read.
        ShadowLooper.idleMainLooper();
        assertEquals(page, w.getLastLoadedUrl());

        login();
        w.pushEntryToHistory(URL);
        // After a login broadcast the current entry reloads unchanged, and the session cookie is
        // set again for the logged-in user.
        LocalLocalReceiverTool.notifyegisMsg(ui, "intent_loginsecced");
        ShadowLooper.idleMainLooper();
        assertEquals(URL, w.getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("http://portal-site.example/").startsWith("cookiesid=S1"));

        w.pushEntryToHistory(page);
        LocalLocalReceiverTool.notifyegisMsg(ui, "intent_subinfosecced");
        ShadowLooper.idleMainLooper();
        // Logged in, the same broadcast appends sourceCode and sourceAction. They are joined with
        // "&" because the page already has "?x=1".
        assertEquals(page + "&sourceCode=clientRedirect&sourceAction=completeInfo", w.getLastLoadedUrl());
    }

    @Test
    public void linksGoThroughWapJumpTool() {
        WebviewUI ui = start(URL, false, null).get();
        ShadowActivity sa = shadowOf(ui);
        WebViewClient client = shadowOf(ui.webView).getWebViewClient();

        // A login.do link on the portal host is intercepted. It opens MainActivity with LOGIN_BET
        // "2" instead of loading in the webview.
        assertTrue(client.shouldOverrideUrlLoading(ui.webView, "http://m.portal.example/m/login.do?r=1"));
        Intent login = sa.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("2", login.getStringExtra("LOGIN_BET"));

        String apk = "http://dl.lotto-site.example/app.apk";
        // An apk on the app's download host becomes an ACTION_VIEW intent, and the webview stays
        // on the start url.
        assertTrue(client.shouldOverrideUrlLoading(ui.webView, apk));
        Intent view = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(apk, view.getDataString());
        assertEquals(URL, shadowOf(ui.webView).getLastLoadedUrl().substring(0, URL.length()));

        // An apk off the app's hosts is any other link: it loads in place.
        String other = "http://other.example/app.apk";
        assertTrue(client.shouldOverrideUrlLoading(ui.webView, other));
        assertNull(sa.getNextStartedActivity());
        assertEquals(other, shadowOf(ui.webView).getLastLoadedUrl());
        // The app's host name in the path or query does not make it the app's host.
        String named = "http://other.example/dl.lotto-site.example/app.apk?from=lotto-site.example";
        assertTrue(client.shouldOverrideUrlLoading(ui.webView, named));
        assertNull(sa.getNextStartedActivity());
        assertEquals(named, shadowOf(ui.webView).getLastLoadedUrl());
    }

    @Test
    public void pageJsObjects() throws Exception {
        // With targetSdk >= 17 the page reaches only @JavascriptInterface methods.
        for (Method m : new Method[] {BaseWebviewUI.MyAndroidJs.class.getMethod("processParam", String.class, int.class),
                BaseWebviewUI.MyAndroidJs.class.getMethod("processNoParam"),
                BaseWebviewUI.AndroidJsObject.class.getMethod("downloadFile", String.class),
                BaseWebviewUI.AndroidJsObject.class.getMethod("closeReportView")}) {
            assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
        }
        // An unlisted type shares nothing.
        WebviewUI ui = start(URL, false, null).get();
        ((BaseWebviewUI.MyAndroidJs) shadowOf(ui.webView).getJavascriptInterface("GetShareParam")).processNoParam();
        ShadowLooper.idleMainLooper();
        assertNull(panel());
        assertEquals(0, ShadowToast.shownToastCount());

        ui = start(URL, false, "zixun").get();
        ShadowWebView w = shadowOf(ui.webView);
        // Progress 100 comes before the share call, so the page counts as loaded. The url passed
        // with key 3 becomes the shared link, as the copy-link check below shows.
        w.getWebChromeClient().onProgressChanged(ui.webView, 100);
        BaseWebviewUI.MyAndroidJs js = (BaseWebviewUI.MyAndroidJs) w.getJavascriptInterface("GetShareParam");
        js.processParam("http://m.lotto-site.example/n.html?id=7", 3);
        js.processParam("ret", 8);
        ShadowLooper.idleMainLooper();
        assertTrue(panel().isShowing());
        // The copy-link entry shows the url sharePage built: the notify url, signed, without the session.
        panel().getContentView().findViewById(UiTool.getResId("id", "layout_share_copy")).performClick();
        ClipboardManager cb = (ClipboardManager) ui.getSystemService(Context.CLIPBOARD_SERVICE);
        String shared = cb.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(shared, shared.startsWith("http://m.lotto-site.example/n.html?id=7&agentId=1&"));
        assertTrue(shared, shared.contains("&sign=") && !shared.contains("sid=") && !shared.contains("&token="));

        BaseWebviewUI.AndroidJsObject android = (BaseWebviewUI.AndroidJsObject) w.getJavascriptInterface("androidObject");
        // downloadFile sends a web link to an ACTION_VIEW intent carrying the same url.
        android.downloadFile("http://dl.lotto-site.example/f.pdf");
        Intent download = shadowOf(ui).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://dl.lotto-site.example/f.pdf", download.getDataString());
        android.downloadFile("market://details?id=com.example.app"); // only web links go to the browser
        assertNull(shadowOf(ui).getNextStartedActivity());
        // closeReportView sets RESULT_OK and finishes the activity.
        android.closeReportView();
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        assertTrue(ui.isFinishing());
    }

    @Test
    public void pageTitleIsTheShareTitleWhenThePageGivesNone() {
        new PageBridge(); // the app's start sets the screen size the page snapshot is bounded by
        WebviewUI ui = start(URL, false, "huodong").get();
        ShadowWebView w = shadowOf(ui.webView);
        // The title the page reports is kept and later becomes the share title.
        w.getWebChromeClient().onReceivedTitle(ui.webView, "周末竞猜赢积分");
        w.getWebChromeClient().onProgressChanged(ui.webView, 100);
        ((BaseWebviewUI.MyAndroidJs) w.getJavascriptInterface("GetShareParam")).processNoParam();
        ShadowLooper.idleMainLooper();
        // A package is installed before the share entry is clicked. The intent that results
        // carries the page's received title in its title extra.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(ui.getPackageManager()).installPackage(qq);
        ui.webView.setRight(320); // the page snapshot needs a size
        ui.webView.setBottom(480);
        panel().getContentView().findViewById(UiTool.getResId("id", "layout_share_qq")).performClick();
        // The intent is read from the application shadow, not the activity's.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("周末竞猜赢积分", sent.getStringExtra("title"));
    }

    @Test
    public void fileChooserResultReachesPage() {
        WebviewUI ui = start(URL, false, null).get();
        ShadowActivity sa = shadowOf(ui);
        BaseWebviewUI.MyWebChromeClient chrome = (BaseWebviewUI.MyWebChromeClient) shadowOf(ui.webView).getWebChromeClient();
        // got starts non-null, so the final assertNull proves the callback ran and passed null,
        // rather than never running.
        final Uri[] got = {Uri.EMPTY};
        // openFileChooser stores the callback and starts a chooser for a result, which
        // onActivityResult passes to it.
        chrome.openFileChooser(v -> got[0] = v);
        ShadowActivity.IntentForResult chooser = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // An OK result passes its data uri to the callback.
        sa.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0]);

        chrome.openFileChooser(v -> got[0] = v);
        // A cancelled result with no data passes null to the callback.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }
}
