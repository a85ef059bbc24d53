/*
 * Requests expand data for a custom type from the score server and passes the parsed result to a
 * caller's callback. getExpandData builds the request URL, queues it on NetConnect, and a Handler
 * created on the calling thread receives the response as message 1, then invokes the callback
 * there.
 */
package com.velteren.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.domain.ExpandDataBean;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;

public class ExpandTextTool {
	public interface ExpandCallBack {
		void onExpandDataLoaded(ExpandDataBean expandBean);
	}

	public static void getExpandData(final Context context,final String customType,final ExpandCallBack callback) {
		// A Handler built without a Looper binds to the calling thread, so this method must run on
		// a thread that has a Looper, and the callback runs on that thread.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					BaseBean baseBean = (BaseBean) msg.obj;
					ExpandDataBean expandBean = null;
					try {
						// Only respCode "0000" is parsed; any other code or a parse exception
						// leaves expandBean null.
						if ("0000".equals(baseBean.ro.respCode)) {
							expandBean = JSON.parseObject(
									baseBean.respMesg, ExpandDataBean.class);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The callback gets null both on failure and on an empty list, so callers only
					// need a null check.
					if (expandBean != null && expandBean.expandList != null&& expandBean.expandList.size() > 0) {
						callback.onExpandDataLoaded(expandBean);
					} else {
						callback.onExpandDataLoaded(null);
					}
					break;
				}
			};
		};
		HashMap<String, Object> buzzParamMap = new HashMap<String, Object>();
		buzzParamMap.put("customType", customType);
		buzzParamMap.put("operationType", "1");
		String url = HttpParamTool.getResultUrl(
				AcpConfig.S_serverScoreURL + "/support/serviceDemand.do",
				buzzParamMap);
		
		// The final argument 1 is the message what that the handler's case 1 matches; change both
		// together.
		NetParam netParam = new NetParam(context, url, null, handler,
				1);
		NetConnect netConnect = new NetConnect();
		netConnect.addNet(netParam);
	}

}
