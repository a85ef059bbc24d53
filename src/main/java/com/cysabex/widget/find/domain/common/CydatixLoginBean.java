/*
 * Holds a nested user record of public identity fields such as member id, phone and account.
 */
package com.cysabex.widget.find.domain.common;

import com.velteren.common.domain.BaseBean;

public class CydatixLoginBean extends BaseBean {
	public UserBean user;

	public static class UserBean extends BaseBean {
		public String memberId, sid, phone, account, certNo, name;
	}
}
