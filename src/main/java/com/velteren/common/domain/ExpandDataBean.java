package com.velteren.common.domain;

import java.util.HashMap;
import java.util.List;

/**
 * /support/serviceDemand.do的返回：{"ro":{...},"expandList":[{...},...]}
 */
public class ExpandDataBean extends BaseBean {
	/** 扩展数据列表，每项为一个键值表 */
	public List<HashMap<String, String>> expandList;
}
