package com.velteren.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * Wraps one local-broadcast registration; each instance holds only the receiver and manager from
 * its last registerReceiver call.
 */
public class LocalLocalReceiverTool {
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	public void registerReceiver(Context context, BroadcastReceiver mReceiver, String... intentString ) {
		// Kept so unRegisterReceiver can pass the same receiver; registering again on this
		// instance replaces it, leaving the earlier one registered.
		this.mReceiver = mReceiver;
		
		IntentFilter filter = new IntentFilter();
		for (String string : intentString) {
			filter.addAction(string);
		}
		// Stored only here, so the null check in unRegisterReceiver skips instances that were
		// never registered.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}
	
	public void unRegisterReceiver() {
		if (mLocalBroadcastManager != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
	}
	
	/**
	 * 发送广播信息
	 * @param context
	 * @param intenFilter  action
	 */
	public static void notifyegisMsg(Context context, String intenFilter) {
		// Local broadcasts reach only receivers registered through LocalBroadcastManager in this
		// process, not system or other-app receivers.
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		mLocalBroadcastManager.sendBroadcast(new Intent(intenFilter));
	}
	
	/**
	 * 发送广播信息
	 * @param context
	 * @param intenFilter  action
	 */
	public static void notifyegisMsg(Context context, String intenFilter, String valueName, boolean flag) {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(intenFilter);
		// Receivers read this with getBooleanExtra under the same valueName.
		intent.putExtra(valueName, flag);
		mLocalBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * 发送广播信息
	 * @param context
	 * @param intentString  action
	 */
	public static void notifyegisMsg(Context context, String intentString, String valueName, Serializable serializable) {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(intentString);
		intent.putExtra(valueName, serializable);
		mLocalBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * 发送广播信息
	 * @param context
	 * @param intent
	 */
	public static void notifyegisMsg(Context context, Intent intent) {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		mLocalBroadcastManager.sendBroadcast(intent);
	}
}
