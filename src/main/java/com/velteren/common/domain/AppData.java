package com.velteren.common.domain;

import com.velteren.member.domain.LoginBean;

/**
 * 运行时共享的数据
 */
public class AppData {
	/** 当前登录用户，未登录时为null */
	public static LoginBean userData;
}
