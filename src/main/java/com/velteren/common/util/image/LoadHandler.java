/*
 * Handles the result of the NetConnect request that loadSDBitmap starts on a cache miss. A what
 * value of 1 means success: msg.obj is a BaseBean holding the Bitmap, which goes to the callback
 * first and is then written to the cache on a SaveThread. Any other what value is logged and the
 * callback gets null, so a non-null callback is required.
 */
package com.velteren.common.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;

class LoadHandler extends Handler {
	private final ImageUtil.SDCImageCallback sdcImageCallback;
	private final String fileName;
	private final String url;
	private final String saveFilePath;
	LoadHandler(ImageUtil.SDCImageCallback sdcImageCallback,String fileName,String url,String saveFilePath){
		this.sdcImageCallback = sdcImageCallback;
		this.fileName = fileName;
		this.url = url;
		this.saveFilePath = saveFilePath;
	}
	@Override
	public void handleMessage(Message msg) {
		  if(msg.what == 1){
		    BaseBean baseBean = (BaseBean)msg.obj;
		    Bitmap bitmap = (Bitmap) baseBean.getObj();
		    
		    sdcImageCallback.imageLoad(bitmap);
		    
		    new SaveThread(url, saveFilePath, bitmap).start();
		   }else{
		    DebugLog.logInfo("\u56fe\u7247:" + fileName + " \u4e0b\u8f7d--\u5931\u8d25");
		    sdcImageCallback.imageLoad(null);
		   }
		  }
}
