/*
 * Extension info parsed from XML: the single-value fields for one record are set through the
 * setters, and list holds one key-value map per block. Its own url field hides BaseBean.url, so
 * code that holds this object as a BaseBean reads the request URL, while code that holds it as an
 * ExtendInfoBean reads the XML value.
 */
package com.velteren.common.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 扩展信息：ExtendInfoParser填单条信息的各项，ExtendListParser把每个redact块作为一个键值表加到list中。
 */
public class ExtendInfoBean extends BaseBean {
	public String isShow;
	/**
	 * XML中的url元素。与BaseBean.url（NetHttp回调前写入的请求url）分开保存。
	 */
	public String url;
	public String btn2Txt;
	public String btn3Txt;
	public String btn4Txt;
	public String title;
	public String requestUrl;
	/** 活动信息（hdInfo或chargeNote） */
	public String hdInfo;
	/** 升级推送标题（txtOne） */
	public String updatePushTitle;
	/** 升级推送内容（txtTwo） */
	public String updatePushContent;
	public String bjdcNote;
	public String jclqNote;
	public String jczqNote;
	public String lzcNote;
	public String note;
	public String link;
	public String gameSelect;

	/** 列表项（gameId、note、link、gameSelect、title、url） */
	public List<HashMap<String, String>> list;

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	/**
	 * Writes only this class's url field; BaseBean.url is left untouched.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setBtn2Txt(String btn2Txt) {
		this.btn2Txt = btn2Txt;
	}

	public void setBtn3Txt(String btn3Txt) {
		this.btn3Txt = btn3Txt;
	}

	public void setBtn4Txt(String btn4Txt) {
		this.btn4Txt = btn4Txt;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public void setHdInfo(String hdInfo) {
		this.hdInfo = hdInfo;
	}

	public void setUpdatePushTitle(String updatePushTitle) {
		this.updatePushTitle = updatePushTitle;
	}

	public void setUpdatePushContent(String updatePushContent) {
		this.updatePushContent = updatePushContent;
	}

	public void setBjdcNote(String bjdcNote) {
		this.bjdcNote = bjdcNote;
	}

	public void setJclqNote(String jclqNote) {
		this.jclqNote = jclqNote;
	}

	public void setJczqNote(String jczqNote) {
		this.jczqNote = jczqNote;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setGameSelect(String gameSelect) {
		this.gameSelect = gameSelect;
	}

	/** 新建空列表 */
	public void createList() {
		// Must be called before addList; otherwise list is null and addList throws a
		// NullPointerException. Calling it again discards the items already added.
		list = new ArrayList<HashMap<String, String>>();
	}

	/** 加一项到列表 */
	public void addList(HashMap<String, String> map) {
		// Maps are stored as given, in call order.
		list.add(map);
	}
}
