/*
 * Carries one image load request: its source (a URL, a file path or a resource id), the requested
 * width and height, and whether the result is drawn square or round. Each source-specific
 * constructor records the source kind in loadType, and ImageLoaderUtils reads it through
 * getLoadType to choose its loading branch.
 */
package com.velteren.common.util.newimage;

import android.graphics.Bitmap;

/**
 * 图片加载时传递的对象
 * 
 */
public class ImageBean {
	public String url;
	public String filePath;
	public int resId;
	public int reqWidth;
	public int reqHeight;
	/**
	 * 0为方形图片，1为圆形图片
	 */
	public int dealType=0;
	/**
	 * Only the constructors set this. The no-argument constructor leaves it at 0, so a bean built
	 * that way and filled in by hand loads as a URL.
	 */
	private int loadType;//1为加载文件，0为加载URL，2为加载资源ID
	
	@Deprecated
	public int imgType;
	
	@Deprecated
	public boolean isThumbnail;
	
	@Deprecated
	public Bitmap.Config config=Bitmap.Config.RGB_565;

	/**
	 * The (String, int, int) form takes a file path. A URL needs the four-argument form that adds
	 * dealType.
	 */
	public ImageBean(String filePath,int reqWidth,int reqHeight){
		this.filePath=filePath;
		this.reqWidth=reqWidth;
		this.reqHeight=reqHeight;
		loadType=1;
	}
	
	@Deprecated
	public ImageBean(String filePath,int reqWidth,int reqHeight,boolean isThumbnail){
		this(filePath, reqWidth, reqHeight);
		this.isThumbnail=isThumbnail;
	}
	
	/**
	 * A resource id of 0 is later treated as no source, and nothing is loaded.
	 */
	public ImageBean(int resId,int reqWidth,int reqHeight){
		this.resId=resId;
		this.reqWidth=reqWidth;
		this.reqHeight=reqHeight;
		loadType=2;
	}
	
	public ImageBean(){
		
	}

	public ImageBean(String url,int reqWidth,int reqHeight,int dealType){
		this.url=url;
		this.reqHeight=reqHeight;
		this.reqWidth=reqWidth;
		this.dealType=dealType;
		loadType=0;
	}
	
	@Deprecated
	public ImageBean(String url,int reqWidth,int reqHeight,int dealType,int imgType){
		this(url,reqWidth,reqHeight,dealType);
		this.imgType=imgType;
	}
	
	@Deprecated
	public ImageBean(String url,Bitmap defaultLoadingBitmap,int reqWidth,int reqHeight,int dealType,int imgType){
		this(url,reqWidth,reqHeight,dealType,imgType);
		this.defaultLoadingBitmap=defaultLoadingBitmap;
	}
	@Deprecated
	public Bitmap defaultLoadingBitmap;
	@Deprecated
	public OnLoadBitmapCallBack onLoadBitmapCallBack;
	public static interface OnLoadBitmapCallBack{
		void loadComplete(Bitmap bitmap);
	}
	public int getLoadType() {
		return loadType;
	}

}
