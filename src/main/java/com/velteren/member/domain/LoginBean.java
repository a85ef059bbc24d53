/*
 * Holds the signed-in user's profile and balances as read from the login response. The G_
 * constants are the element names LoginParser matches. Most values are kept as strings, while the
 * balance fields below are doubles that their setters parse leniently, keeping the old value on
 * bad input. getUserBalance picks its source by UserTool.isMigrate(), and getMemberId derives a
 * number from the session id.
 */
package com.velteren.member.domain;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.StringTool;
import com.velteren.member.util.UserTool;

/**
 * @ClassName 用户对象
 * @ClassDescription 用户对象
 */
public class LoginBean extends BaseBean
{
    /**
     * Some element names differ from the field they fill: "balance" goes to yuE, "freezeAmount" to
     * dongjieYuE, "historyConsumption" to lishiXF and "phone" to mobile.
     */
    public static final String G_sessionid = "sessionId";
    public static final String G_account = "account";
    public static final String G_name = "name";
    public static final String G_bindBankInfo = "bindBankInfo";
    public static final String G_degreeCode = "degreeCode";
    public static final String G_phone = "phone";
    public static final String G_certno = "certNo";
    public static final String G_ableBalance = "balance";
    public static final String G_freezeGiftBalance = "freezeAmount";
    public static final String G_historyConsumption = "historyConsumption";
    public static final String G_betToken = "betToken";
    public static final String G_isBindPhone = "isBindPhone";
    public static final String G_istips = "isTips";
    public static final String G_vipTreeLevel = "viptreelevel";
    public static final String G_vipTreeFruitNum = "viptreefruitnum";
    public static final String G_wealth = "wealth";
    public static final String G_nextBaseWealth = "nextBaseWealth";
    
    /**
     * Starts empty rather than null, so getMemberId returns -1 before a session id is set.
     */
    private String sessionId = "";
    private String account;
    private String name ;
    private String certNo;
    private String mobile;
    /**
     * Stays "0" unless the response carries degreeCode.
     */
    private String degreeCode = "0";
    private String yuE;
    private String dongjieYuE;
    private String lishiXF;
    private String isBindPhone = "";
    private String vipTreeFruitNum;
    private String vipTreeLevel;
    private String wealth = "";
    private String nextBaseWealth = "";
    
    private String bindBankInfo;
    /***新浪相关***/
    public String isUpdateSinaPay;
    /**
     * Written by setMigrate; getUserBalance decides through UserTool.isMigrate() rather than
     * reading this field.
     */
    public String isMigrate="0";
    /**
     * These doubles stay 0 until a setter receives text that parses as a number.
     */
    public double sinaPayBalance=0;
    public double freezeSinaPayBalance=0;
    public double giftBalance=0;
    public double freezeGiftBalance=0;
    public String waitSendPlanNum;
    public String waitOpenPlanNum;
    /**
     * Migrated users get sinaPayBalance plus giftBalance, e.g. 10.5 + 2 = 12.5. Otherwise yuE is
     * parsed, and a null or non-numeric yuE leaves 0 because the exception is swallowed. Frozen
     * amounts are never added.
     */
    public double getUserBalance(){
        double balance = 0;
        if(UserTool.isMigrate()){
            balance+=sinaPayBalance;
            balance+=giftBalance;
        }else{
            try {
                balance = Double.parseDouble(yuE);
            } catch (Exception e) {
            }
        }
        return balance;
    } 
    
    /**
     * Formats the getUserBalance result with the pattern "0.00".
     */
    public String getFormatBalance(){
        return  StringTool.formatNumber("0.00",
                getUserBalance());
    }
    public String getWealth()
    {
        return wealth;
    }
    public void setWealth(String wealth)
    {
        this.wealth = wealth;
    }
    public String getNextBaseWealth()
    {
        return nextBaseWealth;
    }
    public void setNextBaseWealth(String nextBaseWealth)
    {
        this.nextBaseWealth = nextBaseWealth;
    }

    private String moneyPhone;
    /** 用户自定义相片路径 */
    public String photoPath;
    /** 第三方id */
    public String thirdId;
    /** 第三方类型 */
    public String thirdType;
    
    /**
     * -1 means no parseable status has been received.
     */
    public int memberModifyInfoStatus = -1;
    public String memberModifyInfoRemark;
    public String modifyInfoUrl;
    
    /***新浪相关end***/
    public void setMemberModifyInfoStatus(String status){
        // Empty or non-numeric status, such as "x", is ignored and the previous value is kept.
        try {
            if(StringTool.isNotNull(status)){
            memberModifyInfoStatus = Integer.valueOf(status);
            }
            
        } catch (Exception e) {
            
        }
    }
    
    public String getBindBankInfo()
    {
        return bindBankInfo;
    }
    public void setBindBankInfo(String bindBankInfo)
    {
        this.bindBankInfo = bindBankInfo;
    }
    public String getDegreeCode()
    {
        return degreeCode;
    }
    public void setDegreeCode(String degreeCode)
    {
        this.degreeCode = degreeCode;
    }
    /**
     * trim() makes this throw NullPointerException on null input; the account, name, certNo,
     * mobile, yuE and dongjieYuE setters do the same.
     */
    public void setSessionId(String iSessionId) {
        sessionId = iSessionId.trim();
    }
    public void setMigrate(String iMigrate) {
        isMigrate = iMigrate;
        
    }
    public void setSinaPayBalance(String balance){
        // Null or empty text is skipped and unparseable text is caught, so in both cases the
        // earlier value survives; the three setters below follow the same pattern.
        try {
            if(StringTool.isNotNull(balance)){
                sinaPayBalance = Double.parseDouble(balance);
            }
        } catch (Exception e) {
        }
    }
    public void setFreezeSinaPayBalance(String balance){
        try {
            if(StringTool.isNotNull(balance)){
                freezeSinaPayBalance = Double.parseDouble(balance);
            }
        } catch (Exception e) {
        }
    }
    
    public void setGiftBalance(String balance){
        try {
            if(StringTool.isNotNull(balance)){
                giftBalance = Double.parseDouble(balance);
            }
        } catch (Exception e) {
        }
    }
    public void setFreezeGiftBalance(String dongjie){
        try {
            if(StringTool.isNotNull(dongjie)){
                freezeGiftBalance = Double.parseDouble(dongjie);
            }
        } catch (Exception e) {
        }
    }
    
    public String getLishiXF()
    {
        return lishiXF;
    }
    public void setLishiXF(String lishiXF)
    {
        this.lishiXF = lishiXF;
    }
    public String getVipTreeFruitNum()
    {
        return vipTreeFruitNum;
    }
    public void setVipTreeFruitNum(String vipTreeFruitNum)
    {
        this.vipTreeFruitNum = vipTreeFruitNum;
    }
    public String getVipTreeLevel()
    {
        return vipTreeLevel;
    }
    public void setVipTreeLevel(String vipTreeLevel)
    {
        this.vipTreeLevel = vipTreeLevel;
    }
    public String getIsBindPhone()
    {
        return isBindPhone;
    }
    public void setIsBindPhone(String isBindPhone)
    {
        this.isBindPhone = isBindPhone;
    } 
    
    public String getSessionId() {
        return sessionId;
    }
    /**
     * Takes the digits after the first dash: "abc-1234" gives 1234. No dash, a dash at index 0, or
     * a non-numeric tail such as "a-b-5" yields -1.
     */
    public long getMemberId(){
        if(StringTool.isNotNull(sessionId)){
            try {
                int pos = sessionId.indexOf("-");
                if(pos>0){
                    return Long.parseLong(sessionId.substring(pos+1));
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }
    public void setAccount(String iAccount) {
        account = iAccount.trim();
    }
    public String getAccount() {
        return account;
    }
    public void setName(String iName) {
        name = iName.trim();
    }
    public String getName() {
        return name;
    }
    
    public void setCertNo(String iCertNo) {
        certNo = iCertNo.trim();
    }
    public String getCertNo() {
        return certNo;
    }
    public void setMobile(String iMobile) {
        mobile = iMobile.trim();
    }
    public String getMobile() {
        return mobile;
    }
 
    public void setYuE(String iYuE) {
        yuE = iYuE.trim();
    }
    public String getYuE() {
        return yuE;
    }
    public void setDongjieYuE(String iDongjieYuE) {
        dongjieYuE = iDongjieYuE.trim();
    }
    public String getDongjieYuE() {
        return dongjieYuE;
    }
    public String getMoneyPhone()
    {
        return moneyPhone;
    }
    public void setMoneyPhone(String moneyPhone)
    {
        this.moneyPhone = moneyPhone;
    }
}
