/*
 * Base activity for native pages: once onCreate runs, it keeps the page itself in context, and it
 * hands out an image loader bound to this activity.
 */
package com.velteren.common.ui;

import android.app.Activity;
import android.os.Bundle;

import com.velteren.common.util.newimage.ImageLoaderUtils;

/**
 * 原生页面的基类
 * context 即页面自身，在 onCreate 中赋值
 */
public class BaseUI extends Activity {
	/** 当前页面 */
	public Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context stays null until onCreate runs, so subclasses must not use it earlier.
		context = this;
	}

	/**
	 * 图片加载工具
	 */
	public ImageLoaderUtils getImageLoaderUtils() {
		return ImageLoaderUtils.getInstance(this);
	}
}
