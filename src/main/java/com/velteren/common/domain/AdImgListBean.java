/*
 * Holds the ad images from the ad image reply: one standalone image with its link, plus an ordered
 * list of AdImgBean items that the parser appends one by one.
 */
package com.velteren.common.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告图列表
 */
public class AdImgListBean extends BaseBean {
	/** 单张图片地址（退屏广告图用） */
	public String pigUrl;
	/** 单张图片的跳转地址（退屏广告图用） */
	public String actionUrl;
	/** 广告图列表，按返回顺序 */
	public List<AdImgBean> adImgList = new ArrayList<AdImgBean>();

	/** 加一张广告图到列表末尾 */
	public void addBeanToList(AdImgBean adImgBean) {
		adImgList.add(adImgBean);
	}

	/**
	 * 一张广告图
	 */
	public class AdImgBean {
		/**
		 * Server id of the ad image, kept as text.
		 */
		public String billId;
		/** 图片地址 */
		public String pigUrl;
		/** 点击跳转地址 */
		public String actionUrl;
		/**
		 * Title and content text of the ad, filled from the bill block.
		 */
		public String title;
		public String content;
		/** 图片尺寸 */
		public String pigSize;
		/** 点击的响应类型 */
		public String actionType;
	}
}
