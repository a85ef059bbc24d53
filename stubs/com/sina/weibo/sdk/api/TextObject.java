// Stand-in for the Weibo SDK 3.x class com.sina.weibo.sdk.api.TextObject (not served by any registry).
package com.sina.weibo.sdk.api;

/**
 * 微博消息中的文字。
 */
public class TextObject {

    public String text;
}
