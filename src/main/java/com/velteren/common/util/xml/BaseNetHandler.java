/*
 * Android Handler that delivers network results to subclasses on its looper thread. Every message
 * first runs handleFirst. A what of 999 then shows a network-error toast. Any other what expects a
 * BaseBean in obj and passes it to handleBean, or shows an empty-response toast when obj is null.
 * Exceptions thrown anywhere in handling are caught and printed.
 */
package com.velteren.common.util.xml;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.UiTool;

public abstract class BaseNetHandler extends Handler {
	public Context context;
	public BaseNetHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		try {
			handleFirst();
			switch (msg.what) {
			// 网络连接失败
			case 999:
				handleNetError();
				break;
				
				default:
					// A non-BaseBean obj throws ClassCastException here, which the outer catch
					// swallows.
					BaseBean baseBean = (BaseBean) msg.obj;
					if(null != baseBean){
						// Code "1111" only logs a message; the bean still reaches handleBean.
						if("1111".equals(baseBean.getRespCode())){
							DebugLog.logInfo("登录状态失效");
						}
						handleBean(msg.what, baseBean);
					}else{
						handleBeanNull();
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 网络操作异常
	 */
	public void handleNetError(){
		if(null != context){
			UiTool.DisplayToast(context, "网络连接错误,请稍候再试");
		}
	}
	
	public void  handleBeanNull(){
		if(null != context){
			UiTool.DisplayToast(context, "网络连接返回为空,请稍候再试");
		}
	}
	
	public abstract void handleFirst();
	
	/**
	 * 处理bean
	 * @param bean
	 */
	public abstract void handleBean(int what,BaseBean bean);
}
