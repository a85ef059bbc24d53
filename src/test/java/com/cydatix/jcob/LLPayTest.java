/*
 * Drives LLPay's pay action through PageBridge under Robolectric, with MobileSecurePayer's answer
 * set per test, and checks both the Cordova status and the code and msg the page receives. The
 * answer is reset before and after each test, so a set answer does not leak into other tests.
 */
package com.cydatix.jcob;

import static org.junit.Assert.assertEquals;

import android.os.Handler;

import com.cydatix.yingqiu.PageBridge;

import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LLPay pay through the page bridge. */
@RunWith(RobolectricTestRunner.class)
public class LLPayTest {
    private PageBridge page;

    @Before
    public void start() {
        MobileSecurePayer.resetAnswer();
        page = new PageBridge();
    }

    @After
    public void reset() {
        MobileSecurePayer.resetAnswer();
    }

    /**
     * Compares the status by ordinal because the result exposes it as an int, and joins code and
     * msg so one assertion shows both.
     */
    private static void check(PluginResult r, Status status, String code, String msg) throws Exception {
        assertEquals(status.ordinal(), r.getStatus());
        JSONObject o = new JSONObject(r.getMessage());
        assertEquals(code + " " + msg, o.getString("code") + " " + o.getString("msg"));
    }

    @Test
    public void unpaidAnswerIsPageError() throws Exception {
        // With no answer set, the payer gives its unpaid code, which reaches the page as ERROR.
        check(page.call("LLPay", "pay", "[\"{'money_order':'1.00'}\"]"), Status.ERROR,
                MobileSecurePayer.RET_CODE_UNPAID, MobileSecurePayer.RET_MSG_UNPAID);
    }

    @Test
    public void paidAndInProcessAreSuccess() throws Exception {
        // Both "0000" and "2008" reach the page as OK.
        MobileSecurePayer.setAnswer("0000", "交易成功");
        check(page.call("LLPay", "pay", "[\"{}\"]"), Status.OK, "0000", "交易成功");
        MobileSecurePayer.setAnswer("2008", "处理中");
        check(page.call("LLPay", "pay", "[\"{}\"]"), Status.OK, "2008", "处理中");
    }

    @Test
    public void notJsonAnswerAndMissingArgsAreErrors() throws Exception {
        // The payer's answer is handed to LLPay's handler; here it is text that is not JSON.
        page.appView.getPluginManager().exec("LLPay", "pay", "LLPay-x", "[\"{}\"]");
        java.lang.reflect.Field f = LLPay.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        Handler h = (Handler) f.get(page.appView.getPluginManager().getPlugin("LLPay"));
        // Drops any queued what 1 message, so only the non-JSON text below is handled.
        h.removeMessages(1);
        h.obtainMessage(1, "<html>busy</html>").sendToTarget();
        // The page gets ERROR with empty code and msg.
        check(page.result("LLPay-x"), Status.ERROR, "", "");

        // An empty argument array makes the plugin report JSON_EXCEPTION.
        assertEquals(Status.JSON_EXCEPTION.ordinal(), page.call("LLPay", "pay", "[]").getStatus());
    }
}
