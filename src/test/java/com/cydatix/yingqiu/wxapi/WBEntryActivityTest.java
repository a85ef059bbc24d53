/*
 * Checks WBEntryActivity, the screen Weibo comes back to. In setUp, a Weibo client is installed
 * and a share with a recording callback is left pending. answer() delivers Weibo's result as a new
 * Intent to a screen that is already running. The errCode extra decides the outcome: 0 calls the
 * callback with true, while 1 and 2 only close the screen. Authorize results passed to
 * onActivityResult go on to ShareTool, which shows a toast on cancel and saves the access token on
 * success.
 */
package com.cydatix.yingqiu.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.cydatix.yingqiu.PageBridge;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.cysabex.widget.control.share.AccessTokenKeeper;
import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/** The screen Weibo returns to. */
@RunWith(RobolectricTestRunner.class)
public class WBEntryActivityTest {
    /**
     * Null unless the share callback runs.
     */
    private Boolean heard;
    /**
     * The MainActivity serves as the share context and as the context for reading the saved Weibo
     * token.
     */
    private Activity host;

    @After
    public void tearDown() throws Exception {
        EntryActivityTest.resetShare();
    }

    @Before
    public void setUp() throws Exception {
        EntryActivityTest.resetShare();
        host = new PageBridge().activity;
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // 10351 is the lowest version ShareToolTest shows being accepted; 10350 gets the
        // not-supported toast.
        weibo.versionCode = 10351;
        shadowOf(host.getPackageManager()).installPackage(weibo);
        ShareBean bean = new ShareBean();
        bean.setContext(host);
        bean.onShareCallback = ok -> heard = ok;
        ShareTool.share(bean);
    }

    /** Weibo's answer arrives as a new intent to the open screen. */
    private WBEntryActivity answer(Intent intent) {
        // The screen is fully set up first, so the answer arrives through onNewIntent as it does
        // when Weibo returns to an open screen.
        ActivityController<WBEntryActivity> c = Robolectric.buildActivity(WBEntryActivity.class).setup();
        return c.newIntent(intent).get();
    }

    @Test
    public void okAnswerTellsTheShareCallback() {
        assertTrue(answer(new Intent().putExtra("errCode", 0)).isFinishing());
        assertEquals(Boolean.TRUE, heard);
    }

    @Test
    public void cancelAndFailFinishSilently() {
        assertTrue(answer(new Intent().putExtra("errCode", 1)).isFinishing());
        // A failure carries an errMsg too, yet still finishes without calling the callback.
        assertTrue(answer(new Intent().putExtra("errCode", 2).putExtra("errMsg", "x")).isFinishing());
        assertNull(heard);
    }

    @Test
    public void authorizeResultGoesToShareTool() {
        // An empty answer; this screen only serves as the host that receives the authorize
        // results.
        WBEntryActivity screen = answer(new Intent());
        // A Weibo share is started before each authorize result, since resetShare leaves ShareTool
        // with no share in progress.
        ShareTool.sinaWbShare("http://a.b/c", "t", "d");
        screen.onActivityResult(SsoHandler.REQUEST_CODE_SSO_AUTH, Activity.RESULT_CANCELED, null);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        ShareTool.sinaWbShare("http://a.b/c", "t", "d");
        // A successful authorize hands over the token and its lifetime in seconds, and the token
        // is saved where AccessTokenKeeper reads it back.
        screen.onActivityResult(SsoHandler.REQUEST_CODE_SSO_AUTH, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "tok").putExtra("expires_in", "3600"));
        assertEquals("tok", AccessTokenKeeper.readAccessToken(host).getToken());
    }
}
