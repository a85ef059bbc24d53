package com.velteren.common.config;

/**
 * 文件路径配置
 */
public class FilePathConfig {

	/**
	 * 本地文件根目录（日志、bde、图片缓存都建在它下面）。
	 * 为空时由DebugLog.getRootPath在第一次使用时设置：有SD卡为SD卡根目录/appacp，否则为应用缓存目录/appacp。
	 */
	public static String S_mSdRootPath = null;
}
