// Stand-in for the Weibo SDK 3.x class com.sina.weibo.sdk.api.WeiboMultiMessage (not served by any registry).
package com.sina.weibo.sdk.api;

/**
 * 一条微博消息：文字和图片。
 */
public class WeiboMultiMessage {

    public TextObject textObject;

    public ImageObject imageObject;
}
