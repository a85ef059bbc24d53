/*
 * Builds the query strings sent to the app server. It gathers common client parameters from
 * AcpConfig and AppData and adds them to a URL, either as flat query pairs or as JSON
 * "base"/"buzz" fields. It signs the result with HmacSHA1Signature keyed by
 * AcpConfig.S_agentValue, then turns most percent-escapes back into literal characters.
 * getSystemTimestamp fetches a start configuration and stores the server clock offset, quiz
 * refresh interval and RSA key in static fields; getBaseParams and other code read those fields
 * later. Small helpers add or remove one query parameter by plain string search.
 */
package com.velteren.common.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.LocalLocalReceiverTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.sign.HmacSHA1Signature;
import com.velteren.common.util.sign.RsaUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class HttpParamTool {
	
	
	/**
	 * Becomes true only after a start-config reply is fully handled; while it is false, every
	 * getSystemTimestamp call issues a new request.
	 */
	public static boolean S_TIME_DIFFERENCE_GET = false;
	
	
	/**
	 * Created on first use by getNetConnet and then shared by every caller of this class.
	 */
	private static NetConnect S_netConnect = null;
	
	
	/** 本地时间与服务器时间之差 */
	public static long timedifference = 0;
	/** 竞猜信息更新间隔时间 */
	public static int G_guessforreflushtime = 5;	
	
	/** NetConnect
	 * @return NetConnect
	 * */
	public static NetConnect  getNetConnet(){
		
		if (S_netConnect == null) {
			S_netConnect = new NetConnect();
		}
		return S_netConnect;
	}
	
	/**
	 * 获取公共使用参数
	 * @return 公共使用参数
	 */
	public static Map<String,String> getFixedParamsForURL() {
		// Each key carries its own separator, such as "agentId=" or "&version=", because
		// getFixedParams appends key and value directly. The keys must match the entries of
		// AcpConfig.G_fixedParams exactly, otherwise get returns null and the text "null" is
		// appended.
		HashMap<String,String> fixedParams = new HashMap<String, String>();
		fixedParams.put("agentId=",AcpConfig.S_agentId);
		fixedParams.put("&version=",AcpConfig.S_softVersion);
		fixedParams.put("&appType=", AcpConfig.S_appTypeValue);
		fixedParams.put("&sid=", AppData.userData != null ? AppData.userData.getSessionId() : "");
		fixedParams.put("&clientType=", AcpConfig.S_android);
		fixedParams.put("&imei=", AcpConfig.S_mobileImei != null ? AcpConfig.S_mobileImei : "");
		// When no bet token is set, one is made from the current time plus one hour (3,600,000
		// ms). It is stored in AcpConfig, so later calls reuse it.
		if (!StringTool.isNotNull(AcpConfig.S_bettoken)) {
			AcpConfig.S_bettoken = System.currentTimeMillis() + 60*60*1000 + "";
		}
		fixedParams.put("&token=", AcpConfig.S_bettoken);
		fixedParams.put("&macAdrs=", AcpConfig.S_macAdrs);
		fixedParams.put("&iv=", "2");
		fixedParams.put("&webType=", "2");
	    // timeTag uses the raw device clock, whereas getBaseParams adds timedifference.
	    fixedParams.put("&timeTag=", String.valueOf(System.currentTimeMillis()));
		return fixedParams;
	}
	
	
	
	/**
	 * 拼接url中尚未包含的公共参数
	 * @param fixedParams
	 * @param url
	 * @return 公共参数串
	 */
	public static String getFixedParams(String[] fixedParams,String url,boolean hasQuery,int type) {
		
		StringBuffer URLparams = new StringBuffer();
		Map<String, String> paramsMap = getFixedParamsForURL();
		// Type 1 and type 4 skip names found in their exclude sets. A name already present
		// anywhere in the url is skipped too, so the caller's own value is kept.
		for (int i = 0; i < AcpConfig.G_fixedParams.length; i++) {
			//排除不需要的公共参数
			if (type == 1 && AcpConfig.G_excludeParamsSet.contains(AcpConfig.G_fixedParams[i])) {
				continue;
			}
			if(type == 4 && AcpConfig.G_wbViewExcludeParamsSet.contains(AcpConfig.G_fixedParams[i])){
				continue;				
			}
			//系统参数
			if(!StringTool.contains(AcpConfig.G_fixedParams[i], url)){
				
				// Only the first configured name gets separator handling; later keys are appended
				// as they are, so they must begin with "&". Example: url "a.do?x=1" with hasQuery
				// true and key "agentId=" appends "&agentId=" plus the value. With no query it
				// appends "?agentId=" plus the value, after stripping any "&" from the key.
				if (i == 0) {
					if (hasQuery) {
						if (!StringTool.contains("&", AcpConfig.G_fixedParams[i])) {
							// The endsWith test runs first, so substring always has at least one
							// character after "?". When the query starts with "&" or is empty, the
							// leading "&" is left out.
							if (url.endsWith("?") || url.substring(url.indexOf("?") + 1, url.indexOf("?") + 2).equalsIgnoreCase("&")) {
								URLparams.append(AcpConfig.G_fixedParams[i]);
								URLparams.append(paramsMap.get(AcpConfig.G_fixedParams[i]));
							}else {
								URLparams.append("&" + AcpConfig.G_fixedParams[i]);
								URLparams.append(paramsMap.get(AcpConfig.G_fixedParams[i]));
							}
						}else {
							if (url.endsWith("?") || url.substring(url.indexOf("?") + 1, url.indexOf("?") + 2).equalsIgnoreCase("&")) {
								URLparams.append(AcpConfig.G_fixedParams[i].replace("&", ""));
								URLparams.append(paramsMap.get(AcpConfig.G_fixedParams[i]));
								
							}else {
								URLparams.append(AcpConfig.G_fixedParams[i]);
								URLparams.append(paramsMap.get(AcpConfig.G_fixedParams[i]));
							}
							
						}
					}else {
						if (!StringTool.contains("&", AcpConfig.G_fixedParams[i])) {
							URLparams.append("?" + AcpConfig.G_fixedParams[i]);
							URLparams.append(paramsMap.get(AcpConfig.G_fixedParams[i]));
						}else {
							URLparams.append("?" + AcpConfig.G_fixedParams[i].replace("&", ""));
							URLparams.append(paramsMap.get(AcpConfig.G_fixedParams[i]));
						}
						
					}
				}else {
					URLparams.append(AcpConfig.G_fixedParams[i]);
					URLparams.append(paramsMap.get(AcpConfig.G_fixedParams[i]));
				}
			}
		}
	
		return URLparams.toString();
	}
	/**
	 * 替换url中的乱码字符
	 * @param url
	 * @return url
	 */
	public static String tiHuanUTF8url(String url) {
		// The signature covers the URL before encoding. It is appended as "&sign=" after the
		// escapes are reversed, so it is not itself encoded.
		String sign = HmacSHA1Signature.qianMing(url, AcpConfig.S_agentValue);
		// After UTFCode, the reserved characters are restored so that the URL's query structure
		// survives.
		String utf8URL = StringTool.UTFCode(url).
				replaceAll("%3F", "?").
				replace("%2B", "+").
				replaceAll("%26", "&").
				replaceAll("%3D", "=").
				replaceAll("%3A", ":").
				replaceAll("%21", "!").
				replaceAll("%2F", "/").
				replaceAll("%2F%2F", "//").
				replaceAll("%23","#").
				replaceAll("", "");
		
		StringBuffer result = new StringBuffer(utf8URL);
		result.append("&sign=");
		result.append(sign);
		return result.toString();
	}
	
	/**
	 * 获得系统处理过的URL
	 * @param url
	 * @return resultUrl
	 */
	public static String getResultUrl(String url,int type) 
	{
		// Type 2 adds "&datatype=json" and type 3 adds "&format=json". keyWordId is added when
		// configured. These extras go after the fixed parameters but before signing, so the
		// signature covers them.
		StringBuffer subURL = new StringBuffer(url);
		String jsonParam = "";
		String keyWordId = "";
		if (StringTool.isNotNull(AcpConfig.S_keyWordIdValue)) {
			keyWordId = "&keyWordId=" + AcpConfig.S_keyWordIdValue;
		}
		if (type == 2) {
			jsonParam = "&datatype=json";
		}else if (type == 3) {
			jsonParam = "&format=json";
		}
		jsonParam +=keyWordId;
		String resultUrl;
		if (!StringTool.contains("\\?", url)) 
		{
			// Here the fixed parameters start with "?", so "a.do&x=1" becomes
			// "a.do?agentId=...&x=1". Without any "&", they are simply appended.
			if (subURL.indexOf("&") > 0) {
				subURL.insert(subURL.indexOf("&"),getFixedParams(AcpConfig.G_fixedParams,url,false,type));
			}else {
				subURL.append(getFixedParams(AcpConfig.G_fixedParams, url,false,type));
			}
			resultUrl = tiHuanUTF8url(subURL.toString()+jsonParam);
		}else 
		{
			// When the url ends with "?", the parameters are appended straight after it. When the
			// query begins with "&", they are inserted right after "?". Otherwise they are
			// appended with a leading "&".
			if (url.endsWith("?")) {
				subURL.append(getFixedParams(AcpConfig.G_fixedParams, url,true,type));
			}else if (url.endsWith("?") || url.substring(url.indexOf("?") + 1, url.indexOf("?") + 2).equalsIgnoreCase("&")) {
				//公共参数插入到"?"之后
				subURL.insert(subURL.indexOf("?")+1, getFixedParams(AcpConfig.G_fixedParams, url,true,type));
			}else {
				subURL.append(getFixedParams(AcpConfig.G_fixedParams, url,true,type));
			}
			resultUrl = tiHuanUTF8url(subURL.toString()+jsonParam);
			
		}
		return resultUrl;
	}
	
	
	
	/**获得由系统处理过的URL
	 * @return resultUrl
	 * */
	public static String getResultUrl(String url,HashMap<String, Object> buzzParamMap) 
	{		
		// Unlike the typed overload, the JSON fields are signed as a map. Braces, quotes and
		// commas are also un-escaped, so the JSON values appear literally in the query.
		StringBuffer subURL = new StringBuffer(url);
		HashMap<String, String> paramMap = getJsonParamMap(buzzParamMap);
		HashMap<String, String> signParamMap = getUtfSignParamMap(paramMap);
		String signString = SignParamMapToString(signParamMap);

			if (url.endsWith("?")) {
				subURL.append(signString);
			} else {
				subURL.append("?").append(signString);
			}

		String returnstr = StringTool.UTFCode(subURL.toString()).
				replaceAll("%3F", "?").
				replaceAll("%26", "&").
				replaceAll("%3D", "=").
				replaceAll("%3A", ":").
				replaceAll("%21", "!").
				replaceAll("%2F", "/").
				replaceAll("%2F%2F", "//").
				replaceAll("%7B", "{").
				replaceAll("%7D", "}").
				replaceAll("%22","\"").
				replaceAll("%2C", ",");

				return returnstr;
	}

	/**
	 * 获得url
	 * @param buzzParamMap
	 * @return url
	 */
	public static String getJsonUrl(HashMap<String, Object> buzzParamMap) {
		StringBuffer sb = new StringBuffer("");

	     // Carries the same fields as getJsonParamMap but as one string, without keyWordId;
	     // getPostResultUrl signs this exact string.
	     sb.append("base="+JSON.toJSONString(HttpParamTool.getBaseParams()));
	     if (buzzParamMap != null) {
	    	 sb.append("&buzz=" + JSON.toJSONString(buzzParamMap));
	     }
	     sb.append("&format=json");
		return sb.toString();
	}
	
	/**
	 * 获得json格式的参数表
	 * @param buzzParamMap
	 * @return 添加参数后的Map<String, String>集合
	 */
	public static HashMap<String, String> getJsonParamMap(HashMap<String, Object> buzzParamMap) {
		
		HashMap<String, Object> buzzParamMapTemp = null;
        // keyWordId is written into the caller's own map when one is given. When the map is null,
        // a new map is made, so a null buzz still yields a buzz field whenever a keyword id is
        // configured.
        if (StringTool.isNotNull(AcpConfig.S_keyWordIdValue)) {
        	if (buzzParamMap == null) {
        		buzzParamMapTemp = new HashMap<String, Object>();
        		buzzParamMapTemp.put("keyWordId", AcpConfig.S_keyWordIdValue);
			}else {
				buzzParamMap.put("keyWordId", AcpConfig.S_keyWordIdValue);
			}
        	
		}
        if (buzzParamMap == null) {
        	buzzParamMap = buzzParamMapTemp;
        }
        
		HashMap<String, String> map = new HashMap<String, String>();	
		// base is built fresh on each call, so its timestamp differs per request.
		map.put("base", JSON.toJSONString(HttpParamTool.getBaseParams()));			
		if (buzzParamMap != null) {
			map.put("buzz", JSON.toJSONString(buzzParamMap));			
		}
		map.put("format", "json");		
		return map;
	}
	
	/**把集合java转成字符串
	 * @param signParamMap
	 * @return java字符串
	 * */
	public static String SignParamMapToString(HashMap<String, String> signParamMap) 
	{
		StringBuffer sb = new StringBuffer("");		
		// base and buzz are left out when empty. format and the signature, which
		// getUtfSignParamMap stores under the key "&sign=", are always written, so that method
		// must run first.
		if (StringTool.isNotNull(signParamMap.get("base"))) {
			sb.append("base=" + signParamMap.get("base"));
		}
		if (StringTool.isNotNull(signParamMap.get("buzz"))) {
			sb.append("&buzz=" + signParamMap.get("buzz"));			
		}	
		sb.append("&format=" + signParamMap.get("format"));		
		sb.append("&sign=" + signParamMap.get("&sign="));	
		return sb.toString();
	}
	
	
	/**发送请求数据得到返回url，带有签名
	 * @param buzzParamMap
	 * @return returnstr
	 */
	public static String getPostResultUrl(HashMap<String, Object> buzzParamMap) 
	{
		StringBuffer subURL = new StringBuffer("");	
		// The HMAC is computed over the unencoded JSON query. The "&sign=" part is then appended,
		// and the whole string is encoded and partly restored.
		String strjson = getJsonUrl(buzzParamMap);
		subURL.append(strjson);	
		subURL.append(getUtfSignUrl(strjson));
		String returnstr = StringTool.UTFCode(subURL.toString()).
				replaceAll("%3F", "?").
				replaceAll("%26", "&").
				replaceAll("%3D", "=").
				replaceAll("%3A", ":").
				replaceAll("%21", "!").
				replaceAll("%2F", "/").
				replaceAll("%2F%2F", "//").
				replaceAll("%7B", "{").
				replaceAll("%7D", "}").
				replaceAll("%22","\"").
				replaceAll("%2C", ",");

		return returnstr;
	}
	
	
	/**
	 * 封装base参数数据
	 * @return base参数表
	 */
	public static HashMap<String, String> getBaseParams(){
		HashMap<String, String> baseParamMap = new HashMap<String, String>();
		baseParamMap.put("agentId", AcpConfig.S_agentId);	
		baseParamMap.put("sid", AppData.userData != null ? AppData.userData.getSessionId() : "");	
		baseParamMap.put("version",AcpConfig.S_softVersion);	
		baseParamMap.put("clientType", AcpConfig.S_android);	
		baseParamMap.put("imei", AcpConfig.S_mobileImei != null ? AcpConfig.S_mobileImei : "");		
		baseParamMap.put("appType", AcpConfig.S_appTypeValue);	
		baseParamMap.put("macAdrs", AcpConfig.S_macAdrs);
		baseParamMap.put("iv", "2");
		baseParamMap.put("webType", "2");
		//随机数 + 校正后的时间戳
		baseParamMap.put("timestamp",  getRandomInt(100000,999999) + "" +  (System.currentTimeMillis()+timedifference));	
		return baseParamMap;
	}
	/** 取出一个指定范围的随机数
	 * @param min
	 * @param max
	 * @return 随机数，参数不合法时为0
	 * */
	public static int getRandomInt(int min,int max){
		// tmpMax is the number of values in [min, max]; for 100000..999999 that is 900000, so
		// nextInt yields 0..899999 and adding min gives the inclusive range. The method returns 0
		// when max <= min or min is negative.
		int tmpMax = max - min + 1;
		Random random = new Random();
		
		return  max > min && min >= 0 ? random.nextInt(tmpMax) + min :0 ;
	}
	
	/**把url进行加密
	 * @param url
	 * @return 加密后的Url
	 * */
	public static String getUtfSignUrl(String url) 
	{
		String sign = HmacSHA1Signature.qianMing(url, AcpConfig.S_agentValue);	
		StringBuffer result = new StringBuffer("");
		result.append("&sign=");
		result.append(sign);
		return result.toString();
	}
	
	/**
	 * 加密签名
	 * @param paramMap
	 * @return java Map数据表
	 */
	public static HashMap<String, String> getUtfSignParamMap(HashMap<String, String> paramMap) 
	{
		// The signature covers every entry in paramMap and is stored back into the same map, which
		// is then returned.
		String sign = HmacSHA1Signature.qianMing(paramMap, AcpConfig.S_agentValue);		
		paramMap.put("&sign=", sign);
		return paramMap;
	}
	
	/**把传递的参数整理成字符串
	 * @param param
	 * @return String参数
	 * */
	public static String getUrlParam(Map<String, String> param) 
	{
		StringBuffer paramUrl = new StringBuffer("");		
		if (param != null && !param.isEmpty()) {
			
			Set<String> keySet = param.keySet();		
			// HashMap iteration order decides the pair order, so it is not fixed. Empty values are
			// skipped, and the trailing "&" is removed afterwards. A null or empty map gives "".
			for (String key : keySet) {
				String value = param.get(key);
				if (StringTool.isNotNull(value)) {
					paramUrl.append(key+"="+value+"&");					
				}
			}		
			if (paramUrl.length() > 0) {
				paramUrl.deleteCharAt(paramUrl.length() - 1);
			}
									
		}		
		return paramUrl.toString();
	}
	
	
	
	public static void getSystemTimestamp(Context context) 
	{
		if (!S_TIME_DIFFERENCE_GET) {			
			DebugLog.logInfo("getSystemTimestamp---1");
			// Created without a Looper argument, so it binds to the calling thread's Looper, which
			// must exist.
			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg) 
				{
					BaseBean baseBean = (BaseBean) msg.obj;
					
					try {
						if (baseBean != null) 
						{
							JSONObject jsonOb = JSON.parseObject(baseBean.getRespMesg());
							if (jsonOb != null) 
							{
								String respCode = null;
								JSONObject roObj = jsonOb.getJSONObject("ro");
								if (roObj != null) {
									respCode = roObj.getString("respCode");
								}
								// The public key, clock offset and refresh interval are updated
								// only when respCode equals this value.
								if ("0000".equals(respCode)) 
								{
									
									RsaUtils.RsaPublicKey = jsonOb.getString("key");
									if (StringTool.isNotNull(RsaUtils.RsaPublicKey)) {
										AcpConfig.S_HTTP_HEADER_VERSION_VALUE = RsaUtils.encryptByPublicKey("cydatix_" +AcpConfig.S_softVersion, RsaUtils.RsaPublicKey);
									}
									/**
									 * 记录本地时间戳与服务器时间戳之差
									 * */ 
									String nowTime = jsonOb.getString("nowTime");
									// Server nowTime minus the local clock; server 10,000 and
									// local 9,400 give 600, which getBaseParams adds. A missing
									// nowTime makes Long.valueOf throw, and the catch below then
									// leaves S_TIME_DIFFERENCE_GET false.
									timedifference = Long.valueOf(nowTime)-System.currentTimeMillis();
									DebugLog.logInfo("--timedifference:"+timedifference+" key:"+RsaUtils.RsaPublicKey);
									String refreshtime = jsonOb.getString("quizRefresh");
									if (StringTool.isNotNull(refreshtime)) {
										// quizRefresh falls back to 5 when absent.
										G_guessforreflushtime = Integer.parseInt(refreshtime);
									}else {
										G_guessforreflushtime = 5;
									}
									
									// Set after all fields, so receivers of the broadcast below
									// see the updated values.
									S_TIME_DIFFERENCE_GET = true;
									//发送广播消息
									LocalLocalReceiverTool.notifyegisMsg(AcpConfig.S_applicationContext,"intent_getAgentValue");
									
								}
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			};
			// A null buzz map means the request carries only base, format, sign and any configured
			// keyWordId.
			String url = getResultUrl(AcpConfig.S_serverURL+"/support/startconfig.do", null);
			NetParam netParam = new NetParam(context, url, null, handler,0);
			getNetConnet().addNet(netParam);
		}

    }
	/**
	 * 向url添加一个参数
	 * @param url
	 * @return resultUrl
	 */
	public static String addParamToUrl(String url,String key,String value) 
	{
		try {
			// Presence is a substring test, so a key found anywhere in the url, even inside
			// another name or value, leaves it unchanged.
			if (url==null||url.contains(key)) {
				return url;
			}
			String param = key+"="+value;
			
			// Placement follows the same rule as getFixedParams. Any exception is swallowed, and
			// the url is returned as built so far.
			if (!url.contains("?")) {
				url += ("?"+param);
			}else {
				if (url.endsWith("?")) {
					url += param;
				}else if(url.endsWith("?")||url.substring(url.indexOf("?")+1, url.indexOf("?")+2).equalsIgnoreCase("&")){
					url = url.substring(0, url.indexOf("?")+1) + param + url.substring(url.indexOf("?")+1);
				}else{
					url += ("&"+param);
				}
			}
		} catch (Exception e) {
		}
		
		return url;
		
	}
	
	/**
	 * 从Url中去掉一个参数
	 * @param url
	 * @param parm
	 * @return 去掉参数后的url
	 */
	public static String removeParam(String url,String parm) 
	{		
		try {
			if (url==null||!url.contains(parm)) {
				return url;
			}
			// Cuts from the first match up to the next "&" and then tidies separators. For
			// example, "a?x=1&y=2" minus "x" becomes "a?&y=2" and then "a?y=2", while minus "y"
			// gives "a?x=1&", then "a?x=1".
			int parmPosition = url.indexOf(parm);
			String beforeParam = url.substring(0, parmPosition);
			String fromParam = url.substring(parmPosition, url.length());
			
			String afterParam = "";
			
			if (fromParam!=null&&fromParam.contains("&")) {
				afterParam = fromParam.substring(fromParam.indexOf("&"), fromParam.length());
			}
			
			url = (beforeParam+afterParam).replace("?&", "?").replace("&&", "&");
			
			if (url.endsWith("?")||url.endsWith("&")) {
				return url.substring(0, url.length()-1);
			}
			return url;
		} catch (Exception e) {
		}		
		return url;		
	}
	
	/**
	 * 添加参数到天天有球
	 * @param url
	 * @return 添加参数后的url
	 */
	public static String getTTYQResultUrl(String url) 
	{		
		StringBuffer subURL = new StringBuffer(url);
		// "?" is appended without checking, so the given url is expected to carry no query yet.
		subURL.append("?");
		subURL.append("platform="+AcpConfig.S_fppBean.platform);
		subURL.append("&version="+AcpConfig.S_fppBean.version);
		subURL.append("&appVersion="+AcpConfig.S_fppBean.appVersion);
		subURL.append("&agentId="+AcpConfig.S_fppBean.agentId);
		String returnstr = StringTool.UTFCode(subURL.toString()).
				replaceAll("%3F", "?").
				replaceAll("%26", "&").
				replaceAll("%3D", "=").
				replaceAll("%3A", ":").
				replaceAll("%21", "!").
				replaceAll("%2F", "/").
				replaceAll("%2F%2F", "//").
				replaceAll("%7B", "{").
				replaceAll("%7D", "}").
				replaceAll("%22","\"").
				replaceAll("%2C", ",");
				return returnstr;
	}
	
}
