package com.velteren.common.domain;

/**
 * JSON返回中的"ro"对象：响应码和响应信息
 */
public class Ro {
	/** 响应码，"0000"为成功 */
	public String respCode;
	/** 响应信息 */
	public String respMesg;
}
