/*
 * Static Android image helpers that read an image's aspect ratio, decode images downsampled to
 * size limits, make thumbnails, crop to rounded or circular shapes, turn a Uri into a file path,
 * re-encode a JPEG to fit a size budget and launch the gallery or camera. The decoding methods
 * share one pattern: a bounds-only pass fills outWidth and outHeight, a sample size is worked out,
 * and then the same Options object does the real decode. getImageThumbnail and compressBitmap
 * build on the file-path compressImage. The class has no fields, so no state is shared between
 * calls.
 */
package com.velteren.common.util.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;
import android.util.Log;

import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDealTool {

	/**
	 * 根据本就资源id,计算出该图片的宽高比
	 * 
	 * @param context
	 * @param imgId
	 * @return
	 */
	public static float computeRatio(Context context, int imgId) {
		// 获得图片原始大小
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 仅计算bitmap的宽度和高度，并不去真的加载bitmap到内存中
		opts.inJustDecodeBounds = true;
		// The bounds-only decode returns no bitmap; only opts.outWidth and opts.outHeight are
		// filled, so the ratio costs no pixel memory.
		BitmapFactory.decodeResource(context.getResources(), imgId, opts);
		float img_x = opts.outWidth;
		float img_y = opts.outHeight;
		// Width divided by height in float arithmetic: a 1920x1080 image gives about 1.78, and any
		// value above 1 means landscape.
		return img_x / img_y;
	}

	/**
	 * 根据图片地址,计算出该图片的宽高比
	 * 
	 * @param context
	 * @param fileName
	 *            图片地址
	 * @return
	 */
	public static float computeRatio(Context context, String fileName) {
		// 获得图片原始大小
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 仅计算bitmap的宽度和高度，并不去真的加载bitmap到内存中
		opts.inJustDecodeBounds = true;
		// The same bounds-only pass as the resource overload, but read from a file path.
		BitmapFactory.decodeFile(fileName, opts);
		float img_x = opts.outWidth;
		float img_y = opts.outHeight;
		return img_x / img_y;
	}

	/**
	 * 根据图片,计算出该图片的宽高比
	 * 
	 * @param bitmap
	 * @return 图片为null时返回0
	 */
	public static float computeRatio(Bitmap bitmap) {

		// A null bitmap yields 0 instead of an exception, and getVideoThumbnail receives that 0 as
		// its ratio.
		if(bitmap == null){
			
			return 0;
		}
		
		float img_x = bitmap.getWidth();
		float img_y = bitmap.getHeight();
		return img_x / img_y;
	}

	/**
	 * 根据本地资源图片,进行压缩
	 * 
	 * @param comLimitWidth
	 *            压缩宽度限制(传0以屏幕宽度为限制)
	 * @param comLimitHeight
	 *            压缩高度限制(传0以屏幕高度为限制)
	 * 
	 * @return
	 */
	public static Bitmap compressImage(Context context, int comLimitWidth, int comLimitHeight, int imgId) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();// 当前屏幕的属性
		int limitWidth;
		int limitHeight;

		// A limit of 0 falls back to the screen size from the display metrics, so
		// compressImage(context, 0, 0, ...) bounds the image to one screen.
		if (comLimitWidth == 0) {

			limitWidth = metrics.widthPixels;

		} else {

			limitWidth = comLimitWidth;
		}

		if (comLimitHeight == 0) {

			limitHeight = metrics.heightPixels;

		} else {

			limitHeight = comLimitHeight;
		}

		// 获得图片原始大小
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 仅计算bitmap的宽度和高度，并不去真的加载bitmap到内存中
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), imgId, opts);

		float originWidth = opts.outWidth;
		float originHeight = opts.outHeight;

		// 计算需要缩放采样的比例
		float bili_x = originWidth / (float) limitWidth;
		float bili_y = originHeight / (float) limitHeight;

		// The larger of the two ratios decides the sample, rounded by adding 0.5. For example, a
		// 4000x3000 image with limits 1080x1920 gives bili_x 3.70 and bili_y 1.56, so inSampleSize
		// = (int) 4.20 = 4. When neither ratio exceeds 1, inSampleSize keeps its default and the
		// image decodes at full size.
		if ((bili_x > 1) && (bili_x >= bili_y)) {

			opts.inSampleSize = (int) (bili_x + 0.5);

		} else if ((bili_y > 1) && (bili_y >= bili_x)) {

			opts.inSampleSize = (int) (bili_y + 0.5);
		}

		// 真的解析生成bitmap到内存中
		opts.inJustDecodeBounds = false;
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), imgId, opts);

		return image;
	}

	/**
	 * 根据本地图片路径,进行压缩
	 * 
	 * @param comLimitWidth
	 *            压缩宽度限制(传0以屏幕宽度为限制)
	 * @param comLimitHeight
	 *            压缩高度限制(传0以屏幕高度为限制)
	 * 
	 * @return
	 */
	public static Bitmap compressImage(Context context, int comLimitWidth, int comLimitHeight,
			String filePath) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();// 当前屏幕的属性
		int limitWidth;
		int limitHeight;

		if (comLimitWidth == 0) {

			limitWidth = metrics.widthPixels;

		} else {

			limitWidth = comLimitWidth;
		}

		if (comLimitHeight == 0) {

			limitHeight = metrics.heightPixels;

		} else {

			limitHeight = comLimitHeight;
		}

		// 获得图片原始大小
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 仅计算bitmap的宽度和高度，并不去真的加载bitmap到内存中
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);

		float originWidth = opts.outWidth;
		float originHeight = opts.outHeight;

		// 计算需要缩放采样的比例
		float bili_x = originWidth / (float) limitWidth;
		float bili_y = originHeight / (float) limitHeight;

		// The same sampling rule as the resource overload: the dominant side's ratio, rounded to
		// the nearest integer, and applied only when it exceeds 1.
		if ((bili_x > 1) && (bili_x >= bili_y)) {

			opts.inSampleSize = (int) (bili_x + 0.5);

		} else if ((bili_y > 1) && (bili_y >= bili_x)) {

			opts.inSampleSize = (int) (bili_y + 0.5);
		}

		// 真的解析生成bitmap到内存中
		opts.inJustDecodeBounds = false;
		Bitmap image = BitmapFactory.decodeFile(filePath, opts);

		return image;
	}

	/**
	 * 根据本地资源图片,进行像素压缩
	 * 
	 * @param comLimitWidth
	 *            压缩宽度限制(传0以屏幕宽度为限制)
	 * @param comLimitHeight
	 *            压缩高度限制(传0以屏幕高度为限制)
	 * 
	 * @return
	 */
	public static Bitmap compressImageRGB(Context context, int comLimitWidth, int comLimitHeight,
			int imgId, Bitmap.Config rgb_config) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();// 当前屏幕的属性
		int limitWidth;
		int limitHeight;

		if (comLimitWidth == 0) {

			limitWidth = metrics.widthPixels;

		} else {

			limitWidth = comLimitWidth;
		}

		if (comLimitHeight == 0) {

			limitHeight = metrics.heightPixels;

		} else {

			limitHeight = comLimitHeight;
		}

		// 获得图片原始大小
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 仅计算bitmap的宽度和高度，并不去真的加载bitmap到内存中
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), imgId, opts);

		// 计算需要缩放采样的比例
		opts.inSampleSize = calculateInSampleSize(opts, limitWidth, limitHeight);

		// 配置采样的相关参数
		// 真的解析生成bitmap到内存中
		opts.inJustDecodeBounds = false;
		// inPurgeable和inInputShareable是成对出现的
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		// rgb_config picks the pixel format of the decoded bitmap, which sets its bytes per pixel
		// alongside the sampling.
		opts.inPreferredConfig = rgb_config;
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), imgId, opts);

		return image;
	}

	/**
	 * 计算缩放的最合适比例
	 * 
	 * @param options
	 * @param reqWidth
	 *            达到requestWidth
	 * @param reqHeight
	 *            达到requestHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// The value starts at 1, meaning no downsampling, and is returned unchanged when the image
		// already fits within both requested sides.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 取实际宽高的一半
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			// 选择宽和高中最小的比例作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			while (heightRatio / inSampleSize > reqHeight
					&& widthRatio / inSampleSize > reqWidth) {
				// Doubling keeps the sample a power of two. For example, 4000x3000 with request
				// 1000x750 gives halves of 2000x1500; at sample 1 both exceed the request, so it
				// becomes 2; then 2000/2 = 1000 is not above 1000, so the loop stops at 2.
				inSampleSize *= 2;
			}

			long totalPixels = (width / inSampleSize) * (height / inSampleSize);

			// The cap is twice the requested pixel count. In the example, 2000x1500 = 3,000,000
			// pixels exceeds 1000*2*750 = 1,500,000, so the sample becomes 4 with 750,000 pixels,
			// which fits.
			final long totalReqPixelsCap = reqWidth * 2 * reqHeight;

			while (totalPixels > totalReqPixelsCap) {
				inSampleSize *= 2;
				// Each doubling of the sample quarters the pixel count, so dividing by 4 tracks it
				// without recomputing the dimensions.
				totalPixels /= 4;
			}
		}

		return inSampleSize;
	}

	/**
	 * 获取视频的缩略图 先通过ThumbnailUtils来创建一个视频的缩略图，然后再利用ThumbnailUtils来生成指定大小的缩略图。
	 * 如果想要的缩略图的宽和高都小于MICRO_KIND，则类型要使用MICRO_KIND作为kind的值，这样会节省内存。
	 * 
	 * @param videoPath
	 *            视频的路径
	 * @param width
	 *            指定输出视频缩略图的宽度
	 * @param height
	 *            指定输出视频缩略图的高度度
	 * @param kind
	 *            参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。 其中，MINI_KIND:
	 *            512 x 384，MICRO_KIND: 96 x 96
	 * @return 指定大小的视频缩略图
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {

		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		Log.d("fxj", "bitmap为null?:" + (bitmap == null));
		
		// When both sizes are 0, the raw frame from createVideoThumbnail is returned unscaled.
		// Otherwise a missing side comes from the aspect ratio: ratio 1.78 with width 320 and
		// height 0 gives (int)(320 / 1.78 + 0.5) = 180.
		if(width != 0 || height != 0){  // 宽高只给一个时按原图比例计算另一个
			
			float ration = ImageDealTool.computeRatio(bitmap);
			if (height == 0) {
				
				height = (int) (width / ration + 0.5);
			}
			if (width == 0) {
				
				width = (int) (height * ration + 0.5);
			}
			// extractThumbnail scales and center-crops to exactly width x height. With
			// OPTIONS_RECYCLE_INPUT the original frame is recycled, so only the returned bitmap
			// stays usable.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		
		return bitmap;
	}

	/**
	 * 获取图片缩略图
	 * 
	 * @param filepath
	 *            图片路径
	 * @param width
	 *            指定缩略图宽度
	 * @param height
	 *            指定缩略图高度
	 * @return 指定大小的图片缩略图
	 */
	public static Bitmap getImageThumbnail(Context context, String filepath, int width, int height) {

		// 压缩图片分辨率到与目标分辨率（最好等比例）相近
		Bitmap tempBitmap = compressImage(context, 0, 0, filepath);
		// Decoding first with screen-sized limits means extractThumbnail crops a smaller bitmap
		// than the full file; that intermediate bitmap is then recycled.
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(tempBitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * 获取图片缩略图
	 * 
	 * @param bitmap
	 *            原Bitmap图
	 * @param width
	 *            指定缩略图宽度
	 * @param height
	 *            指定缩略图高度
	 * @return 指定大小的图片缩略图
	 */
	public static Bitmap getImageThumbnail(Context context, Bitmap bitmap, int width, int height) {
		// OPTIONS_RECYCLE_INPUT recycles the caller's bitmap, so the caller must use only the
		// returned thumbnail afterwards.
		Bitmap imageThumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return imageThumbnail;
	}

	/**
	 * 得到圆角图
	 * 
	 * @param bitmap
	 *            原图片
	 * @param roundPixels
	 *            圆角的弧度
	 * @return 圆角图片
	 */
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap,
			float roundPixels) {
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		// ARGB_4444 keeps an alpha channel, which the transparent corners need, at 4 bits per
		// channel.
		Bitmap roundCornerImg = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(roundCornerImg);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		Rect source_rect = new Rect(0, 0, width, height);
		RectF sourcef_rect = new RectF(source_rect);

		// 画出一个黑色背景的相同长宽的圆角矩形,覆盖bitmap
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded rectangle is drawn first and acts as the destination mask, with roundPixels
		// as both the x and y corner radius.
		canvas.drawRoundRect(sourcef_rect, roundPixels, roundPixels, paint);

		// 将传进来的图片按照指定模式处理(把这个源图片与目标图片画到画布上用指定模式混合，这里表示重叠处保持前景)
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// With SRC_IN, image pixels survive only where the mask is already opaque, so the corners
		// keep the fully transparent fill from drawARGB(0, 0, 0, 0).
		canvas.drawBitmap(bitmap, source_rect, source_rect, paint);

		return roundCornerImg;
	}

	/**
	 * 从Uri中获取图片真实地址
	 * 
	 * @return
	 */
	public static String getRealFilePath(Context context, Uri uri) {

		String data = null;

		if (uri != null) {
			String scheme = uri.getScheme();
			// A Uri with no scheme or with the file scheme already holds a filesystem path, so its
			// path part is returned directly.
			if (scheme == null) {
				data = uri.getPath();
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				data = uri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				// For content Uris the media DATA column is queried. The result stays null when
				// the cursor is null, has no rows or lacks the column.
				Cursor cursor = context.getContentResolver().query(uri,
						new String[] { ImageColumns.DATA }, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(ImageColumns.DATA);

						if (index > -1) {
							data = cursor.getString(index);
						}
					}
					// The cursor is closed whether or not a row was found.
					cursor.close();
				}
			}
		}

		// The result is null for a null Uri or for any other scheme, such as http.
		return data;
	}

	/**
	 * 把图片插入到系统图库
	 * 
	 * @param file
	 */
	public static void saveImageToGallery(Context context, File file) {

		// 通知媒体扫描,把文件插入到系统图库
		Uri uri = Uri.fromFile(file);

		// ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file where it already
		// is; the file is not copied or moved.
		Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);

		context.sendBroadcast(broadcastIntent);
	}

	/**
	 * 重新生成压缩比例合适的图片
	 * 
	 * @param imgPath
	 *            图片地址
	 * @param maxWidth
	 *            限定压缩宽度
	 * @param maxHeight
	 *            限定压缩高度
	 * @param limitSize
	 *            定义压缩后图片的最大值(KB)
	 * @param callBack
	 *            压缩后图片的路径回调
	 */
	public static void compressBitmap(final Context context, final String imgPath,
			final int maxWidth, final int maxHeight, final int limitSize,
			final CompressImgCallBack callBack) {

		// Each call starts a new thread for decoding, encoding and writing, and the method returns
		// at once.
		Thread compressBitmap = new Thread(new Runnable() {

			@Override
			public void run() {

				// 1.先压缩到宽高与限定的大致相同
				Bitmap tempBitmap = compressImage(context, maxWidth, maxHeight, imgPath);
				if (tempBitmap == null) {
					callBack.onCompressImg(null);
					return;
				}

				// 2.再循环粗略压缩至指定大小
				// 首先确定生成图片的存放路径
				String compressDirPath = ImageUtil.getStorageDirectory(ImageUtil
						.getSaveFilePath(2));
				File compressDir = new File(compressDirPath);
				if (!compressDir.exists()) {
					compressDir.mkdirs();
				}

				// 循环压缩
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Encoding starts at quality 100 and drops by 10 on each pass, re-encoding into
				// the reset buffer until the size in whole KB is at most limitSize. For example,
				// with limitSize 200, results of 450 KB at 100 and 300 KB at 90 are rejected, and
				// 190 KB at 80 is kept.
				int outQuality = 100;
				tempBitmap.compress(Bitmap.CompressFormat.JPEG, outQuality, baos);
				while (baos.toByteArray().length / 1024 > limitSize) {
					// Below quality 10 the loop stops and keeps the last, smallest encoding.
					if (outQuality < 10) {
						break;
					}
					baos.reset();
					outQuality -= 10;
					tempBitmap.compress(Bitmap.CompressFormat.JPEG, outQuality, baos);
				}

				// 写入文件
				String compressImgPath = compressDirPath + "compress" + Thread.currentThread().getId() + ".jpg";
				File compressFile = new File(compressImgPath);
				FileOutputStream fos = null;
				// Write errors only print a stack trace; the existence and length check below
				// decides whether the callback fires.
				try {
					compressFile.createNewFile();
					fos = new FileOutputStream(compressFile);
					fos.write(baos.toByteArray());
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// A path reaches the callback only for a non-empty file, and null for an image that
				// can't be decoded. It runs on this worker thread, not the caller's thread.
				if (compressFile.exists() && compressFile.length() != 0) {

					callBack.onCompressImg(compressImgPath);
				}
			}
		});

		compressBitmap.start();
	}

	/**
	 * The callback for compressBitmap receives either the path of the written JPEG or null.
	 */
	public static interface CompressImgCallBack {

		public void onCompressImg(String imgPath);
	}

	/**
	 * 把图片裁成圆形
	 * 
	 * @param bitmap
	 *            需要修改的图片
	 * @return 圆形图片
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// For portrait or square images the source is the top width x width square. For landscape
		// images, half of the extra width is clipped from each side to center the square. For
		// example, 400x300 gives clip 50, source x 50..350 and roundPx 150.
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			// Overwriting height makes the output bitmap below square, with its side equal to the
			// shorter side.
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;

			float clip = (width - height) / 2;

			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;

			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
				(int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		// The circle centered at (roundPx, roundPx) with radius roundPx fills the square. Its
		// color only needs to be opaque, because SRC_IN reads the destination alpha.
		canvas.drawCircle(roundPx, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source rect is scaled into the square dst. With an odd width difference, such as
		// 401x300, clip truncates to 50, so a 301-wide strip is drawn into 300 pixels.
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 根据图片路径判定,图片的类型
	 * 
	 * @return 0:png -1:不是图片 1:jpg
	 */
	public static int getImageType(String imgPath) {

		int desWebImgType = -1;

		// The suffix is checked only when StringTool.isNotNull accepts the path; otherwise the
		// result stays -1.
		if (StringTool.isNotNull(imgPath)) {

			imgPath = imgPath.toLowerCase();
			// Only the lowercased ending of the path string is compared, with no dot required, so
			// "photo.PNG" gives 0 and the file contents are never examined.
			if (imgPath.endsWith("png")) {

				desWebImgType = 0;

			} else if (imgPath.endsWith("jpg") || imgPath.endsWith("jpeg")) {

				desWebImgType = 1;

			}
		}

		return desWebImgType;
	}

	/**
	 * 复制源文件到目标路径
	 * 
	 * @param inFilePath
	 * @param outFilePath
	 * @return 是否复制成功
	 */
	public static boolean transFileFormat(String inFilePath, String outFilePath) {

		boolean result = false;
		FileInputStream in = null;
		BufferedOutputStream out = null;

		try {
			File file = new File(inFilePath);
			// The whole input file is read into one array sized by file.length() and written out
			// unchanged, with no image decoding or re-encoding.
			byte[] b = new byte[(int) file.length()];
			in = new FileInputStream(file);
			in.read(b);

			File outFile = new File(outFilePath);
			FileOutputStream fstream = new FileOutputStream(outFile);
			out = new BufferedOutputStream(fstream);
			out.write(b);
			out.flush();
			// The result becomes true only when every step before this has run without an
			// exception; any exception leaves it false.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing out also closes the FileOutputStream it wraps; in is closed separately
			// afterwards.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 选择本地图片
	 * 
	 * @param activity
	 */
	public static void selectNativeImg(Activity activity, int requestCode) {

		Intent innerIntent = new Intent();
		innerIntent.setAction(Intent.ACTION_PICK);
		innerIntent.setType("image/png,image/jpg");
		// ACTION_PICK with this MIME type string opens a picker, and the chosen item returns to
		// the activity's onActivityResult under requestCode.
		activity.startActivityForResult(innerIntent, requestCode);
	}

	/**
	 * 选择相机拍照
	 * 
	 * @param activity
	 * @return 该拍照图片的绝对路径
	 */
	public static String selectCaptureImg(Activity activity, int requestCode) {

		Intent innerIntent = new Intent();
		innerIntent.setAction("android.media.action.IMAGE_CAPTURE");
		// Photos go in a userimage subfolder of the directory from DebugLog.getRootPath, which is
		// created if absent.
		File userFileDir = new File(DebugLog.getRootPath(activity), "userimage");
		if (!userFileDir.exists()) {
			userFileDir.mkdirs();
		}
		String captureImgName = System.currentTimeMillis() + ".png"; // 确保路径唯一使用

		File capturePath = new File(userFileDir, captureImgName);
		Uri uri = Uri.fromFile(capturePath);

		// The "output" extra tells the camera app where to write the full image. The file exists
		// only after the capture activity returns, so callers read the returned path in
		// onActivityResult.
		innerIntent.putExtra("output", uri);
		activity.startActivityForResult(innerIntent, requestCode);

		return capturePath.getAbsolutePath();
	}

}
