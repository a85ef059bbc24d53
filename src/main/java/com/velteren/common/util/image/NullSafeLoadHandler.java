/*
 * Handles the NetConnect result for loadSDBitmapEx the same way LoadHandler does, except that each
 * callback call is skipped when the callback is null. A what value of 1 still starts a
 * NullSafeSaveThread with the bitmap from the BaseBean in msg.obj, so the image is cached even
 * without a callback. Failures are logged.
 */
package com.velteren.common.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;

class NullSafeLoadHandler extends Handler {
	private final ImageUtil.SDCImageCallback sdcImageCallback;
	private final String fileName;
	private final String url;
	private final String saveFilePath;
	NullSafeLoadHandler(ImageUtil.SDCImageCallback sdcImageCallback,String fileName,String url,String saveFilePath){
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
		    if (sdcImageCallback != null) {
		     sdcImageCallback.imageLoad(bitmap);
		    }
		    new NullSafeSaveThread(url, saveFilePath, bitmap).start();
		   }else{
		    DebugLog.logInfo("\u56fe\u7247:" + fileName + " \u4e0b\u8f7d--\u5931\u8d25");
		    if (sdcImageCallback != null) {
		     sdcImageCallback.imageLoad(null);
		    }
		   }
		 }
}
