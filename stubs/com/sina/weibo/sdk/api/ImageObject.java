// Stand-in for the Weibo SDK 3.x class com.sina.weibo.sdk.api.ImageObject (not served by any registry).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微博消息中的图片：图片按 JPEG 压缩成字节后随请求交给微博客户端。
 */
public class ImageObject {

    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
