/*
 * Covers CustomDialog: the static message dialog, which only its own button can close, a dialog
 * with a right-hand confirm button, and the share-panel layout whose channel taps go to one
 * listener. Resource ids are looked up by name through UiTool.getResId. setUp therefore sets the
 * application context and package name in AcpConfig, and tearDown puts back the values captured
 * when the test object was built.
 */
package com.cysabex.widget.control.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.UiTool;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** The message dialog, its confirm button and the share panel layout. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
    /**
     * These are captured when the instance is built, before setUp changes them, so tearDown
     * restores the process-wide values.
     */
    Context app = AcpConfig.S_applicationContext;
    String pkg = AcpConfig.S_applicationPackageName;
    Activity act;
    View heard;

    @Before public void setUp() {
        AcpConfig.S_applicationContext = RuntimeEnvironment.getApplication(); // as the app's start sets them
        AcpConfig.S_applicationPackageName = AcpConfig.S_applicationContext.getPackageName();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After public void tearDown() { AcpConfig.S_applicationContext = app; AcpConfig.S_applicationPackageName = pkg; }

    /**
     * Looks up a view id by its resource name.
     */
    static int id(String n) { return UiTool.getResId("id", n); }

    @Test public void displayDialogShowsTextAndCloses() {
        CustomDialog.Displaydialog(act, "分享成功!");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("分享成功!", ((TextView) d.findViewById(id("dialogMsg"))).getText());
        // A message-only dialog hides the confirm button and keeps only the left button.
        assertEquals(View.GONE, d.findViewById(id("dialogBtn")).getVisibility());
        d.onBackPressed(); // modal: only its button closes it
        assertTrue(d.isShowing());
        TextView ok = d.findViewById(id("diaBtnLeft"));
        // The label really has three spaces between its two characters.
        assertEquals("确   定", ok.getText());
        ok.performClick();
        assertFalse(d.isShowing());
    }

    @Test public void confirmButtonAndSharePanel() {
        CustomDialog d = new CustomDialog(act);
        d.bindNoTitleLayout("提交吗?");
        // The click listener receives the clicked view, so heard holds the button that was tapped.
        d.setRightButton("提交", v -> heard = v);
        d.show();
        TextView confirm = d.findViewById(id("dialogBtn"));
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals("提交", confirm.getText());
        confirm.performClick();
        assertSame(confirm, heard);

        CustomDialog s = new CustomDialog(act, "2");
        // Every channel in the share layout reports to this one listener with its own view, so the
        // view's id tells which channel was chosen.
        s.bindShareLayout(v -> heard = v);
        s.show();
        s.findViewById(id("layout_share_qzone")).performClick();
        assertEquals(id("layout_share_qzone"), heard.getId());
        // Cancel dismisses the panel without the listener being needed.
        s.findViewById(id("tv_cancel")).performClick();
        assertFalse(s.isShowing());
    }
}
