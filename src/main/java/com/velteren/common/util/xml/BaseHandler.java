/*
 * SAX content handler base that gathers element text into a shared buffer and, when an element
 * closes, copies response code and message text into whatever bean a subclass has assigned. The
 * buffer is created in startDocument and never cleared here, so subclasses must reset it.
 */
package com.velteren.common.util.xml;

import com.velteren.common.domain.BaseBean;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用作解析的基类 统一处理响应码和响应信息
 * @ClassName XML解析
 * @ClassDescription  XML解析
 */
public class BaseHandler extends DefaultHandler{

	protected BaseBean bean;
	protected StringBuilder builder;
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if(null != bean){
			if(localName.equalsIgnoreCase(BaseBean.RESPCODE)){
				bean.setRespCode(builder.toString());
			}else if(localName.equalsIgnoreCase(BaseBean.RESPMESG)){
				bean.setRespMesg(builder.toString());
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		this.builder.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
	}
	

	/**
	 * Null until a subclass assigns bean.
	 */
	public BaseBean getDataBean(){
		return bean;
	}
	
}
