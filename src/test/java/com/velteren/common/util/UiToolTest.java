/*
 * Checks UiTool's view helpers and local broadcasts through LocalLocalReceiverTool: resource
 * lookup by name, clipboard, dp conversion, layout sizes, toasts, a click throttle and a team icon
 * table filled only once. UiTool reads the application context, package name and density from
 * static AcpConfig fields, so these are saved when each test instance is built and restored after
 * each test.
 */
package com.velteren.common.util;

import static org.junit.Assert.*;

import android.content.*;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.velteren.common.config.AcpConfig;
import java.util.ArrayList;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiToolTest {
    final Context ac = AcpConfig.S_applicationContext;
    final String pkg = AcpConfig.S_applicationPackageName;
    final int dpi = AcpConfig.S_scrDensity;
    Context c = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AcpConfig.S_applicationContext = ac;
        AcpConfig.S_applicationPackageName = pkg;
        AcpConfig.S_scrDensity = dpi;
    }

    @Test
    public void resourceIdsByName() {
        assertEquals(0x7f030010, UiTool.getResId(c, "layout", "control_touming"));
        assertEquals(0, UiTool.getResId(c, "layout", "no_such_layout"));
        // Without a stored context the overload without a context answers 0; once both the context
        // and the package name are set, the same lookup resolves.
        AcpConfig.S_applicationContext = null;
        assertEquals(0, UiTool.getResId("style", "control_custom_dialog"));
        AcpConfig.S_applicationContext = c;
        AcpConfig.S_applicationPackageName = c.getPackageName();
        assertEquals(0x7f08000c, UiTool.getResId("style", "control_custom_dialog"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void clipboardSizesAndToasts() {
        UiTool.copyToClipboard(c, "http://m.portal.example/a");
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.portal.example/a", cm.getPrimaryClip().getItemAt(0).getText());
        // At density 240 the scale is 1.5: 5 dp is 7.5 and comes back as 7, so the fraction is
        // dropped; the context overload uses the hdpi display, 10 × 1.5 = 15.
        AcpConfig.S_scrDensity = 240;
        assertEquals(7, UiTool.dpToPx(5));
        assertEquals(15, UiTool.dpToPx(c, 10));
        View v = new View(c);
        v.setLayoutParams(new LayoutParams(1, 2));
        UiTool.setViewHeight(v, 30);
        UiTool.setViewWidth(v, 40);
        assertEquals(30, v.getLayoutParams().height);
        assertEquals(40, v.getLayoutParams().width);
        // The three-argument form sets width first, then height.
        UiTool.setViewWidth(v, 5, 6);
        assertEquals(5, v.getLayoutParams().width);
        assertEquals(6, v.getLayoutParams().height);
        // An empty text and a null context both show no toast.
        UiTool.DisplayToast(c, "");
        UiTool.DisplayToast(null, "x");
        assertEquals(0, ShadowToast.shownToastCount());
        UiTool.DisplayToast(c, "保存成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fastClick() throws Exception {
        UiTool.isFastClick(0); // sets the reference time
        Thread.sleep(20);
        // About 20 ms after the reference, so this is within an interval of 60000 ms and counts as
        // fast, but it is beyond an interval of 10 ms.
        assertTrue(UiTool.isFastClick(60000));
        assertFalse(UiTool.isFastClick(10));
    }

    @Test
    public void teamIconsFilledOnce() {
        UiTool.initWorldCupTeamLog(c);
        assertEquals(Integer.valueOf(999003), UiTool.WorldCupTeamImg.get("拜仁"));
        assertEquals(UiTool.WorldCupTeamImg.get("哥斯达黎加"), UiTool.WorldCupTeamImg.get("哥斯达"));
        UiTool.WorldCupTeamImg.put("巴西", 1);
        // A second call keeps the changed entry, so the table is filled only once.
        UiTool.initWorldCupTeamLog(c);
        assertEquals(Integer.valueOf(1), UiTool.WorldCupTeamImg.get("巴西"));
        // WorldCupTeamImg is static and outlives this test, so the entry is set back to 709 for
        // other tests.
        UiTool.WorldCupTeamImg.put("巴西", 709);
    }

    @Test
    public void localBroadcasts() {
        final List<Intent> got = new ArrayList<>();
        LocalLocalReceiverTool tool = new LocalLocalReceiverTool();
        // One receiver is registered for two actions.
        tool.registerReceiver(c, new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, "intent_loginsecced", "intent_subinfosecced");
        LocalLocalReceiverTool.notifyegisMsg(c, "intent_loginsecced");
        LocalLocalReceiverTool.notifyegisMsg(c, "intent_subinfosecced", "ok", true);
        LocalLocalReceiverTool.notifyegisMsg(c, "intent_loginsecced", "v", "s");
        LocalLocalReceiverTool.notifyegisMsg(c, new Intent("intent_subinfosecced"));
        // An action that was not registered is not delivered, so four intents arrive.
        LocalLocalReceiverTool.notifyegisMsg(c, "intent_other");
        // Runs the queued main-looper work so that posted deliveries reach the receiver before the
        // count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(4, got.size());
        assertEquals("intent_loginsecced", got.get(0).getAction());
        assertTrue(got.get(1).getBooleanExtra("ok", false));
        assertEquals("s", got.get(2).getSerializableExtra("v"));
        assertEquals("intent_subinfosecced", got.get(3).getAction());
        tool.unRegisterReceiver();
        // After unRegisterReceiver a send reaches nothing and the count stays 4.
        LocalLocalReceiverTool.notifyegisMsg(c, "intent_loginsecced");
        ShadowLooper.idleMainLooper();
        assertEquals(4, got.size());
    }
}
