/*
 * SAX handler that fills one LoginBean from the login response. When an element closes, its name,
 * matched ignoring case, selects a LoginBean setter or public field, which receives the text
 * buffered since the previous closing tag. It keeps its own buffer, created in startDocument after
 * the base one, and characters feeds both. The bet token is not stored on the bean but in the
 * static AcpConfig.S_bettoken. getDataBean hands back the filled LoginBean.
 */
package com.velteren.member.domain;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.xml.BaseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析登录返回的用户信息
 * @ClassName 登录解析
 * @ClassDescription 登录解析
 */
public class LoginParser extends  BaseHandler{
	/**登录信息**/
	private LoginBean loginBean;
	/**
	 * Hides BaseHandler's protected builder; code in this class uses this buffer, while the base
	 * endElement reads its own.
	 */
	private StringBuilder builder;

	public LoginParser() {
		loginBean = new LoginBean();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Keeps the base buffer filled as well; it is never cleared, and the base class reads it
		// only when bean is set.
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// The base bean field is never assigned in this class, so this call writes nothing; code
		// and message are set by the branches below.
		super.endElement(uri, localName, name);
		if(null != loginBean){
			if(localName.equalsIgnoreCase(LoginBean.RESPCODE)){
				loginBean.setRespCode(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.RESPMESG)){
				loginBean.setRespMesg(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_sessionid)){
				loginBean.setSessionId(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_account)){
				loginBean.setAccount(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_name)){
				loginBean.setName(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_bindBankInfo)){
				loginBean.setBindBankInfo(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_degreeCode)){
				loginBean.setDegreeCode(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_phone)){
				loginBean.setMobile(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_certno)){
				loginBean.setCertNo(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_ableBalance)){
				loginBean.setYuE(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_freezeGiftBalance)){
				loginBean.setDongjieYuE(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_historyConsumption)){
				loginBean.setLishiXF(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_betToken)){
				// Trimmed and kept in static config, so the token outlives this parse and is
				// replaced by any later response carrying betToken.
				AcpConfig.S_bettoken = builder.toString().trim();
			}else if(localName.equalsIgnoreCase(LoginBean.G_isBindPhone)){
				loginBean.setIsBindPhone(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_istips)){
				// The isTips element is stored as isUpdateSinaPay.
				loginBean.isUpdateSinaPay = builder.toString();
			}else if(localName.equalsIgnoreCase(LoginBean.G_vipTreeLevel)){
				loginBean.setVipTreeLevel(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_vipTreeFruitNum)){
				loginBean.setVipTreeFruitNum(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_wealth)){
				loginBean.setWealth(builder.toString());
			}else if(localName.equalsIgnoreCase(LoginBean.G_nextBaseWealth)){
				loginBean.setNextBaseWealth(builder.toString());
			}
			/*****新浪相关*******/
			else if(localName.equalsIgnoreCase("isMigrate")){
				loginBean.setMigrate(builder.toString());
			}else if(localName.equalsIgnoreCase("sinaPayBalance")){
				loginBean.setSinaPayBalance(builder.toString());
			}else if(localName.equalsIgnoreCase("freezeSinaPayBalance")){
				loginBean.setFreezeSinaPayBalance(builder.toString());
			}else if(localName.equalsIgnoreCase("giftBalance")){
				loginBean.setGiftBalance(builder.toString());
			}else if(localName.equalsIgnoreCase("freezeGiftBalance")){
				loginBean.setFreezeGiftBalance(builder.toString());
			}else if(localName.equalsIgnoreCase("waitSendPlanNum")){
				loginBean.waitSendPlanNum = builder.toString();
			}else if(localName.equalsIgnoreCase("waitOpenPlanNum")){
				loginBean.waitOpenPlanNum = builder.toString();
			}else if(localName.equalsIgnoreCase("photoPath")){
				loginBean.photoPath = builder.toString();
			}else if(localName.equalsIgnoreCase("thirdId")){
				loginBean.thirdId = builder.toString();
			}else if(localName.equalsIgnoreCase("thirdType")){
				loginBean.thirdType = builder.toString();
			}else if(localName.equalsIgnoreCase("moneyPhone")){
				loginBean.setMoneyPhone(builder.toString());
			}
			
			// loginBean is set in the constructor and never nulled, so the buffer is emptied after
			// every closing element.
			builder.setLength(0);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// Runs first so the base buffer exists before any characters call appends to it; otherwise
		// super.characters would throw NullPointerException.
		super.startDocument();
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
	}
	
	/**
	 * Never null, even when no element matched, since the bean is created in the constructor.
	 */
	@Override
	public BaseBean getDataBean(){
		return loginBean;
	}
}
