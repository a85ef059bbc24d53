/*
 * Keeps one process-wide Apache HttpClient with a thread-safe connection pool, and tracks the
 * NetHttpCon workers it starts. addNet builds a worker per NetHttpParam, registers it in
 * netHttpMap and starts it. The worker reports back through handler, and a what==1 message removes
 * its entry. cancelAllConnect cancels every tracked worker and prunes idle pooled connections; the
 * static helpers act on the shared client.
 */
package com.velteren.common.util.http;

import android.os.Handler;
import android.os.Message;

import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;

import java.security.KeyStore;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetHttpClient {
	/**
	 * Shared by all instances and built only once by getHttpClient. The static helpers dereference
	 * it, so getHttpClient or a constructor must run before them.
	 */
	public static HttpClient httpClient;
	/**
	 * Hashtable, so the put in addNet and the remove in handler are each synchronized.
	 */
	public Map<NetHttpParam,NetHttpCon> netHttpMap = new Hashtable<NetHttpParam,NetHttpCon>();
	/** 999 网络错误提示*/
	public static final int NET_ERROR = 999;
	/** 996 网络连接数超最大提示 */
	public static final int NET_COUNT_OUT = 996;	
	/** 最大网络连接数*/
	public static  final int NET_MAX_COUNT = 50;	
	/** 页面最大网络连接数*/
	public static final int PAGE_NET_MAX_COUNT = NET_MAX_COUNT;
	/** 连接超时时间 */
	public static final int CONNNET_TIMEOUT = 15;
	/** 读取超时时间 */
	public static final int SOCKET_TIMEOUT = 15;
	/** 从连接池获取连接超时时间 */
	public static final int POOL_TIMEOUT = 5;
	
	/** 关闭空闲连接3秒 */
	public static final int IDLE_TIMEOUT = 3;
	
	/** 关闭空闲连接1秒 */
	public static final int IDLE_TIMEOUT_ONE = 1;
	/** GET网络访问方式*/
	public static final int TYPE_GET = 1;
	/** POST网络访问方式*/
	public static final int TYPE_POST = 2;
	/** IMG网络访问方式*/
	public static final int TYPE_IMG = 3;
	/**
	 * 获得HttpClient
	 */
	public NetHttpClient() {
		httpClient = getHttpClient();
	}

	/**
	 * Synchronized, so concurrent first calls build a single client. If construction throws, the
	 * error is logged and null is returned; a later call tries again.
	 */
	public static synchronized HttpClient getHttpClient(){
		try {
			if(httpClient ==null){
				//初始参数
				HttpParams httpParams = new BasicHttpParams();
				HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setUseExpectContinue(httpParams, true);
				//user agent参数
				HttpProtocolParams.setUserAgent(httpParams, "Android client");
				//超时参数
				HttpConnectionParams.setConnectionTimeout(httpParams, CONNNET_TIMEOUT * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT * 1000);
				//连接管理器  
				//设置从连接池获取连接超时时间
				ConnManagerParams.setTimeout(httpParams, POOL_TIMEOUT*1000);
				//每主机最大连接数
				ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(PAGE_NET_MAX_COUNT));
				ConnManagerParams.setMaxTotalConnections(httpParams, NET_MAX_COUNT);//最大连接数
				//设置访问协议
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

				SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);
				sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

		    	schemeRegistry.register(new Scheme("https", sf, 443));
		    	
				//使用线程安全的连接管理器来创建HttpClient
				ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
				httpClient = new DefaultHttpClient(ccm, httpParams);
			}
		} catch (Exception e) {
			DebugLog.logToTxt(e);
		}

		return httpClient;
	}



	/**net网络连接*/
	public boolean addNet(NetHttpParam netParam) {
		NetHttpCon netHttp = null;
		boolean result = false;
		try {
			netHttp = new NetHttpCon(netParam);
			// The worker is built before this check; with a null param or empty url it is never
			// started and false is returned.
			if(netParam == null || !StringTool.isNotNull(netParam.getUrl())){
				DebugLog.logInfo("网络参数netParam或请求地址为空");
			}else{
				// The parent handler is set before start, so the worker's completion message can
				// remove its map entry.
				netHttp.setParentHandler(handler);
				netHttpMap.put(netParam, netHttp);
				netHttp.start();
				result = true;
			}
		} catch (Exception e) {
			DebugLog.logToTxt(e);
			if(netHttp != null){
				netHttp.notifyUI(NET_ERROR, null);
			}
		}
		return result;
	}
	
	/**取消所有网络链接*/
	public void cancelAllConnect(){
        try {
        	//取消主动停止
			Iterator<NetHttpParam> iterator = netHttpMap.keySet().iterator();  
			NetHttpCon netHttp;
			NetHttpParam netHttpParam;
			while (iterator.hasNext())  
			{
			   netHttpParam = iterator.next();  
			   netHttp = netHttpMap.get(netHttpParam);  
			   
			  // An exception here ends the loop, which also skips clear and the idle-connection
			  // close.
			  netHttp.cancelConnect();
			   
			} 
			netHttpMap.clear();
			//关闭空闲超过IDLE_TIMEOUT秒的连接
			httpClient.getConnectionManager().closeIdleConnections(IDLE_TIMEOUT, TimeUnit.SECONDS);//关闭连接 
		} catch (Exception e) {
			DebugLog.logToTxt(e);
		}
	 		
	}
	
	 
	/**关闭一些空闲链接*/
	public static void cancelSomeConnect(){
		httpClient.getConnectionManager().closeIdleConnections(IDLE_TIMEOUT_ONE, TimeUnit.SECONDS);//关闭连接 
	}
	
	/**关闭过期链接
	 * closeIdleConnections，closeExpiredConnections，shutdown等方法均属于ClientConnectionManager接口 */
	public static void closeExpiredConnect(){
		httpClient.getConnectionManager().closeExpiredConnections();//关闭连接
	}
	
	/**
	 * Created during construction, so its messages run on the constructing thread's Looper. Only
	 * what == 1 with a NetHttpParam in obj has any effect.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				NetHttpParam key = (NetHttpParam) msg.obj;
				switch (msg.what) {
				case 1:
					netHttpMap.remove(key);
					break;				
				default:
					break;
				}
			} catch (Exception e) {
				DebugLog.logToTxt(e);
			}
		};
	};
	
	/** 获得连接池连接状态*/
	public static void printPoolCons(String s ){
		System.out.println(s + " 连接数 = "+((ThreadSafeClientConnManager)httpClient.getConnectionManager()).getConnectionsInPool());
	}
}
