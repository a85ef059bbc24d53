/*
 * Keeps a file cache of downloaded images in one folder per image type under the root path that
 * DebugLog supplies, naming each file after the lowercased last URL segment plus ".imgfile". The
 * load methods look in the cache first: on a hit they decode the file, and on a miss they fetch
 * the image. loadSDBitmap and loadSDBitmapEx fetch through NetConnect with a LoadHandler or
 * NullSafeLoadHandler, while loadBitmapByBean downloads on its own thread, scales to the view
 * size, saves and posts through ImageHandler. Saving goes from saveBitmapForUrl to savaBitmap,
 * which writes PNG or JPEG at quality 100. The clear and delete methods remove cached files by age
 * or empty a whole folder.
 */
package com.velteren.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * SDcard图片统一处理类
 */

public class ImageUtil {

	/**
	 * Files written through saveBitmapForUrl always carry this suffix. The PNG/JPEG check there
	 * runs on the name before the suffix is added, so the stored name does not show the format.
	 */
	public static final String G_IMGFILE_SUFFIX = ".imgfile";			    // 文件后缀

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms; it is a long, so multiplying by a day count in
	 * clearFileByPath stays in long arithmetic.
	 */
	public static final long G_ONE_DAY_TIME = 1000 * 60 * 60 * 24;			// 1天的毫秒数

	/**
	 * 5 days = 432,000,000 ms; used as the age limit in clearOldAdImg.
	 */
	public static final long G_MAX_SAVE_TIME = G_ONE_DAY_TIME * 5;			// 文件保存最大时长,单位：毫秒

	/**
	 * 获取图片存放文件夹名称
	 *
	 * @param imgType  图片类型
	 * @return 文件夹名称
	 */
	public static String getSaveFilePath(int imgType) {
		// Type 0 or any unmapped value falls back to this folder; for example, imgType 7 gives
		// "adimage".
		String saveFilePath = "adimage";
		if (imgType == 1) {
			saveFilePath = "matchimage";
		} else if (imgType == 2) {
			saveFilePath = "findimage";
		} else if (imgType == 3) {
			saveFilePath = "userimage";
		} else if (imgType == 4) {
			saveFilePath = "findimagelist";
		}
		return saveFilePath;
	}
	
	/**
	 * 加载Sd卡图片
	 * 从SD卡中获取图片，有就返回，没有就为空并调接口去下载
	 * 
	 * @param context
	 * @param url 图片地址信息key
	 * @param imgType 图片种类，1：比赛图片；2：发现频道图片；3：用户头像；4：发现列表图片
	 * @param sdcImageCallback 图片下载回调接口
	 * @return Bitmap
	 */
	public static Bitmap loadSDBitmapEx(Context context, final String url,
			int imgType, SDCImageCallback sdcImageCallback) {

		// Non-null only on a cache hit, and then the callback is not called. On a miss it returns
		// null and the result reaches the callback through NullSafeLoadHandler, which accepts a
		// null callback.
		Bitmap bitmap = null;

		// When there is no root path nothing is loaded or requested: the method returns null and
		// the callback gets null at once.
		if (StringTool
				.isNotNull(DebugLog.getRootPath(context))) {

			String saveFiLePath = getSaveFilePath(imgType);
			Handler imageHandler = null;
			String fileName = getFileName(url).toLowerCase();
			fileName = fileName + G_IMGFILE_SUFFIX;
			
			if (isFileExists(fileName, saveFiLePath)) {
				
				// 如果图片存在
				bitmap = getBitmap(fileName, saveFiLePath);
			} else {
				// 如果图片不存在,则通过网络加载,并保存在sd卡上
				imageHandler = new NullSafeLoadHandler(sdcImageCallback,
						fileName, url ,saveFiLePath);

				NetParam netParam = new NetParam(context, url, imageHandler, 1);
				NetConnect netConnect = new NetConnect();
				netConnect.addNet(netParam);
			}
		} else if (sdcImageCallback != null) {
			sdcImageCallback.imageLoad(null);
		}
		return bitmap;
	}
	
	/**
	 * 加载Sd卡图片
	 * 从SD卡中获取图片，有就返回，没有就为空并调接口去下载
	 * 
	 * @param context
	 * @param url 图片地址信息key
	 * @param imgType 图片种类，1：比赛图片；2：发现频道图片；3：用户头像；4：发现列表图片
	 * @param sdcImageCallback 图片下载回调接口
	 * @return Bitmap
	 */
	public static Bitmap loadSDBitmap(Context context, final String url,
			int imgType, SDCImageCallback sdcImageCallback) {

		// Unlike loadSDBitmapEx, a cache hit both returns the bitmap and passes it to the
		// callback. The callback is invoked without a null check in every branch, so callers must
		// supply one.
		Bitmap bmp = null;

		if (StringTool
				.isNotNull(DebugLog.getRootPath(context))) {

			String saveFiLePath = getSaveFilePath(imgType);
			Handler imageHandler = null;
			String fileName = getFileName(url).toLowerCase();
			fileName = fileName + G_IMGFILE_SUFFIX;
			
			if (isFileExists(fileName, saveFiLePath)) {
				// 如果图片存在
				bmp =  getBitmap(fileName, saveFiLePath);
				sdcImageCallback.imageLoad(bmp);
			} else {
				// 如果图片不存在,则通过网络加载,并保存在sd卡上
				imageHandler = new LoadHandler(sdcImageCallback,
						fileName, url ,saveFiLePath);

				NetParam netParam = new NetParam(context, url, imageHandler, 1);
				NetConnect netConnect = new NetConnect();
				netConnect.addNet(netParam);
			}
		} else {
			sdcImageCallback.imageLoad(null);
		}
		
		return bmp;
	}

	/**
	 * 根据ImageLoaderBean图片对象加载图片
	 * 内含图片圆角处理
	 * 
	 * @param imageLoaderBean  图片对象
	 */
	public static void loadBitmapByBean(final ImageLoaderBean imageLoaderBean){
		// Results come back only through the bean's callback; a null bean does nothing.
		if(imageLoaderBean != null && StringTool.isNotNull(DebugLog.getRootPath(imageLoaderBean.context))){
			// 图片存放目录
			final String saveFiLePath = getSaveFilePath(imageLoaderBean.imgType);
			
			String fileName = getFileName(imageLoaderBean.url).toLowerCase();
			fileName = fileName + G_IMGFILE_SUFFIX;
			
			if(isFileExists(fileName,saveFiLePath)){
				// 如果图片存在
				imageLoaderBean.saveFilePath = saveFiLePath;
				imageLoaderBean.fileName = fileName;
				Bitmap bitmap = getBitmap(imageLoaderBean);
				
				// dealType 1 rounds the bitmap through ImageDealTool; any other value leaves it
				// unchanged.
				if(imageLoaderBean.dealType == 1){
					bitmap = ImageDealTool.toRoundBitmap(bitmap);
				}
				if(imageLoaderBean.sdcImageCallback != null){
					imageLoaderBean.sdcImageCallback.imageLoad(bitmap);
				}
			}else{
				// 如果图片不存在,则通过网络加载,并保存在sd卡上
				final ImageHandler imageHandler = new ImageHandler(imageLoaderBean.sdcImageCallback);

				Thread t = new Thread(new Runnable(){

					public void run() {
						// A new client is made for each download; the finally block shuts its
						// connection manager down whether or not the request succeeds.
						HttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = null;
						try {
							httpClient.getParams().setParameter(
									CoreProtocolPNames.PROTOCOL_VERSION,
									HttpVersion.HTTP_1_1);
							httpGet = new HttpGet(imageLoaderBean.url);
							HttpResponse response = httpClient.execute(httpGet);
							// For a non-200 status, or for any exception caught below, no message
							// is sent and the callback is not called.
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 如果服务返回状态吗是200
								HttpEntity httpEntity = response.getEntity();
								byte[] byteIn = EntityUtils.toByteArray(httpEntity);// 图片的字节数
								BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

								// The first decode only fills outWidth and outHeight, so the
								// sample size is chosen before any pixels are allocated.
								bmpFactoryOptions.inJustDecodeBounds = true;
								BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length,
										bmpFactoryOptions);
								
								int heightRatio = 0;
								int widthRatio = 0;
								// Integer division, taking the larger ratio: for an 800x600 image
								// in a 200x200 view, height 600/200=3 and width 800/200=4, so
								// inSampleSize is 4. A zero view side counts as ratio 1, and if
								// neither ratio exceeds 1 the default sample size stays.
								if (imageLoaderBean.viewHeight == 0) {
									heightRatio = 1;
								} else {
									heightRatio = bmpFactoryOptions.outHeight / imageLoaderBean.viewHeight;
								}
								
								if (imageLoaderBean.viewWidth == 0) {
									widthRatio = 1;
								} else {
									widthRatio = bmpFactoryOptions.outWidth / imageLoaderBean.viewWidth;
								}
										
								if (heightRatio > 1 || widthRatio > 1) {
									if (heightRatio > widthRatio) {
										bmpFactoryOptions.inSampleSize = heightRatio;
									} else {
										bmpFactoryOptions.inSampleSize = widthRatio;
									}
								}
								// This must come after the bounds pass, because inJustDecodeBounds
								// has to be false for the second decode to return pixels;
								// inSampleSize set above is left as it is.
								setBitmapFactoryOptions(bmpFactoryOptions);
								
								// 缩放后图片
								Bitmap bitmap = BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length,
										bmpFactoryOptions);
								
								// 使保存图片不失真,不进行压缩
								saveBitmapForUrl(imageLoaderBean.url,saveFiLePath,bitmap);
								
								if(imageLoaderBean.dealType == 1){
									bitmap = ImageDealTool.toRoundBitmap(bitmap);
								}
								
								// ImageHandler casts msg.obj back to Bitmap on its Looper thread.
								Message msg = imageHandler.obtainMessage();
								msg.obj = bitmap;
								imageHandler.sendMessage(msg);
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (httpClient != null
									&& httpClient.getConnectionManager() != null) {
								httpClient.getConnectionManager().shutdown();
							}
						}
					}
				});
				
				t.start();
			}
		} else if (imageLoaderBean != null && imageLoaderBean.sdcImageCallback != null) {
			imageLoaderBean.sdcImageCallback.imageLoad(null);
		}
	}
	
	/**
	 * 保存图片
	 * @param url 图片地址信息key
	 * @param saveFilePath  文件夹路径信息
	 * @param bitmap
	 */
	public static void saveBitmapForUrl(final String url,final String saveFilePath,Bitmap bitmap){
		// Saving is chosen by the name's ending: "x.png" → PNG (0), "x.jpg" or "x.jpeg" → JPEG
		// (1), anything else such as "x.gif" is only logged and not written. Any exception is
		// printed and swallowed.
		try {
			boolean isSave = false;
			String fileName = getFileName(url).toLowerCase();
			String suffixFileName = fileName + G_IMGFILE_SUFFIX;
			int imgFileType = 0;
			
			// 有特殊需求后，就全部变成后缀为.imgfile的文件，那么在处理的时候就要去掉.imgfile
			if(fileName.endsWith("png")){
				imgFileType = 0;
				isSave = true;
			}else if(fileName.endsWith("jpg") || fileName.endsWith("jpeg")){
				imgFileType = 1;
				isSave = true;
			}else{
				isSave = false;
				DebugLog.logInfo("\u8be5\u683c\u5f0f\u7684\u56fe\u7247:" + fileName +" \u4e0d\u4fdd\u5b58");
			}
			
			if(isSave){
				isSave = savaBitmap(suffixFileName, saveFilePath, bitmap,imgFileType);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据图片url获取文件名，url格式应该为"http://xxxxxxxxxxxxxxxxxx/uuid.png"
	 * @param url 图片地址信息key
	 * 
	 * @return
	 */
	public static String getFileName(String url) {
		if (StringTool.isNull(url)) {
			return "";
		}
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 获取存储目录
	 * 
	 * @return
	 */
	public static String getStorageDirectory(String saveFilePath) {
		// The result ends with a separator so callers can append a file name directly, for example
		// root + "/userimage/"; an empty folder name maps to "adimage", the same default as
		// getSaveFilePath.
		String result = "";
		if(StringTool.isNotNull(saveFilePath)){
			result = DebugLog.getRootPath(null) + File.separator + saveFilePath + File.separator;
		}else{
			result = DebugLog.getRootPath(null) + File.separator + "adimage" + File.separator;
		}
		return result;
	}

	/**
	 * 保存图片到SD卡上
	 * 
	 * @param fileName 文件名
	 * @param saveFilePath 文件夹信息值
	 * @param bitmap
	 * @param imgFileType
	 *            0:png,1:jpg
	 * @return
	 */
	public static boolean savaBitmap(String fileName, String saveFilePath, Bitmap bitmap,
			int imgFileType) {
		// A null bitmap returns false without touching the disk.
		boolean result = false;

		if (bitmap == null) {
			return result;
		}

		File file = null;

		File dirFile = new File(getStorageDirectory(saveFilePath));

		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		file = new File(getStorageDirectory(saveFilePath)
				+ fileName);
		FileOutputStream fos = null;
		try {
			// createNewFile does nothing if the file exists, and FileOutputStream truncates it, so
			// saving again overwrites the old content.
			file.createNewFile();
			fos = new FileOutputStream(file);

			// Only 0 and 1 write data; any other type leaves result false, so the empty file is
			// deleted below.
			if (imgFileType == 0) {
				result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} else if (imgFileType == 1) {
				result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
		} catch (IOException e) {

		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				// A failed compress or an IOException leaves an empty or partial file; deleting it
				// keeps isFileExists from treating it as a cache hit later.
				if (!result) {
					if (isFileExists(fileName,saveFilePath)) {
						deleterFile(fileName,saveFilePath);
					}
				}
			} catch (IOException e1) {

			}
		}
		return result;
	}

	/**
	 * 获得压缩后的位图
	 * 
	 * @param fileName 图片文件名,根据图片url获取
	 * @param saveFilePath  图片保存文件夹名称
	 * @return
	 */
	public static Bitmap getBitmap(String fileName, String saveFilePath) {
		// Decodes at full size with no sampling, as RGB_565 (2 bytes per pixel); BitmapFactory
		// returns null if the file cannot be decoded.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeFile(getStorageDirectory(saveFilePath)
				+ fileName, opt);
	}
	
	/**
	 * 根据ImageLoaderBean图片对象获得压缩后的位图
	 * 
	 * @param imageLoaderBean  图片对象
	 * @return
	 */
	public static Bitmap getBitmap(ImageLoaderBean imageLoaderBean) {
		
		// Reads the whole cached file into memory, then uses the same two-pass, size-based decode
		// as the download path in loadBitmapByBean.
		InputStream  ins = null; 
		byte[] byteIn = null;
		String filePath = getStorageDirectory(imageLoaderBean.saveFilePath)+ imageLoaderBean.fileName;
		File imgFile = new File(filePath);
		try{
			if(imgFile.exists()){
				// The file length is cast to int, so the buffer is exactly the file's size.
				byteIn = new byte[(int)imgFile.length()];
				ins = new FileInputStream(imgFile);
				ins.read(byteIn, 0, (int)imgFile.length());
			}
		}catch(Exception e){
		}finally{
			if(ins != null){
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
		}
		
		// 再度缩放图片
		Bitmap bmp = null;
		// A missing or empty file gives a null bitmap and a log entry.
		if(byteIn != null && byteIn.length>0){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length,
					opts);
			
			// Example: a 1000x400 image in a 300x300 view gives width 1000/300=3 and height
			// 400/300=1, so inSampleSize is 3.
			int widthRatio = 0;
			int heightRatio = 0;
			if (imageLoaderBean.viewWidth == 0) {
				widthRatio = 1;
			} else {
				widthRatio = opts.outWidth / imageLoaderBean.viewWidth;
			}

			if (imageLoaderBean.viewHeight == 0) {
				heightRatio = 1;
			} else {
				heightRatio = opts.outHeight / imageLoaderBean.viewHeight;
			}
					
			// 取较大的比例作为采样率,去除余数部分 
			if (heightRatio > 1 || widthRatio > 1) {
				if (heightRatio > widthRatio) {
					opts.inSampleSize = heightRatio;
				} else {
					opts.inSampleSize = widthRatio;
				}
			}
			setBitmapFactoryOptions(opts);
			
			bmp = BitmapFactory.decodeByteArray(byteIn, 0, byteIn.length,
						opts);
		} else {
			DebugLog.logInfo("getBitmap byteIn is null");
		}
		
		return bmp;
	}
	
	/**
	 * 将opts所有变量设置为opts.inJustDecodeBounds = false;
	 * @param opts 位图参数对象
	 */
	public static void setBitmapFactoryOptions(BitmapFactory.Options opts){
		// inSampleSize is not touched, so a sample size chosen before this call is kept.
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
	}
	
	/**
	 * 获取指定的原始BitMap图片
	 * 
	 * @param fileName
	 * @param saveFilePath  图片保存文件夹名称
	 * @return
	 */
	private static Bitmap getOriginBitmap(String fileName, String saveFilePath) {
		// Uses default decode options, with no RGB_565 config and no sampling.
		return BitmapFactory.decodeFile(getStorageDirectory(saveFilePath)
				+ fileName);
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 * @param saveFilePath  图片保存文件夹名称
	 * @return
	 */
	public static boolean isFileExists(String fileName, String saveFilePath) {
		// Builds the same path as the save and load methods; this checks existence only, so an
		// empty file also counts.
		File file = new File(getStorageDirectory(saveFilePath)
				+ fileName);
		return file.exists();
	}

	/**
	 * 获取文件大小
	 * 
	 * @param fileName
	 * @param saveFilePath  图片保存文件夹名称
	 * @return
	 */
	public static long getFileSize(String fileName, String saveFilePath) {
		// java.io.File.length returns 0 for a missing file.
		File file = new File(getStorageDirectory(saveFilePath)
				+ fileName);
		return file.length();
	}

	/**
	 * 删除指定文件
	 * 
	 * @param fileName
	 * 			文件名
	 * @param saveFilePath  图片保存文件夹名称
	 */
	public static void deleterFile(String fileName, String saveFilePath) {
		// Gives the same path as the concatenated form elsewhere, because getStorageDirectory
		// already ends with a separator.
		File file = new File(getStorageDirectory(saveFilePath),
				fileName);
		file.delete();
	}
	
	/**
	 * 删除当前文件夹和文件夹下所有文件
	 * 
	 * @param saveFilePath  图片保存文件夹名称
	 */
	public static void deleteFile(String saveFilePath) {
		// Only direct children are deleted; File.delete fails on a non-empty subdirectory, and
		// then the folder's own delete fails too.
		File dirFile = new File(getStorageDirectory(saveFilePath));
		if(dirFile.exists()){
			if(dirFile.isDirectory()){
				String[] children = dirFile.list();
				for (int i=0; i<children.length; i++) {
					new File(dirFile, children[i]).delete();
				}
			}
			dirFile.delete();
		}
	}
	
	/**
	 * 清除过期广告图片
	 * @param saveFilePath 文件夹路径信息
	 */
	public static void clearOldAdImg(String saveFilePath) {
		// Works on any folder name. Example: a file modified 6 days ago is 518,400,000 ms old,
		// which is more than 432,000,000, so it is deleted.
		File dirFile = new File(getStorageDirectory(saveFilePath));
		if (dirFile.exists() && dirFile.isDirectory()) {

			// 文件集合
			File[] files = dirFile.listFiles();

			long nowDay = new Date().getTime();

			for (File file : files) {
				if (nowDay - file.lastModified() > G_MAX_SAVE_TIME) {
					file.delete();
				}
			}
		}
	}

	
	/**
	 * 清除指定文件或文件夹下所有文件
	 * @param imgType 图片类型
	 * @param intervalDay 保留天数信息
	 */
	public static void clearFileByPath(int imgType,int intervalDay) {
		// intervalDay 2 sets the limit to 172,800,000 ms; intervalDay 0 deletes every file whose
		// modification time is in the past. If the path is a plain file rather than a folder, that
		// file is deleted.
		File dirFile = new File(getStorageDirectory(getSaveFilePath(imgType)));
		
		if(dirFile.exists()){
			if (dirFile.isDirectory()) {
				// 文件集合
				File[] files = dirFile.listFiles();

				long nowDay = new Date().getTime();

				for (File file : files) {
					if (nowDay - file.lastModified() > G_ONE_DAY_TIME * intervalDay) {
						file.delete();
					}
				}
			} else {
				dirFile.delete();
			}
		}
	}
	
	/**
	 * Bitmap 转换成byte数组
	 * 
	 * @param bmp
	 *            图像
	 * @param needRecycle
	 *            是否回收
	 * @return byte数组
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		// Always writes PNG at 100. Recycling happens after compress, so the bytes are already
		// captured, but the bitmap cannot be drawn afterwards.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Bitmap 转换成byte数组，可指定压缩质量
	 *
	 * @param bmp
	 *            图像
	 * @param needRecycle
	 *            是否回收
	 * @param quality
	 * 			压缩质量
	 * @return byte数组
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, int quality) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Same as the two-argument form, except that the given quality goes to compress instead of
		// 100.
		bmp.compress(Bitmap.CompressFormat.PNG, quality, output);
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Used by loadBitmapByBean: the download thread posts the bitmap in msg.obj, and this hands it
	 * to the callback on the Looper thread.
	 */
	static class ImageHandler extends Handler {

		private SDCImageCallback sdcImageCallback;

		public ImageHandler(SDCImageCallback sdcImageCallback) {
			this.sdcImageCallback = sdcImageCallback;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Runs on the Looper thread that created the handler; a null callback is skipped.
			if (sdcImageCallback != null) {
				sdcImageCallback.imageLoad((Bitmap) msg.obj);
			}
		}
	}

	/**
	 * A null argument means no bitmap, either because the root path is empty or because a
	 * NetConnect download reported failure to LoadHandler or NullSafeLoadHandler.
	 */
	public interface SDCImageCallback {
		void imageLoad(Bitmap bitmap);
	}

}
