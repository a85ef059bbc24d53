/*
 * Describes one request that NetHttp reads: the URL, optional body, XML parser, the Handler that
 * gets the result, and the what value to send. Three constructors pick the type: the base one
 * makes a GET, the one with postCon makes a form POST, and the one without a parser makes an image
 * GET. TYPE_JSON_POST is reached only through setChanneltype. netType is filled in by NetHttp.
 */
package com.velteren.common.util.net;

import android.content.Context;
import android.os.Handler;

import com.velteren.common.util.xml.BaseHandler;

/**
 * 一次网络请求的参数，由NetHttp读取
 * channeltype: 1 GET, 2 表单POST, 3 图片GET, 4 JSON POST（带token头）
 */
public class NetParam {
    /** GET方式 */
    public static final int TYPE_GET = 1;
    /** 表单POST方式 */
    public static final int TYPE_POST = 2;
    /** 图片方式 */
    public static final int TYPE_IMG = 3;
    /** JSON POST方式（jcobToken、deviceUuid请求头） */
    public static final int TYPE_JSON_POST = 4;

    private Context context;
    private String url;
    /** POST请求体 */
    private String postCon;
    /** XML解析器，为null时返回原文 */
    private BaseHandler beanHandler;
    /** 接收结果的Handler */
    private Handler netHandler;
    /** 成功时发给netHandler的what */
    private int result;
    private int channeltype;
    /** 网络类型，由NetHttp设置 */
    private int netType;

    /**
     * GET请求
     */
    public NetParam(Context context, String url, BaseHandler beanHandler, Handler netHandler, int result) {
        this.context = context;
        this.url = url;
        this.beanHandler = beanHandler;
        this.netHandler = netHandler;
        this.result = result;
        this.channeltype = TYPE_GET;
    }

    /**
     * 表单POST请求
     */
    public NetParam(Context context, String url, String postCon, BaseHandler beanHandler, Handler netHandler, int result) {
        // Chaining to the GET constructor sets the shared fields; the lines after it then override
        // channeltype, so their order matters.
        this(context, url, beanHandler, netHandler, result);
        this.postCon = postCon;
        this.channeltype = TYPE_POST;
    }

    /**
     * 图片请求，结果的obj为Bitmap
     */
    public NetParam(Context context, String url, Handler netHandler, int result) {
        // Chains with a null parser to the five-argument GET constructor, then marks the request
        // as an image request.
        this(context, url, null, netHandler, result);
        this.channeltype = TYPE_IMG;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public String getPostCon() {
        return postCon;
    }

    public BaseHandler getBeanHandler() {
        return beanHandler;
    }

    public Handler getNetHandler() {
        return netHandler;
    }

    public int getResult() {
        return result;
    }

    public int getChanneltype() {
        return channeltype;
    }

    /**
     * 改变请求方式，如表单POST的参数改为TYPE_JSON_POST发送JSON
     */
    public void setChanneltype(int channeltype) {
        // Changing the type keeps postCon, so a request built as a form POST can send the same
        // body as JSON, as FindTool does with "{}".
        this.channeltype = channeltype;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }
}
