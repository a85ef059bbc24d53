/*
 * Takes all WeChat response handling from EntryActivity unchanged, under its own activity name.
 */
package com.cydatix.yingqiu.wxapi;

public class WXEntryActivity extends EntryActivity { }
