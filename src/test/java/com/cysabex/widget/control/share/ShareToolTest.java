/*
 * Runs ShareTool's share panel and its channels from a real WebviewUI: copying the link, WeChat
 * friend and Moments, Weibo, QQ and QZone. It also covers the share reports sent to a BackendStub
 * server. setUp points both server URLs at the stub, sets the app context and the files root, and
 * opens a WebviewUI for an activity page. tearDown puts back the captured AcpConfig and
 * FilePathConfig values and clears the ShareTool and ControlConfig statics, which otherwise carry
 * over. Most channel tests build the same bean the share button builds, tap a channel on the
 * returned panel, and check the started Intent, the toasts and the files.
 */
package com.cysabex.widget.control.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.*;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.cydatix.yingqiu.wxapi.WBEntryActivity;
import com.cysabex.widget.control.webview.BaseWebviewUI;
import com.cysabex.widget.control.webview.WebviewUI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;
import com.velteren.common.util.UiTool;
import com.velteren.stub.BackendStub;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/**
 * The share panel, its channels and the share reports on a started WebviewUI. Robolectric's WebView has no size and
 * reports the last javascript: URL after the share button's GetShareParam scripts, so channel tests hand
 * ShareTool.share the share button's bean with the page's link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToolTest {
    /**
     * SHARED is LINK as it is sent out: the token and sid parameters are gone and this shareType
     * parameter is added.
     */
    static final String LINK = "http://h5.example/p?a=1&token=T9&sid=S1", SHARED = "http://h5.example/p?a=1&shareType=2333290";
    WebviewUI ui;
    /**
     * The stub server gets all share reports, so the tests can read what was posted.
     */
    BackendStub b = new BackendStub();
    /**
     * These values are captured when the instance is built, before setUp replaces them, and
     * tearDown restores them.
     */
    String srv = AcpConfig.S_serverURL, score = AcpConfig.S_serverScoreURL, pkg = AcpConfig.S_applicationPackageName;
    Context app = AcpConfig.S_applicationContext;
    String root = FilePathConfig.S_mSdRootPath;

    @Before public void setUp() throws Exception {
        b.start();
        // Both the main server URL and the score server URL go to the stub, so report paths and
        // share page URLs resolve against it.
        AcpConfig.S_serverURL = AcpConfig.S_serverScoreURL = b.getUrl();
        AcpConfig.S_applicationContext = RuntimeEnvironment.getApplication(); // as the app's start sets them
        AcpConfig.S_applicationPackageName = app().getPackageName();
        // The app's cache directory stands in for the SD card root, so the share picture can be
        // written and deleted.
        FilePathConfig.S_mSdRootPath = app().getCacheDir().getPath(); // the app's files root (sd card)
        ui = Robolectric.buildActivity(WebviewUI.class, new Intent().putExtra("url", "http://h5.example/p")
                .putExtra("type", "huodong")).setup().get();
    }

    @After public void tearDown() {
        b.stop();
        AcpConfig.S_serverURL = srv; AcpConfig.S_serverScoreURL = score;
        AcpConfig.S_applicationContext = app; AcpConfig.S_applicationPackageName = pkg; FilePathConfig.S_mSdRootPath = root;
        ShareTool.weiboApi = null; ShareTool.mTencent = null; ShareTool.mSsoHandler = null; ShareTool.WX_api = null;
        ShareTool.context = null; ShareTool.bmp = null;
        ControlConfig.S_shareType = -1; ControlConfig.S_isShareSuccess = false;
    }

    static Context app() { return RuntimeEnvironment.getApplication(); }
    static int id(String t, String n) { return UiTool.getResId(t, n); }
    String str(String n) { return ui.getString(id("string", n)); }
    static PopupWindow panel() { return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); }
    static Intent next() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }
    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** The share button's bean (WebviewUI.setTitleClick) for a page link. */
    PopupWindow share(String url, int type) {
        // Same fields as the page's share button sets. The callback shows the toast 分享成功~!, which
        // is how the tests see that a share succeeded.
        ShareBean sb = new ShareBean();
        sb.setContext(ui); sb.setTitle("标题"); sb.setUrl(url); sb.setNum(100); sb.setContent("内容");
        sb.contentWeibo = "微博"; sb.setShareType(type);
        sb.onShareCallback = ok -> UiTool.DisplayToast(ui, "分享成功~!");
        ShareTool.share(sb);
        return panel();
    }

    /**
     * Every tap uses share type 1, so each channel test differs only in the link and the channel
     * tapped.
     */
    void tap(String url, String channel) { share(url, 1).getContentView().findViewById(id("id", channel)).performClick(); }

    static void install(String pkg, int version, Signature sig) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg; pi.versionCode = version;
        // Signature is optional: WeChat needs the SDK's signature, while Weibo and QQ are matched
        // only by package name and version.
        if (sig != null) pi.signatures = new Signature[]{sig};
        shadowOf(app().getPackageManager()).installPackage(pi);
    }

    @Test public void panelCopyLinkAndNotFinished() {
        // The page's own share button opens the same panel the helper returns.
        ui.findViewById(id("id", "tv_share")).performClick();
        PopupWindow p = panel();
        assertTrue(p.isShowing());
        assertEquals("微信好友", ((TextView) p.getContentView().findViewById(id("id", "layout_share_wxhy"))).getText());
        p.getContentView().findViewById(id("id", "tv_cancel")).performClick();
        assertFalse(p.isShowing());
        p = share(LINK, 1);
        // Copying a link closes the panel, puts the link on the clipboard unchanged and shows a
        // toast.
        p.getContentView().findViewById(id("id", "layout_share_copy")).performClick();
        assertFalse(p.isShowing());
        assertEquals(LINK, ((ClipboardManager) ui.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("复制成功", toast());
        // the page answers GetShareParam before it has loaded: sharePage's bean has num 0
        WebView wv = ui.findViewById(id("id", "uservipwebView"));
        ((BaseWebviewUI.MyAndroidJs) shadowOf(wv).getJavascriptInterface("GetShareParam")).processNoParam();
        ShadowLooper.idleMainLooper();
        // No new panel opens: a bean with num 0 is refused with the not-finished-loading toast.
        assertSame(p, panel());
        assertEquals(str("control_wx_not_finish_loading"), toast());
        assertSame(p, share(LINK, 2)); // 综合 needs a plan number
        // Three toasts in all: the copy, the not-finished-loading refusal and the missing plan
        // number refusal.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /**
     * Registered later under the SDK's provider authority. Its single row of type 1, with the
     * Moments-supporting version, is what lets a share to Moments go ahead.
     */
    public static class WxBuildInfo extends ContentProvider { // the build info a WeChat client serves to the SDK
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"type", "value"});
            c.addRow(new Object[]{1, "" + ShareTool.WX_TIMELINE_SUPPORTED_VERSION});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test public void wechatFriendAndMoments() throws Exception {
        tap(LINK, "layout_share_wxhy");
        // Without a WeChat client, friend and Moments each show a not-loaded toast, two in total.
        assertEquals(str("control_wx_not_load_wxapp"), toast());
        tap(LINK, "layout_share_pyq");
        assertEquals(2, ShadowToast.shownToastCount());
        Field f = Class.forName("com.tencent.mm.sdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        // Version 1 with the SDK's expected signature: enough for a friend share, but not for
        // Moments.
        install("com.tencent.mm", 1, new Signature((String) f.get(null)));
        tap(LINK, "layout_share_wxhy");
        Intent i = next();
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(i.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(SHARED, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("标题", req.message.title);
        assertEquals("内容", req.message.description);
        assertTrue(req.message.thumbData.length > 0);
        // The resource id is built from link_ plus the digest of the link without its query
        // string, followed by a suffix.
        assertTrue(ShareTool.shareResourceId.startsWith("link_" + EncryptUtil.encrypt("http://h5.example/p", null) + "_"));
        tap(LINK, "layout_share_pyq");
        assertEquals(str("control_wx_not_support"), toast());
        // Moments is refused and nothing is started, because the client does not yet report a
        // version that supports it.
        assertNull(next());
        Robolectric.setupContentProvider(WxBuildInfo.class, "com.tencent.mm.sdk.plugin.provider");
        tap(LINK, "layout_share_pyq");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(next().getExtras()).scene);
        // 10240 extra characters make the page URL very long.
        tap(LINK + "&x=" + new String(new char[10240]).replace('\0', 'x'), "layout_share_wxhy"); // WeChat refuses it
        assertEquals(str("control_wx_shareFail"), toast());
    }

    @Test public void weiboAuthorizeThenSend() {
        tap(LINK, "layout_share_sinawb"); // no client: nothing
        assertNull(next());
        assertEquals(0, ShadowToast.shownToastCount());
        // Version 10350 is too old: the tap shows the not-supported toast and starts nothing.
        install("com.sina.weibo", 10350, null);
        tap(LINK, "layout_share_sinawb");
        assertEquals(str("control_sinawb_not_support"), toast());
        install("com.sina.weibo", 10351, null);
        tap(LINK, "layout_share_sinawb");
        Intent auth = next();
        assertEquals("com.sina.weibo", auth.getPackage());
        // The authorize result goes back to the WebviewUI, which saves the token and then goes on
        // to the send.
        shadowOf(ui).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("access_token", "T").putExtra("expires_in", "3600"));
        assertEquals("T", AccessTokenKeeper.readAccessToken(ui).getToken());
        for (int n = 0; n < 2; n++) { // the saved token: straight to the send
            // Each send starts two activities, the send to Weibo and WBEntryActivity, and next()
            // returns the newest first. The second round comes from a tap that already has a saved
            // token, so it skips authorize.
            Intent send = next(); // the latest first
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("微博" + SHARED, send.getStringExtra("text"));
            assertNotNull(send.getExtras().get("imageData"));
            assertEquals(WBEntryActivity.class.getName(), next().getComponent().getClassName());
            if (n == 0) tap(LINK, "layout_share_sinawb");
        }
        // Nothing else was started, which shows the second tap did not ask to authorize again.
        assertNull(next());
    }

    @Test public void qqAndQzone() {
        tap(LINK, "layout_share_qq"); // no client: its error deletes the picture
        assertNull(next());
        assertFalse(new File(ShareTool.picPath).exists());
        install("com.tencent.mobileqq", 1, null);
        tap(LINK, "layout_share_qq");
        Intent i = next();
        assertEquals("com.tencent.mobileqq", i.getPackage());
        // Type 1 is a link share; an empty link below gives type 5, which sends the picture alone.
        assertEquals(1, i.getIntExtra("req_type", 0));
        assertEquals(SHARED, i.getStringExtra("targetUrl"));
        assertEquals("标题", i.getStringExtra("title"));
        assertEquals("内容", i.getStringExtra("summary"));
        File pic = new File(i.getStringExtra("imageLocalUrl"));
        assertTrue(pic.exists());
        assertNull(toast());
        // An OK answer with a key_response deletes the picture and calls the bean's callback,
        // which shows the success toast.
        shadowOf(ui).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("key_response", "{}"));
        assertFalse(pic.exists());
        assertEquals("分享成功~!", toast());
        tap("", "layout_share_qq");
        assertEquals(5, next().getIntExtra("req_type", 0));
        tap("", "layout_share_qzone");
        i = next();
        // With an empty link, QZone falls back to AcpConfig.S_urlCydatix and reuses the same
        // picture path.
        assertEquals(AcpConfig.S_urlCydatix, i.getStringExtra("targetUrl"));
        assertEquals(pic.getPath(), i.getStringArrayListExtra("imageUrl").get(0));
        shadowOf(ui).receiveResult(i, Activity.RESULT_CANCELED, null);
        assertFalse(pic.exists());
        // Only the success toast was shown: neither the missing-client error nor the cancel shows
        // one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test public void planAndLinklessShares() {
        install("com.tencent.mobileqq", 1, null);
        // A null link is handled like an empty one: a picture-only share of type 5.
        tap(null, "layout_share_qq"); // no link: the picture alone
        assertEquals(5, next().getIntExtra("req_type", 0));
        // A plan share of type G_hmdt, with a plan number and no link, also goes to QQ as a
        // picture-only share.
        ShareBean sb = new ShareBean(); // 合买大厅: a plan, no link
        sb.setContext(ui); sb.setTitle("合买"); sb.setNum(100); sb.setPlanNo("P1"); sb.setShareType(ShareTool.G_hmdt);
        ShareTool.share(sb);
        panel().getContentView().findViewById(id("id", "layout_share_qq")).performClick();
        Intent i = next();
        assertEquals("com.tencent.mobileqq", i.getPackage());
        assertEquals(5, i.getIntExtra("req_type", 0));
    }

    /**
     * Waits up to about 5 s, in 50 rounds of 100 ms, for a showing dialog other than prev, running
     * main-looper tasks each round. It returns that dialog's message, or null if none appears in
     * time.
     */
    String awaitDialog(Dialog prev) throws Exception {
        for (int n = 0; n < 50; n++, Thread.sleep(100)) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != prev && d.isShowing()) return ((TextView) d.findViewById(id("id", "dialogMsg"))).getText().toString();
        }
        return null;
    }

    @Test public void shareReports() throws Exception {
        // sendStatics posts the activity id, the text and the notify type as request parameters.
        ShareTool.sendStatics(ui, "A7", "赞", "1");
        BackendStub.Recorded r = b.waitForRequest("/activity/activityNotify.do", 5000);
        assertEquals("A7", r.param("actId"));
        assertEquals("赞", r.param("notifyStr"));
        assertEquals("1", r.param("notifyType"));
        ShareTool.sendStaticsForFind(ui, 42);
        // sendStaticsForFind puts the message id inside a buzz JSON object; the number 42 arrives
        // as the string 42.
        assertEquals("42", b.waitForRequest("/sns/core/shareSnsMsg.do", 5000).json("buzz").getString("msgId"));
        install("com.tencent.mobileqq", 1, null);
        ui.guessLiveShare(); // QZone, then its answer reports the share
        panel().getContentView().findViewById(id("id", "layout_share_qzone")).performClick();
        Intent i = next();
        // The QZone link is the share page on the stub's URL, with the same shareType parameter as
        // SHARED.
        assertEquals(b.getUrl() + "/page/share/share.jsp?shareType=2333290", i.getStringExtra("targetUrl"));
        shadowOf(ui).receiveResult(i, Activity.RESULT_OK, new Intent());
        // The OK answer from QZone reports the share with shareType 5 and then shows the success
        // dialog.
        assertEquals("5", b.waitForRequest("/quiz/core/contentShare.do", 5000).json("buzz").getString("shareType"));
        assertEquals("分享成功!", awaitDialog(null));
        Dialog ok = ShadowDialog.getLatestDialog();
        ShareTool.afterGuessliveShare(b.getUrl() + "/quiz/core/contentShare.do", ui); // no new success: no report
        ControlConfig.S_isShareSuccess = true;
        ShareTool.afterGuessliveShare(b.getUrl() + "/activity/activityNotify.do", ui); // answered 9999
        assertEquals("缺少actId参数", awaitDialog(ok));
        // Only one contentShare report reached the stub, so the call made without a new success
        // sent nothing.
        assertEquals(1, b.getRequests().stream().filter(q -> q.path.equals("/quiz/core/contentShare.do")).count());
    }
}
