/*
 * Holds the parameters of one request for NetHttpCon: the context, URL, optional XML parser,
 * result Handler and the what value it receives. The only constructor makes a GET request.
 * setChanneltype switches to another type using the NetHttpClient constants, and netType is filled
 * in later by the connection code.
 */
package com.velteren.common.util.http;

import android.content.Context;
import android.os.Handler;

import com.velteren.common.util.xml.BaseHandler;

import java.util.Map;

/**
 * NetHttpCon的请求参数
 * channeltype: 1 GET, 2 POST(postParams为表单), 3 图片
 */
public class NetHttpParam {
	private Context context;
	private String url;
	/** XML解析器，为null时返回原文 */
	public BaseHandler beanHandler;
	/** POST表单参数 */
	public Map<String, String> postParams;
	/** 接收结果的Handler */
	private Handler netHandler;
	/** 成功时发给netHandler的what */
	private int result;
	private int channeltype;
	/** 网络类型，由NetHttpCon设置 */
	private int netType;

	/**
	 * GET请求
	 */
	public NetHttpParam(Context context, String url, BaseHandler beanHandler, Handler netHandler, int result) {
		this.context = context;
		this.url = url;
		this.beanHandler = beanHandler;
		this.netHandler = netHandler;
		this.result = result;
		// Any other request type has to be set through setChanneltype after construction;
		// postParams and beanHandler are public and are assigned directly.
		this.channeltype = NetHttpClient.TYPE_GET;
	}

	public Context getContext() {
		return context;
	}

	public String getUrl() {
		return url;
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
	 * NetHttpClient.TYPE_GET / TYPE_POST / TYPE_IMG
	 */
	public void setChanneltype(int channeltype) {
		this.channeltype = channeltype;
	}

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}
}
