/*
 * Process-wide mutable share settings in static fields: whether sharing is allowed, whether it
 * succeeded, the chosen type and the record endpoint path.
 */
package com.cysabex.widget.control.share;

/**
 * 各类控件的专用配置
 */
public class ControlConfig
{

    public static boolean S_shareFlag = true;// 默认值可以分享
    public static boolean S_isShareSuccess = false;// 是否分享成功
    public static int S_shareType = -1;// 默认值没有分享
    public static String S_shareRecordUrl = "/activity/activityNotify.do";// 分享记录接口
}
