/*
 * Mutable holder for one ImageLoader request: view size for downsampling, URL, image type for the
 * save directory, listener, and dealType, where 1 asks for a rounded bitmap.
 */
package com.velteren.common.util.image;

import android.content.Context;

public class ImageLoaderBean {
    public Context context;
    public int viewWidth;
    public int viewHeight;
    public String url;
    public ImageLoader.AsyncImageLoaderListener asyncImageLoaderListener;
    public ImageUtil.SDCImageCallback sdcImageCallback;
    public int imgType;
    public String saveFilePath;
    public String fileName;
    public int dealType = 0;

    public ImageLoaderBean() {

    }

    public ImageLoaderBean(int viewWidth, int viewHeight, String url, int imgType, ImageLoader.AsyncImageLoaderListener asyncImageLoaderListener) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.url = url;
        this.asyncImageLoaderListener = asyncImageLoaderListener;
        this.imgType = imgType;
    }

    /**
     * Leaves asyncImageLoaderListener unset; assign it before passing the bean to
     * ImageLoader.loadImage, whose handler calls it.
     */
    public ImageLoaderBean(Context context, int viewWidth, int viewHeight, String url, int imgType, int dealType) {
        this.context = context;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.url = url;
        this.imgType = imgType;
        this.dealType = dealType;
    }
}
