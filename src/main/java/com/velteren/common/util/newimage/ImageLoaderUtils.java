/*
 * Wraps Glide to load an ImageBean's source into any View, with overloads that tie the request to
 * the application context, an activity or a fragment. loadImage branches on the bean's load type
 * and returns early when the source is empty. Each decoded bitmap goes to resultDeal, which rounds
 * it if asked and then sets it as an ImageView's bitmap or another view's background. loadGif
 * sends animated images straight to an ImageView, and loadImageWithCallBack hands a bitmap at the
 * requested size to a callback. One shared instance is built from the first BaseUI passed in and
 * keeps only the application context.
 */
package com.velteren.common.util.newimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.velteren.common.ui.BaseUI;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.image.ImageDealTool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * 图片获取辅助类
 */
public class ImageLoaderUtils {
	private Context context;
	private static ImageLoaderUtils mInstance;

	/**
	 * Later calls ignore their argument and return the instance built by the first call.
	 */
	public static ImageLoaderUtils getInstance(BaseUI baseUI) {
		if (mInstance == null) {
			synchronized (ImageLoaderUtils.class) {
				if (mInstance == null)
					mInstance = new ImageLoaderUtils(baseUI);
			}
		}
		return mInstance;
	}

	private ImageLoaderUtils(BaseUI baseUI) {
		this.context = baseUI.getApplicationContext();
		// Glide keeps its request on the target view as a tag. A dedicated id leaves the view's
		// plain tag free. Glide only accepts this setting before its first request, so it is done
		// when the instance is built.
		ViewTarget.setTagId(UiTool.getResId(context, "id", "glide_tag_id"));

	}

	/**
	 * 加载图片
	 * 
	 * @param data ImageBean对象
	 * @param view ImageView对象
	 */
	public void loadImage(final ImageBean data, final View view) {
		// Types 0 and 1 share a branch: type 0 loads url and type 1 loads filePath. The early
		// return happens only when both fields are empty. Any load type other than 0, 1 or 2 does
		// nothing.
		if (data.getLoadType() == 0 || data.getLoadType() == 1) {
			if(StringTool.isNull(data.url) && StringTool.isNull(data.filePath)){
				return;
			}
			// With the application context, the request follows the app's lifetime rather than a
			// screen's. DiskCacheStrategy.ALL caches both the source data and the decoded result.
			Glide.with(context)
					.load(data.getLoadType() == 0 ? data.url : data.filePath)
					.asBitmap()					
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new ViewTarget<View, Bitmap>(view) {
						@Override
						public void onResourceReady(Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {
							resultDeal(data, view, resource);
						}
					});
		} else if (data.getLoadType() == 2) {
			if (data.resId == 0){
				return;
			}
			Glide.with(context)
					.load(data.resId)
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new ViewTarget<View, Bitmap>(view) {
						@Override
						public void onResourceReady(Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {
							resultDeal(data, view, resource);
						}
					});
		}
	}
	
	/**
	 * Same flow as the context overload, but Glide pauses and clears the request with this
	 * activity's lifecycle.
	 */
	public void loadImage(FragmentActivity fragmentActivity, final ImageBean data, final View view) {
		if (data.getLoadType() == 0 || data.getLoadType() == 1) {
			if(StringTool.isNull(data.url) && StringTool.isNull(data.filePath)){
				return;
			}
			Glide.with(fragmentActivity)
					.load(data.getLoadType() == 0 ? data.url : data.filePath)
					.asBitmap()					
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new ViewTarget<View, Bitmap>(view) {
						@Override
						public void onResourceReady(Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {
							resultDeal(data, view, resource);
						}
					});
		} else if (data.getLoadType() == 2) {
			if (data.resId == 0){
				return;
			}
			Glide.with(fragmentActivity)
					.load(data.resId)
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new ViewTarget<View, Bitmap>(view) {
						@Override
						public void onResourceReady(Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {
							resultDeal(data, view, resource);
						}
					});
		}
	}
	
	/**
	 * Same flow again, bound to the fragment's lifecycle.
	 */
	public void loadImage(Fragment fragment, final ImageBean data, final View view) {
		if (data.getLoadType() == 0 || data.getLoadType() == 1) {
			if(StringTool.isNull(data.url) && StringTool.isNull(data.filePath)){
				return;
			}
			Glide.with(fragment)
					.load(data.getLoadType() == 0 ? data.url : data.filePath)
					.asBitmap()					
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new ViewTarget<View, Bitmap>(view) {
						@Override
						public void onResourceReady(Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {
							resultDeal(data, view, resource);
						}
					});
		} else if (data.getLoadType() == 2) {
			if (data.resId == 0){
				return;
			}
			Glide.with(fragment)
					.load(data.resId)
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new ViewTarget<View, Bitmap>(view) {
						@Override
						public void onResourceReady(Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {
							resultDeal(data, view, resource);
						}
					});
		}
	}
	
	/**
	 * 加载GIF图片控制
	 * 
	 * @param fragmentActivity
	 * @param data
	 * @param imageView
	 */
	public void loadGif(FragmentActivity fragmentActivity,ImageBean data , ImageView imageView) {
		// GIFs skip resultDeal, so dealType is ignored. SOURCE caches only the original data.
		// thumbnail(0.5f) shows a half-size load until the full one is ready.
		if (data.getLoadType() == 0 || data.getLoadType() == 1) {
			if(StringTool.isNull(data.url) && StringTool.isNull(data.filePath)){
				return;
			}
			Glide.with(fragmentActivity)
					.load(data.getLoadType() == 0 ? data.url : data.filePath)
					.asGif()					
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.thumbnail(0.5f)
					.into(imageView);
		} else if (data.getLoadType() == 2) {
			if (data.resId == 0){
				return;
			}
			Glide.with(fragmentActivity)
					.load(data.resId)
					.asGif()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.thumbnail(0.5f)
					.into(imageView);
		}
	}
	
	public void loadGif(Fragment fragment,ImageBean data,ImageView imageView) {
		if (data.getLoadType() == 0 || data.getLoadType() == 1) {
			if(StringTool.isNull(data.url) && StringTool.isNull(data.filePath)){
				return;
			}
			Glide.with(fragment)
					.load(data.getLoadType() == 0 ? data.url : data.filePath)
					.asGif()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.thumbnail(0.5f)
					.into(imageView);
		} else if (data.getLoadType() == 2) {
			if (data.resId == 0){
				return;
			}
			Glide.with(fragment)
					.load(data.resId)
					.asGif()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.thumbnail(0.5f)
					.into(imageView);
		}
	}

	/**
	 * The round conversion runs before the null and recycled checks, so those checks apply to its
	 * output. A null view stops the display.
	 */
	private void resultDeal(ImageBean data, View view, Bitmap resource) {
		if(data.dealType==1){
			resource=ImageDealTool.toRoundBitmap(resource);
		}
		if (resource == null || resource.isRecycled() || view == null)
			return;
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(resource);
		} else {
			// A view that is not an ImageView gets the bitmap as its background, stretched to its
			// bounds.
			view.setBackgroundDrawable(new BitmapDrawable(resource));
		}
	}

	/**
	 * SimpleTarget(width, height) makes Glide decode at that size instead of measuring a view. A
	 * null or recycled result produces no callback at all.
	 */
	private void loadWithCallBack(String url,
			final ImageBean.OnLoadBitmapCallBack listener, final int width,
			final int height) {
		Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
			@Override
            public void onResourceReady(Bitmap resource,
                    GlideAnimation<? super Bitmap> glideAnimation) {
				if(resource==null||resource.isRecycled())return;
				listener.loadComplete(resource);
            }
		});
	}

	/**
	 * Each type needs its own field: type 0 a non-empty url, type 1 a non-empty filePath, type 2 a
	 * nonzero resId. Any other case calls loadComplete(null) at once on the caller's thread. For
	 * example, a type 1 bean with an empty filePath gets null immediately.
	 */
	public void loadImageWithCallBack(final ImageBean data,
			final ImageBean.OnLoadBitmapCallBack callBack) {
		if (data.getLoadType() == 0 && StringTool.isNotNull(data.url)) {
			loadWithCallBack(data.url, callBack, data.reqWidth, data.reqHeight);
		} else if (data.getLoadType() == 1 && StringTool.isNotNull(data.filePath)) {
			loadWithCallBack(data.filePath, callBack, data.reqWidth, data.reqHeight);
		} else if (data.getLoadType() == 2 && data.resId != 0) {
			Glide.with(context).load(data.resId).asBitmap()
					.into(new SimpleTarget<Bitmap>(data.reqWidth, data.reqHeight) {
						@Override
						public void onResourceReady(Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {
							if (resource == null || resource.isRecycled())
								return;
							callBack.loadComplete(resource);
						}
					});
		} else {
			callBack.loadComplete(null);
		}
	}

	/**
	 * This pauses or resumes only the application-context request manager, which the context-based
	 * loads use. Requests made through the activity or fragment overloads belong to other
	 * managers.
	 */
	public void setPauseWork(boolean pauseWork) {
		if (pauseWork) {
			Glide.with(context).pauseRequests();
		} else {
			Glide.with(context).resumeRequests();
		}
	}

}
