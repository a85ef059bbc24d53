/*
 * Follows WeChat's answers from the entry screens to the two places that wait for them: a Wechat
 * plugin callback the page is waiting on, and the ShareTool share callback of a share started from
 * a native screen. answer() runs only the screen's onResp. fromWeChat() builds the whole Intent
 * WeChat sends, with token and checksum, so the SDK's own intent handling runs as well. Each test
 * clears the ShareTool statics, then builds a fresh page and installs a signed WeChat package. It
 * checks who hears the answer, which screen is started next and whether the screens finish.
 */
package com.cydatix.yingqiu.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import java.lang.reflect.Field;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cydatix.yingqiu.PageBridge;
import com.cysabex.widget.control.share.ControlConfig;
import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** WeChat's answers reach the page's Wechat callback and the share callback. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    /**
     * The page sends the Wechat plugin calls and provides the activity used as the share context.
     */
    private PageBridge page;
    /**
     * Null until the share callback runs; heardCount shows how many times it ran.
     */
    private Boolean heard;
    private int heardCount;

    /** The WeChat client present: com.tencent.mm signed with the certificate the SDK checks. */
    static void installWeChat() throws Exception {
        // The signature string is read from the SDK itself, so the installed package always
        // matches what the SDK checks, whatever that value is.
        Field f = Class.forName("com.tencent.mm.sdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) f.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Clears the ShareTool statics these tests set. */
    static void resetShare() throws Exception {
        // The public statics are set directly. shareBean and mSsoHandler are not reachable that
        // way, so they are cleared by reflection.
        ShareTool.WX_api = null;
        ShareTool.weiboApi = null;
        ShareTool.context = null;
        ControlConfig.S_isShareSuccess = false;
        for (String name : new String[] {"shareBean", "mSsoHandler"}) {
            Field f = ShareTool.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void tearDown() throws Exception {
        resetShare();
    }

    @Before
    public void setUp() throws Exception {
        // Order matters: the statics are cleared first, then MainActivity is started, and WeChat
        // is installed last, before any share or auth call.
        resetShare();
        page = new PageBridge();
        installWeChat();
    }

    /** WeChat starts the screen with its answer; the SDK, having read it, calls onResp. */
    private EntryActivity answer(Class<? extends EntryActivity> screen, BaseResp resp) {
        Bundle b = new Bundle();
        // The answer is also put in the start Intent, as WeChat would send it, but the SDK's check
        // of that Intent is bypassed by calling onResp directly.
        resp.toBundle(b);
        EntryActivity a = Robolectric.buildActivity(screen, new Intent().putExtras(b)).setup().get();
        a.onResp(resp);
        return a;
    }

    /** WeChat's answer Intent as WeChat sends it: its token and the SDK's checksum of the message. */
    static Intent fromWeChat(BaseResp resp) throws Exception {
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        // This calls the SDK's own static checksum routine with the same content string, SDK
        // version 1 and package that go into the extras, so the SDK accepts the Intent as coming
        // from WeChat.
        Object sum = Class.forName("com.tencent.mm.sdk.a.a.b").getMethod("a", String.class, int.class, String.class)
                .invoke(null, content, 1, pkg);
        return new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", pkg).putExtra("_mmessage_checksum", (byte[]) sum);
    }

    /** A share made from a native screen: its callback waits, the page has no Wechat call. */
    private void nativeShare() {
        // The WeChat API is registered first, then a share is left pending with only the ShareTool
        // callback waiting; no Wechat plugin call exists on the page.
        ShareTool.wxRegistAPP(page.activity);
        ShareBean bean = new ShareBean();
        bean.setContext(page.activity);
        // Counting calls as well as recording the value shows whether a second answer calls the
        // callback again.
        bean.onShareCallback = ok -> { heard = ok; heardCount++; };
        ShareTool.share(bean);
    }

    /** WeChat answers on WXEntryActivity, which hands the answer to AndroidWXEntryActivity; both finish. */
    private void answerNativeShare(int errCode) throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        EntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
        // Exactly one activity is started, AndroidWXEntryActivity, holding the forwarded answer;
        // the second getNextStartedActivity returning null rules out any other start.
        Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidWXEntryActivity.class.getName(), handed.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AndroidWXEntryActivity screen = Robolectric.buildActivity(AndroidWXEntryActivity.class, handed).setup().get();
        assertTrue(entry.isFinishing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nativeShareAnswerReachesTheShareCallbackOnce() throws Exception {
        nativeShare();
        // A cancel does not call the callback. The OK answer that follows calls it once with true,
        // so the count is 1 after two answers.
        answerNativeShare(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertNull(heard);
        answerNativeShare(BaseResp.ErrCode.ERR_OK);
        assertEquals(Boolean.TRUE, heard);
        assertEquals(1, heardCount);
    }

    @Test
    public void loginAnswerAfterNativeShareLeavesTheShareCallbackSilent() throws Exception {
        nativeShare();
        // The auth answer goes to the page's sendAuthRequest callback as OK, even though a native
        // share is pending. The share callback stays silent because this answer is not a share
        // answer.
        String id = page.exec("Wechat", "sendAuthRequest", "[]");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get().isFinishing());
        assertEquals(Status.OK.ordinal(), page.result(id).getStatus());
        assertNull(heard);
    }

    @Test
    public void authAnswerReachesThePage() throws Exception {
        String id = page.exec("Wechat", "sendAuthRequest", "[\"snsapi_userinfo\",\"st1\"]");
        // Nothing is sent back while the request is out; the callback id stays pending until
        // WeChat answers.
        assertNull(page.result(id)); // sent to WeChat: the callback is kept, nothing back yet
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        resp.state = "st1";
        resp.country = "CN";
        resp.lang = "zh_CN";
        assertTrue(answer(WXEntryActivity.class, resp).isFinishing());
        assertEquals(Status.OK.ordinal(), page.result(id).getStatus());
        JSONObject json = new JSONObject(page.result(id).getMessage());
        // The four answer fields come back to the page as one JSON object and are compared as a
        // single joined string.
        assertEquals("c0de|st1|CN|zh_CN", json.getString("code") + "|" + json.getString("state") + "|"
                + json.getString("country") + "|" + json.getString("lang"));
    }

    @Test
    public void errorAnswersGiveThePageTheirMessage() {
        // Each error code is paired with the message at the same index. The last code, 7, has no
        // case of its own and gets the final text.
        int[] codes = {-2, -4, -3, -5, -1, 7};
        String[] texts = {"用户点击取消并返回", "授权失败", "发送失败", "微信不支持", "普通错误", "未知错误"};
        for (int i = 0; i < codes.length; i++) {
            String id = page.exec("Wechat", "sendAuthRequest", "[]");
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            // WXPayEntryActivity is used here and hands auth answers to the page in the same way
            // as WXEntryActivity.
            assertTrue(answer(WXPayEntryActivity.class, resp).isFinishing());
            assertEquals(Status.ERROR.ordinal(), page.result(id).getStatus());
            // The message is the JSON form of the text, so the expected value is quoted the same
            // way.
            assertEquals(JSONObject.quote(texts[i]), page.result(id).getMessage());
        }
    }

    @Test
    public void shareAnswerGivesSuccessAndTellsTheShareCallback() throws Exception {
        String id = page.exec("Wechat", "share", "[{\"text\":\"hi\",\"scene\":0}]");
        Intent sent = null;
        // The start toward WeChat happens asynchronously, so the test polls up to 500 times every
        // 10 ms, about 5 s in all. If it never arrives, sent stays null and the next line fails.
        for (int i = 0; i < 500 && sent == null; i++) {
            Thread.sleep(10);
            sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The native share is started after the page's share, so a single answer must reach both
        // the page callback and the share callback.
        nativeShare();
        assertTrue(answer(WXEntryActivity.class, new SendMessageToWX.Resp()).isFinishing());
        assertEquals(Status.OK.ordinal(), page.result(id).getStatus());
        assertEquals(Boolean.TRUE, heard);
    }

    @Test
    public void withoutPendingCallbackTheAppComesForward() {
        // With no callback pending, the answer brings the app forward in a new task instead of
        // closing the screen. The screen finishes only once a request reaches onReq.
        EntryActivity screen = answer(WXEntryActivity.class, new SendAuth.Resp());
        Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.activity.getPackageName(), forward.getPackage());
        assertTrue((forward.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(screen.isFinishing());
        screen.onReq(new SendAuth.Req());
        assertTrue(screen.isFinishing());
    }
}
