/*
 * A SAX handler that fills an AdImgListBean from the ad image XML. Each bill element starts a new
 * AdImgBean; the child elements inside it set its fields from the collected text, and the closing
 * bill appends it to the list. The inherited builder buffer collects element text, and both
 * callbacks clear it, so each value holds only its own element's text.
 */
package com.velteren.common.domain;

import com.velteren.common.util.xml.BaseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析广告图接口(/push/billUrl.do)的XML返回，结果为AdImgListBean。读取的XML：
 * <pre>
 * &lt;response&gt;
 *   &lt;respCode&gt;0000&lt;/respCode&gt;
 *   &lt;respMesg&gt;...&lt;/respMesg&gt;
 *   &lt;bill&gt;                       每张广告图一个bill块，按顺序加到列表
 *     &lt;billId&gt;1&lt;/billId&gt;
 *     &lt;pigUrl&gt;图片地址&lt;/pigUrl&gt;
 *     &lt;actionUrl&gt;跳转地址&lt;/actionUrl&gt;
 *     &lt;title&gt;...&lt;/title&gt;
 *     &lt;content&gt;...&lt;/content&gt;
 *     &lt;pigSize&gt;720x1280&lt;/pigSize&gt;
 *     &lt;reponseType&gt;1&lt;/reponseType&gt;   填AdImgBean.actionType
 *   &lt;/bill&gt;
 *   ...
 * &lt;/response&gt;
 * </pre>
 * 根元素名不限；bill块外的图片字段不读。
 */
public class AdImgListParser extends BaseHandler {

	/**
	 * The result object; the constructor also hands it to the base class, so the base class and
	 * this parser fill the same instance.
	 */
	private AdImgListBean adImgListBean = new AdImgListBean();
	/** 当前bill块，块外为null */
	private AdImgListBean.AdImgBean adImgBean;

	public AdImgListParser() {
		// 基类按它记录respCode和respMesg，getDataBean也返回它
		bean = adImgListBean;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// 每个bill块开始时新建一张广告图
		if (qName.equalsIgnoreCase("bill")) {
			// AdImgBean is a non-static inner class, so it is created through the outer list bean.
			adImgBean = adImgListBean.new AdImgBean();
		}
		// 丢掉标签之间的空白，使每个值只含自己的文本
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if (localName.equalsIgnoreCase("bill")) {
			// 块结束时所有字段已填好，再加到列表
			adImgListBean.addBeanToList(adImgBean);
			// Clearing the current item means fields outside any bill block, such as a top-level
			// pigUrl, are ignored.
			adImgBean = null;
		} else if (adImgBean != null) {
			// Fields are set only inside a bill block; the reponseType element fills actionType.
			if (localName.equalsIgnoreCase("billId")) {
				adImgBean.billId = builder.toString();
			} else if (localName.equalsIgnoreCase("pigUrl")) {
				adImgBean.pigUrl = builder.toString();
			} else if (localName.equalsIgnoreCase("actionUrl")) {
				adImgBean.actionUrl = builder.toString();
			} else if (localName.equalsIgnoreCase("title")) {
				adImgBean.title = builder.toString();
			} else if (localName.equalsIgnoreCase("content")) {
				adImgBean.content = builder.toString();
			} else if (localName.equalsIgnoreCase("pigSize")) {
				adImgBean.pigSize = builder.toString();
			} else if (localName.equalsIgnoreCase("reponseType")) {
				adImgBean.actionType = builder.toString();
			}
		}
		// Clearing after every end tag keeps the text of a closed element from running into the
		// next value.
		builder.setLength(0);
	}
}
