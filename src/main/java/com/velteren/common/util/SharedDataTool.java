package com.velteren.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All methods use the single private preferences file "ACP_UserTrack"; a null context or empty key
 * returns without touching it.
 */
public class SharedDataTool {
	
	/**
     * 函数说明：
     * 		根据关键字，获取SharedData中的数据
     * @param context Context
     * @param key String
     * @return String
     */
    public static String getSharedData(Context context, String key) {
    	if ((context == null) || (StringTool.isNotNull(key) == false)) {
    		// Null here marks bad input, while a missing key yields an empty string.
    		return null;
    	}
    	SharedPreferences pre = context.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);
    	String value = pre.getString(key, "");
    	return value;
    }
    
    /**
     * 函数说明：
     * 		保存数据到SharedData中
     * @param context Context
     * @param key String
     * @param value String
     * @return boolean
     */
    public static boolean setSharedData(Context context, String key, String value) {
    	boolean success = false;
    	if ((context == null) || (StringTool.isNotNull(key) == false)) {
    		return success;
    	}
    	SharedPreferences pre = context.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pre.edit();
    	edit.putString(key, value);
    	// commit writes synchronously and reports success; apply would not return a result.
    	success = edit.commit();
    	return success;
    }
    
    /**
     * 获取 SharedData 中long数据
     * @param context Context
     * @param key String
     * @param defaultValue long
     * @return long
     */
    public static long getSharedData(Context context, String key, long defaultValue) {
    	long iValue = 0l;
    	if ((context == null) || (StringTool.isNotNull(key) == false)) {
    		// On bad input this returns 0, not the caller's defaultValue.
    		return iValue;
    	}
    	SharedPreferences pre = context.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);
    	iValue = pre.getLong(key, defaultValue);
    	return iValue;
    }
    
    /**
     * 设置 long 数据
     * @param context Context
     * @param key String
     * @param iValue long
     * @return boolean
     */
    public static boolean setSharedData(Context context, String key, long iValue) {
    	boolean success = false;
    	if ((context == null) || (StringTool.isNotNull(key) == false)) {
    		return success;
    	}
    	SharedPreferences pre = context.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pre.edit();
    	edit.putLong(key, iValue);
    	success = edit.commit();
    	return success;
    }
    
    /**
     * 函数说明：
     * 		批量保存数据到SharedData中
     * @param context Context
     * @param key String[]
     * @param value String[]
     * @return boolean
     */
    public static boolean setSharedDatas(Context context, String[] key, String[] value) {
    	boolean success = false;
    	// A null value array is not checked and throws at value.length; lengths must match.
    	if ((context == null) || (key == null) || (key.length == 0) ||(value.length == 0) || (key.length != value.length)) {
    		return success;
    	}
    	SharedPreferences pre = context.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pre.edit();
    	for (int i=0; i<key.length; i++) {
    		// Entries with empty keys are skipped while the others in the same batch are still
    		// saved.
    		if (StringTool.isNotNull(key[i])) {
    			edit.putString(key[i], value[i]);
    		}
    	}
    	// A single commit writes all pairs together.
    	success = edit.commit();
    	return success;
    }
    
    /**
     * 函数说明：
     * 		删除SharedData中某一项数据
     * @param context Context
     * @param key String
     * @return boolean
     */
    public static boolean removeSharedData(Context context, String key) {
    	//默认尚未删除
    	boolean success = false;
    	// Unlike the other methods, only null is rejected here, so an empty key is passed to
    	// remove.
    	if ((context == null) || (key == null)) {
    		return success;
    	}
    	//尝试删除该项
    	SharedPreferences pre = context.getSharedPreferences("ACP_UserTrack", Context.MODE_PRIVATE);	
	    SharedPreferences.Editor edit = pre.edit();
		edit.remove(key);
		//删除完成（无论是否存在该项）
		success = edit.commit();
    	return success;
    }
}
