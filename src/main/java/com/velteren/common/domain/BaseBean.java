/*
 * Base type for network results. The XML parsers fill respCode and respMesg through BaseHandler;
 * JSON replies keep the raw text in respMesg and the parsed "ro" object in ro; image requests
 * carry their Bitmap in obj. Subclasses add the fields of each reply.
 */
package com.velteren.common.domain;

/**
 * 网络返回的基类：XML返回由BaseHandler填respCode、respMesg；
 * JSON返回时respMesg为返回的原文，ro为其中的"ro"对象；图片请求时obj为Bitmap。
 */
public class BaseBean {
	/** XML中响应码的元素名 */
	public static final String RESPCODE = "respCode";
	/** XML中响应信息的元素名 */
	public static final String RESPMESG = "respMesg";

	/** JSON返回中的ro对象 */
	public Ro ro;
	/** 响应码 */
	public String respCode;
	/** 响应信息（JSON请求时为返回的原文） */
	public String respMesg;
	/** 请求的url（NetHttp回调前设置） */
	public String url;
	/** 其他返回对象，如图片请求的Bitmap */
	private Object obj;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespMesg() {
		return respMesg;
	}

	public void setRespMesg(String respMesg) {
		this.respMesg = respMesg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
