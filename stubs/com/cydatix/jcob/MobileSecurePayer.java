// Stand-in for LianLian pay's MobileSecurePayer (the LianLian billing service is not served by any registry).
package com.cydatix.jcob;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连连支付的支付服务。这里没有支付服务可连，所以支付不会完成：pay 给 handler 发一条 what 消息，
 * obj 为 JSON 文本 {"ret_code":..., "ret_msg":...}，默认是未支付的应答。
 * 只有测试自己调用 setAnswer 才会得到别的应答（主代码不调用它）。
 */
public class MobileSecurePayer {

	public static final String RET_CODE_UNPAID = "1006";
	public static final String RET_MSG_UNPAID = "支付未完成";

	private static String answerCode = RET_CODE_UNPAID;
	private static String answerMsg = RET_MSG_UNPAID;

	/** 仅供测试：之后的 pay 应答 retCode / retMsg */
	public static void setAnswer(String retCode, String retMsg) {
		answerCode = retCode;
		answerMsg = retMsg;
	}

	/** 仅供测试：恢复未支付的应答 */
	public static void resetAnswer() {
		setAnswer(RET_CODE_UNPAID, RET_MSG_UNPAID);
	}

	/**
	 * @param content 订单信息（JSON 文本）
	 * @param handler 接收支付结果的 Handler
	 * @param what    结果消息的 what
	 * @param activity 发起支付的 Activity
	 * @param isTestMode 是否测试环境
	 */
	public boolean pay(String content, Handler handler, int what, Activity activity, boolean isTestMode) {
		JSONObject result = new JSONObject();
		try {
			result.put("ret_code", answerCode);
			result.put("ret_msg", answerMsg);
		} catch (JSONException e) {
			return false;
		}
		handler.obtainMessage(what, result.toString()).sendToTarget();
		return true;
	}
}
