/*
 * Bean holding a single public secretKey string, extending BaseBean.
 */
package com.cysabex.widget.find.domain.common;

import com.velteren.common.domain.BaseBean;

public class AgentKeyBean extends BaseBean {
	public String secretKey;
}
