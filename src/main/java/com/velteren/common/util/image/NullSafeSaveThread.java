/*
 * Writes a downloaded bitmap into the cache through saveBitmapForUrl on its own thread, so
 * compression and file writes stay off NullSafeLoadHandler's Looper thread.
 */
package com.velteren.common.util.image;

import android.graphics.Bitmap;

class NullSafeSaveThread extends Thread {
	private final String url;
	private final String saveFilePath;
	private final Bitmap bitmap;

	NullSafeSaveThread(String url,String saveFilePath,Bitmap bitmap){
		this.url = url;
		this.saveFilePath = saveFilePath;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		ImageUtil.saveBitmapForUrl(url, saveFilePath, bitmap);
	}
	
}
