/*
 * Identical to EntryActivity; responses sent to this activity go through EntryActivity's onResp.
 */
package com.cydatix.yingqiu.wxapi;

public class WXPayEntryActivity extends EntryActivity { }
