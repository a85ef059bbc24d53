/*
 * Checks AndroidWXEntryActivity, the screen that takes a WeChat share answer. First, setUp leaves
 * a share pending, with a callback that records its result in heard. An OK answer calls that
 * callback with true and closes the screen. Every other error code only closes the screen. The
 * ShareTool statics are cleared before and after each test, because a pending share lives in
 * static fields.
 */
package com.cydatix.yingqiu.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.cydatix.yingqiu.PageBridge;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cysabex.widget.control.share.ControlConfig;
import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** The WeChat share answer screen. */
@RunWith(RobolectricTestRunner.class)
public class AndroidWXEntryActivityTest {
    /**
     * Stays null unless the share callback runs, so null means no callback was called.
     */
    private Boolean heard;

    @After
    public void tearDown() throws Exception {
        EntryActivityTest.resetShare();
    }

    @Before
    public void setUp() throws Exception {
        EntryActivityTest.resetShare();
        ShareBean bean = new ShareBean();
        // ShareTool.share records the bean and its callback; onResp on the screen later reports to
        // that callback.
        bean.setContext(new PageBridge().activity);
        bean.onShareCallback = ok -> heard = ok;
        ShareTool.share(bean);
    }

    @Test
    public void okAnswerTellsTheShareCallback() throws Exception {
        // With the signed WeChat package present, starting the screen registers the app with
        // WeChat, and that registration is sent as the broadcast searched for below.
        EntryActivityTest.installWeChat();
        AndroidWXEntryActivity screen = Robolectric.buildActivity(AndroidWXEntryActivity.class).setup().get();
        boolean registered = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            registered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction());
        }
        assertTrue(registered);
        // A new Resp carries errCode 0, the OK answer.
        screen.onResp(new SendMessageToWX.Resp());
        assertEquals(Boolean.TRUE, heard);
        assertFalse(ControlConfig.S_isShareSuccess);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void everyOtherAnswerFinishesSilently() {
        // A new screen for every code, because each answer finishes the screen that received it.
        for (int code : new int[] {-3, -4, -2, -5, -1}) {
            AndroidWXEntryActivity screen = Robolectric.buildActivity(AndroidWXEntryActivity.class).setup().get();
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = code;
            screen.onResp(resp);
            assertTrue(screen.isFinishing());
        }
        assertNull(heard);
    }
}
