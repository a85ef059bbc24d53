/*
 * Wraps local in-process broadcasts. An instance registers one receiver for a set of actions and
 * later unregisters it. The static overloads build an Intent for an action, optionally with one
 * boolean or Serializable extra under a caller-given name, and send it through the app's local
 * broadcast manager.
 */
package com.velteren.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

public class LocalLocalReceiverTool {
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	public void registerReceiver(Context context, BroadcastReceiver mReceiver, String... actions ) {
		// Kept so unRegisterReceiver can remove it; each call replaces it, so only the receiver
		// from the latest call can be removed through this instance.
		this.mReceiver = mReceiver;
		
		IntentFilter filter = new IntentFilter();
		// With no actions the filter lists nothing to match, so the receiver is registered but no
		// broadcast reaches it.
		for (String action : actions) {
			filter.addAction(action);
		}
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}
	
	public void unRegisterReceiver() {
		// Null until registerReceiver has run, so calling this first does nothing.
		if (mLocalBroadcastManager != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
	}
	
	/**
	 * 发送广播信息
	 * @param context
	 * @param action
	 */
	public static void notifyegisMsg(Context context, String action) {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		mLocalBroadcastManager.sendBroadcast(new Intent(action));
	}
	
	/**
	 * 发送广播信息
	 * @param context
	 * @param action
	 */
	public static void notifyegisMsg(Context context, String action, String valueName, boolean flag) {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(action);
		intent.putExtra(valueName, flag);
		mLocalBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * 发送广播信息
	 * @param context
	 * @param action
	 */
	public static void notifyegisMsg(Context context, String action, String valueName, Serializable serializable) {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent(action);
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
