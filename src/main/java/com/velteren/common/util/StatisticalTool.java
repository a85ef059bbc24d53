/*
 * Reports a popup record to the server. sendstatisticalinfo builds the request URL with
 * getActivationURL and passes it, with a new BaseHandler and the shared activationHandler, to a
 * fresh NetConnect queue. The handler's handleMessage has only a default branch, so every reply
 * message is dropped and the caller gets no result.
 */
package com.velteren.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.xml.BaseHandler;

//服务器统计信息  将统计信息IP，和统计信息类放在此处
public class StatisticalTool {

	//=============================================================
	//=============获取激活IP需要的
	//=============================================================
    /**
     * 激活IP 接口
     */
    private static final String G_activationUrl = "/support/popupRecord.do?";

	/**
     * 统计信息的Handler
     */
	public static Handler activationHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	default:
            		break;
            }
        }
    };

    //统计激活信息
	public static void sendstatisticalinfo(Context context,String currentCode, String id,String newsName,boolean isokbtn) {
		String url = getActivationURL(currentCode, id,newsName,isokbtn);
		NetParam netParam = new NetParam(context, url, new BaseHandler(), activationHandler, 0);
		NetConnect netConnect = new NetConnect();
		netConnect.addNet(netParam);
		
	}
	
	/**
     *  获取统计信息的URL
     *  
     * @param currentCode String
     * @param id String
     * @param newsName String
     * @param isokbtn boolean
     * @return String
     */
    public static String getActivationURL(String currentCode, String id,String newsName,boolean isokbtn) {
        StringBuffer activationURL = new StringBuffer();
        activationURL.append(AcpConfig.S_serverURL);       	
        activationURL.append(G_activationUrl);
        activationURL.append("currentCode=");  
        activationURL.append(currentCode);

        activationURL.append("&newsId=");
        activationURL.append(id);
        
        // The button flag picks the record type: true gives 2, false gives 1.
        if(isokbtn){
        	activationURL.append("&recordType=2");
        }else{
        	activationURL.append("&recordType=1");
        }
        // newsName is optional and goes last. For example, code "A", id "7", no name and flag true
        // give S_serverURL + "/support/popupRecord.do?currentCode=A&newsId=7&recordType=2" before
        // getResultUrl runs.
        if(StringTool.isNotNull(newsName)){
        	activationURL.append("&newsName=");
        	activationURL.append(newsName);
        }

        // The built string passes through HttpParamTool.getResultUrl, so the returned URL may
        // differ from the one assembled here.
        return HttpParamTool.getResultUrl(activationURL.toString(), 3);
    }
    

}
