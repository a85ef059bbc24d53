/*
 * Drives UserTool's stored credentials, login checks, backend refresh, head photo and form
 * validation against a BackendStub and the Robolectric application context. setUp points
 * AcpConfig.S_serverURL at the stub, installs a fresh FindPluginParamBean and clears
 * AppData.userData. tearDown puts back the values the fields captured and clears the refresh flag.
 * UserTool reads these static globals, so each test must set the token and user data before
 * calling it.
 */
package com.velteren.member.util;

import static com.velteren.common.util.ExpandAndStatisticsTest.await;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydatix.yingqiu.plugins.FindPluginParamBean;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.ui.BaseUI;
import com.velteren.member.domain.LoginBean;
import com.velteren.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UserTool's stored credentials, login state, refresh from the backend, head photo and validation. */
@RunWith(RobolectricTestRunner.class)
public class UserToolTest {
    private final BackendStub b = new BackendStub();
    /**
     * These capture the global values when JUnit builds the instance, before setUp replaces them,
     * so tearDown can restore them.
     */
    private final String server = AcpConfig.S_serverURL;
    private final FindPluginParamBean fpp = AcpConfig.S_fppBean;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        b.start();
        AcpConfig.S_serverURL = b.getUrl();
        AcpConfig.S_fppBean = new FindPluginParamBean();
        AppData.userData = null;
    }

    @After
    public void tearDown() {
        b.stop();
        AcpConfig.S_serverURL = server;
        AcpConfig.S_fppBean = fpp;
        AppData.userData = null;
        AcpConfig.S_isReflushMoney = false;
    }

    /**
     * Builds a user carrying only a session id, which is enough for the login checks below.
     */
    private static LoginBean user(String sid) {
        LoginBean u = new LoginBean();
        u.setSessionId(sid);
        return u;
    }

    @Test
    public void sessionRefreshAndHeadPhoto() throws Exception {
        UserTool.setUserName(ctx, "zhang01");
        UserTool.setUserPwd(ctx, "abc123");
        UserTool.setThirdLoginId(ctx, "微信-openid");
        UserTool.setThirdLoginType(ctx, "wx");
        assertEquals("zhang01", UserTool.getUserName(ctx));
        assertEquals("abc123", UserTool.getUserPwd(ctx));
        assertEquals("微信-openid", UserTool.getThirdLoginId(ctx));
        assertEquals("wx", UserTool.getThirdLoginType(ctx));

        // The member is registered with session "s-1001" and token "tk", the same pair set on
        // S_fppBean and userData next.
        b.addMember("zhang01", "张三", "110101199001011234", "13800138000", "s-1001", "tk");
        AcpConfig.S_fppBean.token = "tk";
        AppData.userData = user("s-1001");
        // With only a session id and token, the user counts as logged in. isAuthen is false until
        // the refresh below fills the user data from the backend.
        assertTrue(UserTool.isLogin() && !UserTool.isAuthen());
        AcpConfig.S_isReflushMoney = true;
        boolean[] called = {false};
        // The refresh flag is cleared synchronously, as the next assertion checks before any
        // reply. The request carries the session id as sid.
        UserTool.reFlushUserInfo(ctx, () -> called[0] = true);
        assertFalse(AcpConfig.S_isReflushMoney);
        assertEquals("s-1001", b.waitForRequest("/member/account.do", 5000).param("sid"));
        assertNotNull(await(() -> called[0] ? true : null));
        assertEquals("张三", AppData.userData.getName());
        assertEquals("13800138000", AppData.userData.getMobile());
        assertEquals("zhang01", AppData.userData.getAccount());
        // After the refresh, isUserSelf accepts 1001 but not 1002.
        assertTrue(UserTool.isAuthen() && UserTool.isUserSelf(1001) && !UserTool.isUserSelf(1002));

        // getUserHeadBitmap needs a real screen. The 160 by 160 layout params give the ImageView a
        // size.
        BaseUI screen = Robolectric.buildActivity(BaseUI.class).setup().get();
        ImageView head = new ImageView(screen);
        head.setLayoutParams(new ViewGroup.LayoutParams(160, 160));
        // Pointing photoPath at the stub makes the image fetch observable.
        AppData.userData.photoPath = b.getUrl() + "/img/head.png";
        UserTool.getUserHeadBitmap(screen, head);
        assertNotNull(await(() -> head.getDrawable() instanceof BitmapDrawable ? head.getDrawable() : null));
        // A wait of 0 is enough here, because the drawable being set shows the fetch already
        // happened.
        assertNotNull(b.waitForRequest("/img/head.png", 0));
    }

    @Test
    public void storageAndLoginRules() throws Exception {
        // Password and third id are kept as Base64; text that isn't Base64 is read back as it is.
        UserTool.setUserPwd(ctx, "abc123");
        UserTool.setThirdLoginId(ctx, "id9");
        // Standard Base64 of "abc123" is "YWJjMTIz", and of "id9" is "aWQ5".
        assertEquals("YWJjMTIz", ctx.getSharedPreferences("ACP_UserTrack", 0).getString("userpwd", null));
        assertEquals("aWQ5", ctx.getSharedPreferences("ACP_UserTrack", 0).getString("third_login_id", null));
        // " plain! " is not Base64 because of the space and the '!'. It is read back trimmed to
        // "plain!".
        ctx.getSharedPreferences("ACP_UserTrack", 0).edit().putString("userpwd", " plain! ").commit();
        assertEquals("plain!", UserTool.getUserPwd(ctx));

        // Logged in needs the H5 token and a session id.
        AppData.userData = user("s-1001");
        AppData.userData.setMigrate("1");
        // Without the H5 token, isLogin, isMigrate (even with migrate "1") and isUserSelf are all
        // false. Setting the token turns all three true.
        assertFalse(UserTool.isLogin() || UserTool.isMigrate() || UserTool.isUserSelf(1001));
        AcpConfig.S_fppBean.token = "tk";
        assertTrue(UserTool.isLogin() && UserTool.isMigrate() && UserTool.isUserSelf(1001));
        // A blank session id counts as not logged in.
        AppData.userData = user(" ");
        assertFalse(UserTool.isLogin());

        // Not logged in: no request, the refresh flag is still cleared.
        AcpConfig.S_isReflushMoney = true;
        // The callback fails the test if it is ever run. The 500 ms wait below must see no account
        // request.
        UserTool.reFlushUserInfo(ctx, () -> fail("called back"));
        assertFalse(AcpConfig.S_isReflushMoney);
        assertNull(b.waitForRequest("/member/account.do", 500));
    }

    /**
     * A null message means success: code "0000" and a null respMesg. Otherwise the code is "9999"
     * with that message.
     */
    private static void check(BaseBean r, String mesg) {
        assertEquals(mesg == null ? "0000" : "9999", r.respCode);
        assertEquals(mesg, r.respMesg);
    }

    @Test
    public void validation() {
        // An empty number gets the length message. The 10-digit "2380013800" gets the wrong-number
        // message instead.
        check(UserTool.validateMobile(""), "请输入11位手机号");
        check(UserTool.validateMobile("2380013800"), "请输入正确手机号");
        // validateMobile accepts "12345678901", which validateMobileForm rejects.
        // validateMobileForm also rejects the 154 prefix and accepts 159 and 170.
        check(UserTool.validateMobile("12345678901"), null);
        check(UserTool.validateMobileForm(" "), "请输入11位手机号");
        check(UserTool.validateMobileForm("12345678901"), "请输入正确手机号");
        check(UserTool.validateMobileForm("15412345678"), "请输入正确手机号");
        // A 10-digit number in the form check gets the wrong-number message, not the length one.
        check(UserTool.validateMobileForm("1591234567"), "请输入正确手机号");
        check(UserTool.validateMobileForm("15912345678"), null);
        check(UserTool.validateMobileForm("17012345678"), null);

        check(UserTool.validateAccount(null), "请输入4-14位用户名");
        check(UserTool.validateAccount("abc"), "请输入4-14位用户名");
        // Two Chinese characters pass the 4-14 check while eight fail. This fits each Chinese
        // character counting as two (4 and 16).
        check(UserTool.validateAccount("张三"), null);
        check(UserTool.validateAccount("一二三四五六七八"), "请输入4-14位用户名");
        check(UserTool.validateAccount("ab cd"), "用户名中不能包含空格");
        check(UserTool.validateAccount("ab-cd"), "用户名中只能输入数字，字母与汉字");
        // An underscore passes, although the message names only digits, letters and Chinese
        // characters.
        check(UserTool.validateAccount("张_a1"), null);

        check(UserTool.validatePwd("abc12"), "请输入6-15位密码");
        check(UserTool.validatePwd("abc12!"), "密码只能输入字母和数字");
        // validatePwd accepts a repeated password like "111111". validateRegPwd rejects repeats
        // such as "aaaaaa".
        check(UserTool.validatePwd("111111"), null);
        check(UserTool.validateRegPwd(""), "请输入6-15位密码");
        check(UserTool.validateRegPwd("1234567890123456"), "请输入6-15位密码");
        check(UserTool.validateRegPwd("abc 123"), "密码只能输入字母和数字");
        check(UserTool.validateRegPwd("aaaaaa"), "密码不能为重复的数字或字母");
        // Runs are rejected in both directions: ascending digits "345678" and descending letters
        // "FEDCBA". "abcdeg" passes because the last step breaks the run.
        check(UserTool.validateRegPwd("345678"), "密码不能为连续的数字或字母");
        check(UserTool.validateRegPwd("FEDCBA"), "密码不能为连续的数字或字母");
        check(UserTool.validateRegPwd("abcdeg"), null);
        check(UserTool.validateRegPwd("abc123"), null);

        check(UserTool.validateName("张"), "姓名为2-20个汉字");
        check(UserTool.validateName("张三a"), "姓名含非法字符");
        check(UserTool.validateName("欧阳三"), null);

        check(UserTool.validateCertNo("1101011990"), "身份证为15或18位");
        check(UserTool.validateCertNo("11010119900101123-"), "身份证只能为数字和字母");
        // An 18-character number may end only in X, not another letter. An X in a 17-character
        // number still fails on length.
        check(UserTool.validateCertNo("11010119900101123a"), "身份证号错误");
        check(UserTool.validateCertNo("1101011990010112X"), "身份证为15或18位");
        check(UserTool.validateCertNo("11010119900101123X"), null);
        check(UserTool.validateCertNo("110101900101123"), null);
    }
}
