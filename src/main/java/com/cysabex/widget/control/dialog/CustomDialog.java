/*
 * Builds a modal dialog whose content is inflated from layouts looked up by name through
 * UiTool.getResId. One bind method installs either a share panel or a plain message panel, and the
 * button setters then wire buttons inside that inflated view. A bind method must run before
 * setLeftButton, setRightButton or setConfirmClickLis, because those search the view field that
 * only the bind methods assign. Displaydialog chains the steps for a one-button notice: construct,
 * bind the message layout, show, then attach a dismissing left button.
 */
package com.cysabex.widget.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.UiTool;

/**
 * 通用对话框（一个相关操作，一个取消/关闭）
 */
public class CustomDialog extends Dialog
{
    /**
     * Kept for LayoutInflater.from in both bind methods.
     */
    private Context	context;
    /**
     * Inflated content; null until bindShareLayout or bindNoTitleLayout runs, and replaced by each
     * later bind call.
     */
    private View	view;
    /**
     * Assigned only by setRightButton, so it stays null before that call.
     */
    public TextView btnright;
    public EditText yzpwd;

    public CustomDialog(Context context, boolean cancelable, OnCancelListener listener)
    {
        super(context, cancelable, listener);
        this.context = context;
    }

    public CustomDialog(Context context, int themeResId)
    {
        super(context, themeResId);
        this.context = context;
    }

    public CustomDialog(Context context)
    {
        // Looks up the control_custom_dialog style by name and blocks both back-key and
        // outside-touch cancelling, so closing has to come from code such as a button handler.
        super(context, UiTool.getResId("style", "control_custom_dialog"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.context = context;
    }

    public CustomDialog(Context context, String themeType)
    {
        // Same as the one-argument constructor, but with the control_custom_dialog2 style.
        super(context, UiTool.getResId("style", "control_custom_dialog2"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.context = context;
    }

    /**
     * 取消/关闭
     * 
     * @param strLeft
     * @param lis
     */
    public void setLeftButton(String strLeft, View.OnClickListener lis)
    {
        // Throws NullPointerException if no bind method has run yet, because view is still null.
        view.findViewById(UiTool.getResId("id", "diaBtnLeft")).setOnClickListener(lis);
        ((TextView) view.findViewById(UiTool.getResId("id", "diaBtnLeft"))).setText(strLeft);
    }

    /**
     * 确定/提交
     * 
     * @param strRight
     * @param lis
     */
    public void setRightButton(String strRight, View.OnClickListener lis)
    {
        // Also stores the button in btnright so callers can reach it after this call.
        btnright = (TextView) view.findViewById(UiTool.getResId("id", "dialogBtn"));
        btnright.setVisibility(View.VISIBLE);
        btnright.setText(strRight);
        btnright.setOnClickListener(lis);
    }

    /**
     * 分享布局
     */
    public void bindShareLayout(View.OnClickListener onClickListener)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(UiTool.getResId("layout", "control_customdialog_share"), null);
        // The cancel entry closes the dialog itself, independent of the listener passed in.
        view.findViewById(UiTool.getResId("id", "tv_cancel")).setOnClickListener(new View.OnClickListener()
        {// 取消
            @Override
            public void onClick(View arg0)
            {
                dismiss();
            }
        });
        // Stretches the panel to fill its RelativeLayout parent before the view is attached.
        view.findViewById(UiTool.getResId("id", "layout_share")).setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Adds the view to the window's existing content rather than replacing it, unlike
        // bindNoTitleLayout, which calls setContentView.
        addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // All six share entries get the same listener, so it has to tell them apart, for example
        // by the clicked view's id.
        view.findViewById(UiTool.getResId("id", "layout_share_wxhy")).setOnClickListener(onClickListener);
        view.findViewById(UiTool.getResId("id", "layout_share_pyq")).setOnClickListener(onClickListener);
        view.findViewById(UiTool.getResId("id", "layout_share_sinawb")).setOnClickListener(onClickListener);
        view.findViewById(UiTool.getResId("id", "layout_share_qq")).setOnClickListener(onClickListener);
        view.findViewById(UiTool.getResId("id", "layout_share_qzone")).setOnClickListener(onClickListener);
        view.findViewById(UiTool.getResId("id", "layout_share_copy")).setOnClickListener(onClickListener);
    }

    public static void Displaydialog(Context context, String message)
    {
        // Any exception while building or showing the dialog is swallowed, so a failure shows
        // nothing and the caller is not told.
        try
        {
            final CustomDialog mDialog = new CustomDialog(context);
            mDialog.bindNoTitleLayout(message);
            // setLeftButton can run after show() because it only needs view, which
            // bindNoTitleLayout has already set.
            mDialog.show();
            mDialog.setLeftButton("确   定", new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    mDialog.dismiss();
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 无标题布局
     */
    public void bindNoTitleLayout(String strMsg)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(UiTool.getResId("layout", "control_customdialog3"), null);
        TextView dialogMsg = (TextView) view.findViewById(UiTool.getResId("id", "dialogMsg"));
        dialogMsg.setText(strMsg);
        // Fixes the panel at 90% of AcpConfig.S_scrWidth, truncated to int: a 1080-pixel-wide
        // screen gives 972, and a 1081-pixel one also gives 972.
        view.findViewById(UiTool.getResId("id", "layoutDialog")).setLayoutParams(
                new LinearLayout.LayoutParams((int) (AcpConfig.S_scrWidth * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT));
        getWindow().setGravity(Gravity.CENTER);
        // The window fills the screen while the gravity centres its content, so the visible panel
        // width comes from the line above.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        getWindow().setContentView(view);

    }

    public void setConfirmClickLis(View.OnClickListener onClickListener)
    {
        // Targets the same dialogBtn as setRightButton, but sets no text and does not make the
        // button visible.
        TextView confirm = (TextView) view.findViewById(UiTool.getResId("id", "dialogBtn"));
        confirm.setOnClickListener(onClickListener);
    }
};
