/*
 * Bridges a JavaScript "pay" call to MobileSecurePayer and answers it with the payment result.
 * execute keeps the callback and starts the payment with what-code 1 and the shared handler. The
 * handler later parses the result string and resolves or rejects the kept callback with a {code,
 * msg} object.
 */
package com.cydatix.jcob;

import android.os.Handler;
import android.os.Message;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理连连支付逻辑
 * 
 */
public class LLPay extends CordovaPlugin {

	private Handler mHandler = createHandler();

	/**
	 * Overwritten by every execute call, so the handler answers only the most recent request.
	 */
	private CallbackContext mainCallbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		mainCallbackContext = callbackContext;
		// Read before the action check, so an empty args array throws JSONException for any
		// action.
		String content4Pay = args.getString(0);
		if (action != null && action.equals("pay")) {
			MobileSecurePayer msp = new MobileSecurePayer();
			msp.pay(content4Pay, mHandler, 1, cordova.getActivity(), false);
		}

		return true;
	}

	/**
	 * 接收支付结果的 Handler
	 */
	private Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				// Matches the what-code 1 passed to pay. "0000" and "2008" resolve, and any other
				// code, including an empty one from a missing ret_code, rejects.
				case 1: {
					JSONObject objContent = BaseHelper.string2JSON(strRet);
					String retCode = objContent.optString("ret_code");
					String retMsg = objContent.optString("ret_msg");
					JSONObject returnJson = new JSONObject();
					try {
						returnJson.put("code", retCode);
						returnJson.put("msg", retMsg);
						if ("0000".equals(retCode)) {
							// 表示支付成功
							mainCallbackContext.success(returnJson);

						} else if ("2008".equals(retCode)) {
							// 订单正在处理中
							mainCallbackContext.success(returnJson);
						} else {
							// 支付失败
							mainCallbackContext.error(returnJson);
						}

					} catch (JSONException e) {
						mainCallbackContext.error(returnJson);
					}

				}
					break;
				}

			}
		};
	}

}
