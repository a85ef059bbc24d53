/*
 * Shows a full-screen share panel for the data in a ShareBean, then sends the chosen content to WX
 * friends, WX timeline, Weibo, QQ or Qzone, or copies its link. share stores the bean, its
 * Activity and its content type in static fields and checks readiness with isDataFinished. Each
 * panel click sets ControlConfig.S_shareType, then shareByType builds the image into the shared
 * bmp and shareZXHD dispatches to one channel method. The channel methods read these statics, so
 * share must run first. QQ, Qzone and Weibo results return through listeners and
 * authorizeCallBack, and afterGuessliveShare, sendStatics and sendStaticsForFind report shares to
 * the server.
 */
package com.cysabex.widget.control.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.widget.control.dialog.CustomDialog;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.domain.Ro;
import com.velteren.common.util.ActivityTool;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.image.ImageUtil;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.xml.BaseHandler;
import com.velteren.common.util.xml.BaseNetHandler;
import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All members are static and hold one share at a time, so a later share call replaces the bean,
 * context and type that pending listener callbacks of an earlier share will then read.
 */
public class ShareTool {
	// 分享内容类型
	public static final int G_hdzx = 1; // 活动资讯
	/**
	 * Content-type values are compared with contentType, while the channel values below are
	 * compared with ControlConfig.S_shareType, so the equal numbers 3, 4 and 5 in both groups
	 * never collide.
	 */
	public static final int G_zh = 2; // 综合
	public static final int G_hmdg = 3;
	public static final int G_hmdt = 4; // 合买大厅
	public static final int G_jsjc = 5;
	
	// 分享渠道
	public static final int G_xlwb = 3; // 新浪微博
	public static final int G_qqhy = 4; // QQ好友
	public static final int G_qzone = 5; // QQ空间
	
	/**
	 * Lowest value of getWXAppSupportAPI that wxCheckSuportApi accepts before a timeline share is
	 * allowed.
	 */
	public static final int WX_TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private static final int SINAWB_SUPPORTED_VERSION = 10351;
	private static final int WX_THUMB_SIZE = 130;
	
	public static final String FXTYPE = "2333290"; // 分享路径参数 shareType
	/**
	 * Public and non-final, so the host can set the ids before sharing; wxRegistAPP, qqShare and
	 * qzoneShare read them at call time.
	 */
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	
	// 微信好友
	public static final int G_wxhy = 1;
	// 微信朋友圈
	public static final int G_pyq = 2;
	
	//---------------------------------
	//          新浪微博
	//---------------------------------
	public static final String G_consumer_key="YOUR_WEIBO_APP_KEY"; 				// 应用授权基本参数
	public static final String G_redirect_url="http://www.sina.com"; 	// 应用授权回调页
	public static final String G_SCOPE="email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";// 权限
	
	/**
	 * Kept static so authorizeCallBack can hand activity results to the handler created by the
	 * latest sinaWbShare authorization.
	 */
	protected static Oauth2AccessToken mAccessToken;
	protected static SsoHandler mSsoHandler;
	
	/**
	 * Recreated by each qqShare and qzoneShare call; authorizeCallBack forwards activity results
	 * to it.
	 */
	public static Tencent mTencent;
	
	
	/**
	 * IWeiboShareAPI 的实例
	 */
	public static IWeiboShareAPI weiboApi;
	/**
	 * IWXAPI 的实例
	 */
	public static IWXAPI WX_api;
	/**
	 * Set by share and afterGuessliveShare; the toasts, dialogs, SDK calls and resource lookups
	 * here all use this Activity.
	 */
	public static Activity context;
	public static String picPath;//QQ分享的图片路径
	public static Bitmap bmp;//分享的图片
	/**
	 * Rebuilt in shareZXHD before each share as "link_", the encrypted url without its query, "_"
	 * and the current milliseconds.
	 */
	public static String shareResourceId; // 分享的资源Id
	
	/** 分享内容类型. */
	private static int contentType;
	/** 分享数据. */
	private static ShareBean shareBean;


	/**
	 * @Title: share
	 * @Description: 显示分享面板
	 * @param iShareBean 分享数据
	 */
	public static void share(ShareBean iShareBean) {
		// These assignments must come first, because isDataFinished, registerWeibo and the later
		// channel methods read the static bean, context and type.
		ShareTool.shareBean = iShareBean;
		ShareTool.context = shareBean.getContext();
		contentType = iShareBean.getShareType();
		// Runs on every share call but creates the Weibo API only while weiboApi is still null.
		registerWeibo();
		if(isDataFinished()){
			// A focusable, transparent popup sized to match its parent covers the whole screen,
			// anchored at the top-left of the decor view.
			final PopupWindow pop = new PopupWindow(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(UiTool.getResId("layout", "control_customdialog_share"),null);
			pop.setContentView(view);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setFocusable(true);
			pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pop.showAtLocation(context.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
			view.findViewById(UiTool.getResId("id", "tv_cancel")).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			// One listener serves all six entries: it dismisses the panel first, then maps the
			// clicked id to a channel value in ControlConfig.S_shareType, which shareByType reads
			// afterwards. A WX entry returns early with a toast when the client is missing or too
			// old, and copy returns after its toast, so neither reaches shareByType.
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					if(v.getId()==UiTool.getResId("id", "layout_share_wxhy")){
						// Registration creates WX_api, which wxCheckWXAppInstalled needs; without
						// it the check throws, the exception is caught and false comes back.
						wxRegistAPP(context);
						if(!wxCheckWXAppInstalled()){
							UiTool.DisplayToast(context,
									context.getString(UiTool.getResId("string", "control_wx_not_load_wxapp")));
							return;
						}
						ControlConfig.S_shareType = G_wxhy;
					}else if(v.getId()==UiTool.getResId("id", "layout_share_pyq")){
						wxRegistAPP(context);
						if(!wxCheckWXAppInstalled()){
							UiTool.DisplayToast(context,
									context.getString(UiTool.getResId("string", "control_wx_not_load_wxapp")));
							return;
						}
						// Only the timeline entry checks the API level; friend shares skip this
						// test.
						if(!wxCheckSuportApi()){
							UiTool.DisplayToast(context,
									context.getString(UiTool.getResId("string", "control_wx_not_support")));
							return;
						}
						ControlConfig.S_shareType = G_pyq;
					}else if(v.getId()==UiTool.getResId("id", "layout_share_sinawb")){
						// 分享到新浪微博
						ControlConfig.S_shareType = G_xlwb;
					}else if(v.getId()==UiTool.getResId("id", "layout_share_qq")){
						ControlConfig.S_shareType = G_qqhy;
					}else if(v.getId()==UiTool.getResId("id", "layout_share_qzone")){
						// 分享到QQ空间
						ControlConfig.S_shareType = G_qzone;
					}else if(v.getId()==UiTool.getResId("id", "layout_share_copy")){
						// Copies the raw bean url, without the shareType parameter that
						// buildShareUrl adds for channel shares.
						UiTool.copyToClipboard(context, shareBean.getUrl());
						UiTool.DisplayToast(context, "复制成功");
						return;
					}
					shareByType();
				}
			};
			view.findViewById(UiTool.getResId("id", "layout_share_wxhy")).setOnClickListener(onClickListener);
			view.findViewById(UiTool.getResId("id", "layout_share_pyq")).setOnClickListener(onClickListener);
			view.findViewById(UiTool.getResId("id", "layout_share_sinawb")).setOnClickListener(onClickListener);
			view.findViewById(UiTool.getResId("id", "layout_share_qq")).setOnClickListener(onClickListener);
			view.findViewById(UiTool.getResId("id", "layout_share_qzone")).setOnClickListener(onClickListener);
			view.findViewById(UiTool.getResId("id", "layout_share_copy")).setOnClickListener(onClickListener);
		}else{
			// Reached when isDataFinished is false, which includes any content type outside 1 to
			// 5.
			UiTool.DisplayToast(context, context.getResources().
					getString(UiTool.getResId("string", "control_wx_not_finish_loading")));
		}
	}
	
	/**
	 * The switch runs on the content type. Any other type returns false, and the panel is never
	 * shown for it.
	 */
	private static boolean isDataFinished(){
		boolean isFinished = false;
		switch (contentType) {
		case G_zh:
			// For G_zh the bean is ready only when getNum is exactly 100 and a plan number exists;
			// num 99 with a plan number still gives false.
			isFinished = shareBean.getNum() == 100;
			isFinished &= shareBean.getPlanNo() != null;
			break;
		case G_hdzx:
			isFinished = shareBean.getNum() == 100;
			break;
		case G_hmdg:
			isFinished = shareBean.getNum() == 100;
			// G_hmdg additionally needs a non-empty win status, while G_hdzx and G_jsjc need only
			// num 100.
			isFinished &= shareBean.getPlanNo() != null 
			&& StringTool.isNotNull(shareBean.getWinStatus()) && StringTool.isNotNull(shareBean.getWinStatus());
			break;
		case G_hmdt:
			isFinished = shareBean.getNum() == 100;
			isFinished &= shareBean.getPlanNo() != null;
			break;
		case G_jsjc:
			isFinished = shareBean.getNum() == 100;
			break;
		default:
			break;
		}
		return isFinished;
	}

	/**
	 * Renders the bean's view to a bitmap for sharing, hiding the originator name during the
	 * capture and falling back to the logo drawable when the capture yields null.
	 */
	public static void makeBmp(){
		if(shareBean.getOriginatorTv()!=null){
			TextView fadanren = shareBean.getOriginatorTv();
			// The name reads "***" only during the capture and is then restored as the trimmed
			// originator, or "无发起人" when the originator is null.
			fadanren.setText("***");
			bmp = ControlTool.convertViewToBitmap(shareBean.getView());
			fadanren.setText(shareBean.getOriginator()!=null?shareBean.getOriginator().trim():"无发起人");
		}else {
			bmp = ControlTool.convertViewToBitmap(shareBean.getView());
		}
		if(bmp == null){
			bmp = BitmapFactory.decodeResource(context.getResources(), UiTool.getResId("drawable", "find_login_logo"));
		}
	}
	
	/**
	 * @Title: shareByType
	 * @Description: 根据分享类型分享
	 */
	private static void shareByType() {
		//优先使用传过来的bitmap
		if(shareBean.bitmap != null && !shareBean.bitmap.isRecycled()){
			// A passed bitmap is used only while it is not recycled; recycleTempBmp leaves it
			// alone because shareBean.bitmap is non-null.
			bmp = shareBean.bitmap;
		}else{
			makeBmp();
		}
		// Every content type the panel is shown for (1 to 5) is shared the same way.
		switch (contentType) {
		case G_hdzx:
		case G_zh:
		case G_hmdg:
		case G_hmdt:
		case G_jsjc:
			// 活动中心 ---> 活动资讯
			shareZXHD(ControlConfig.S_shareType);
			break;
		default:
			break;
		}
	}
	
	/**
	 * @Title: shareZXHD
	 * @Description: 资讯活动
	 * @param shareType
	 *            G_wxhy, G_pyq, G_xlwb, G_qqhy, G_qzone
	 */
	private static void shareZXHD(int shareType) {
		String loadUrl = shareBean.getUrl();
		String title = shareBean.getTitle();
		String content = shareBean.getContent();
		//微信分享定制title
		if(shareType == ShareTool.G_pyq &&  StringTool.isNotNull(shareBean.titlePyq)){
			title = shareBean.titlePyq;
		}
		
		//微博分享定制title
		if(shareType == ShareTool.G_xlwb &&  StringTool.isNotNull(shareBean.contentWeibo)){
			title = shareBean.contentWeibo;
		}
		
		// 生成分享资源Id
		String temp = loadUrl;
		// A share without a link (null url) is a picture share; the resource Id then has no link part.
		if(StringTool.isNotNull(loadUrl) && loadUrl.contains("?")){
			temp = loadUrl.substring(0, loadUrl.indexOf("?"));
		}
		// Example: url "p/list?id=7" gives temp "p/list", which is encrypted and then joined into
		// "link_<encrypted>_<millis>".
		temp = EncryptUtil.encrypt(temp, null);
		shareResourceId = "link_"+temp+"_"+System.currentTimeMillis();
		
		// The resource Id above is built from the url before buildShareUrl adds shareType and
		// strips excluded parameters.
		loadUrl = buildShareUrl(loadUrl);
		
		if (shareType == G_wxhy) {
			// 好友
			if (!wxShareWebPage(loadUrl, title, content, false)) {
				UiTool.DisplayToast(
						context,
						context.getResources().getString(
								UiTool.getResId("string", "control_wx_shareFail")));
			}
			recycleTempBmp();
		} else if(shareType == G_pyq){
			// 朋友圈
			if (!wxShareWebPage(loadUrl, title, content, true)) {
				UiTool.DisplayToast(
						context,
						context.getResources().getString(
								UiTool.getResId("string", "control_wx_shareFail")));
			}
			recycleTempBmp();
		}else if(shareType == G_xlwb){
			// 新浪微博
			sinaWbShare(loadUrl, title, content);
		}else if(shareType == G_qqhy){
			// QQ好友
			qqShare(loadUrl, title, content);
		}else if(shareType == G_qzone){
			// QQ空间
			qzoneShare(loadUrl, title, content);
		}
	}
	
	/**
	 * Adds shareType=FXTYPE to a non-empty url and removes each parameter found from
	 * AcpConfig.G_excludeParamsSet; a null or empty url is returned unchanged, which keeps
	 * picture-only shares without a link.
	 */
	private static String buildShareUrl(String url) {
		// 添加分享参数
		if(StringTool.isNotNull(url)){
			url = HttpParamTool.addParamToUrl(url, "shareType", FXTYPE);
			for (String param : AcpConfig.G_excludeParamsSet) {
				// Each set entry loses its first character, and the rest serves as a regex prefix
				// of the text to remove.
				param = param.substring(1);
				if (url.contains(param)) {
					// Example: with entry "?tk=" the pattern is "tk=[^&]*&", so
					// "a?tk=9&b=1&shareType=X" becomes "a?&b=1&shareType=X", the next line
					// collapses repeated ampersands, and the line after turns "?&" into "?",
					// giving "a?b=1&shareType=X". A match needs a following '&', so an excluded
					// parameter that ends the url stays.
					url = url.replaceAll(param + "[^&]*&", "&");
					url = url.replaceAll("&{2,}", "&");
					url = url.replaceAll("\\?&{1,}", "?");
				}
			}
		}
		return url;
	}
	
	//---------------------------------------------------
	//
	//  微信分享
	//
	//---------------------------------------------------

	/**
	 * @Title: wxRegistAPP 
	 * @Description: 将应用的appId注册到微信 必须在分享之前完成调用
	 * @param context
	 * @return boolean    true:注册成功 false:注册失败
	 */
	public static boolean wxRegistAPP(Context context) {
		boolean flag = false;
		try {
			// Each call creates a new API object that replaces WX_api; any exception leaves flag
			// false.
			WX_api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
			if (WX_api != null) {
				flag = WX_api.registerApp(WX_APP_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * @Title: wxCheckSuportApi 
	 * @Description: 检测是否支持微信分享
	 * @return boolean    返回类型 true:支持分享到朋友圈 false:
	 */
	public static boolean wxCheckSuportApi() {
		boolean flag = false;
		try {
			// Throws when wxRegistAPP has not run and WX_api is null; the catch turns that into
			// false.
			int wxSdkVersion = WX_api.getWXAppSupportAPI();
			if (wxSdkVersion >= WX_TIMELINE_SUPPORTED_VERSION) {
				// "您微信版本支持该功能";
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * @Title: wxShareWebPage 
	 * @Description: 微信分享网页
	 * @param url 要分享的链接
	 * @param title 标题
	 * @param description 描述
	 * @param isPengyouquan true:分享到朋友圈 false:分享到好友
	 */
	public static boolean wxShareWebPage(String url, String title, String description, boolean isPengyouquan) {
		boolean isSuccess = false;
		Bitmap thumb = null;
		try {
			// With no bitmap nothing is sent and false is returned, which both callers show as a
			// share-failure toast.
			if(bmp != null){
				// 初始化一个WXWebpageObject对象，填写分享的网页链接
				WXWebpageObject webPage = new WXWebpageObject();
				webPage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webPage);
				msg.title = title;
				msg.description = description;
				// 处理缩略图
				thumb = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
				msg.thumbData = ImageUtil.bmpToByteArray(thumb, true, 50);
				//如果缩略图太大，则使用logo
				if(msg.thumbData!=null&&msg.thumbData.length>1024*32){
					DebugLog.logInfo("wxShareWebPage 缩略图太于32k,使用logo做分享图片 "+msg.thumbData.length);
					bmp = BitmapFactory.decodeResource(context.getResources(), UiTool.getResId("drawable", "find_login_logo"));
					msg.thumbData = ImageUtil.bmpToByteArray(bmp, true, 50);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = wxBuildTransaction("webpage");
				req.message = msg;
				// isPengyouquan picks the timeline scene, otherwise the chat session; the boolean
				// from sendReq becomes the return value.
				req.scene = isPengyouquan ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				isSuccess = WX_api.sendReq(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// The finally block frees the class-made bitmap and the scaled thumbnail even when
			// building the message throws.
			recycleTempBmp();
			if (thumb != null) {
				thumb.recycle();
			}
		}
		return isSuccess;
	}

	public static void recycleTempBmp(){
		//只回收本类生成的bitmap，传入的bitmap不回收
		if(shareBean.bitmap == null && bmp!=null){
			bmp.recycle();
		}
	}

	/**
	 * @Title: wxBuildTransaction
	 * @Description: 构造事务
	 * @param type
	 *            在微信token回调过程中用来区分不同来源的sendReq调用
	 */
	private static String wxBuildTransaction(String type) {

		// Example: type "webpage" gives "webpage" followed by the current milliseconds; a null
		// type gives the milliseconds alone.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	
	/**
	 * @Title: wxCheckWXAppInstalled
	 * @Description: 检测微信客户端 是否安装
	 * @return
	 */
	public static boolean wxCheckWXAppInstalled() {
		boolean flag = false;
		try {
			// As in wxCheckSuportApi, a missing WX_api ends in the catch and returns false.
			flag = WX_api.isWXAppInstalled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * @Title: getWXAppId
	 * @Description: 获得微信 apid
	 * @return
	 */
	public static String getWXAppId() {
		return WX_APP_ID;
	}
	
	public static void registerWeibo(){
		try {
			// Creation uses the static context, so share must have set it; if createWeiboAPI
			// throws, weiboApi stays null and the next call tries again.
			if(weiboApi==null){
				weiboApi = WeiboShareSDK.createWeiboAPI(context, G_consumer_key);
				// SDK 初始化微博
				weiboApi.registerApp();// 将应用注册到微博客户端
			}
		} catch (Exception e) {
			UiTool.DisplayToast(context, "微博初始化失败");
			e.printStackTrace();
		}
		
	}

	/**
	 * 
	 * @Title: sinaWbShare
	 * @Description: 新浪微博分享，未授权时先授权
	 * @param url
	 * @param title
	 * @param description
	 */
	public static void sinaWbShare(String url, String title, String description) {
		// 必须的
		registerWeibo();
		try {
			// When the Weibo client is not installed, nothing is sent and no message is shown.
			if(weiboApi.isWeiboAppInstalled()){
				// 判断支持的API接口
				if (weiboApi.getWeiboAppSupportAPI() < SINAWB_SUPPORTED_VERSION) {
					Toast.makeText(context,
							context.getResources().getString(UiTool.getResId("string", "control_sinawb_not_support")),
							Toast.LENGTH_LONG).show();
					recycleTempBmp();
				} else {
					// A stored, still-valid token sends at once; otherwise SSO authorization runs
					// first and the message is sent from onComplete.
					mAccessToken = AccessTokenKeeper.readAccessToken(context.getApplicationContext());
					if (mAccessToken.isSessionValid()) {
						reqMsg(url, title, description);
					} else {
						AuthInfo mAuthInfo = new AuthInfo(context,
								G_consumer_key, G_redirect_url, G_SCOPE);
						mSsoHandler = new SsoHandler(context, mAuthInfo);
						mSsoHandler.authorize(new WeiboAuthListener() {
							@Override
							public void onCancel() {
								Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT)
										.show();
							}
							@Override
							public void onComplete(Bundle values) {
								// Token and expiry come from the result bundle; only a valid token
								// is saved and followed by reqMsg, so an invalid one ends
								// silently, while cancel and errors only show a toast.
								String token = values.getString("access_token");
								String expires_in = values
										.getString("expires_in");
								mAccessToken = new Oauth2AccessToken(token,
										expires_in);
								if (mAccessToken.isSessionValid()) {
									AccessTokenKeeper.writeAccessToken(
											context, mAccessToken);
									reqMsg(url, title, description);
								}
							}
							@Override
							public void onWeiboException(WeiboException exception) {
								Toast.makeText(
										context,
										"Auth Exception:"
												+ exception.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/** 授权回调，要post给SsoHandler */
	public static void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Both objects are tried, so a single forwarding from the host Activity's onActivityResult
		// serves the Weibo SSO flow and the QQ share flows; either may be null when its flow never
		// started.
		try {
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			if (mTencent != null) {
				mTencent.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reqMsg(String url, String title, String description) {
		// 创建图片消息对象.
		try {
			
			// The callback screen Weibo returns to (WBEntryActivity) is opened by class name before
			// the request is built.
			ActivityTool.forwardTarget(context, Class.forName("com.cydatix.yingqiu.wxapi.WBEntryActivity"),new String[][]{
					{"is_native_call","true"}
			});
			// With a null bmp the image object is attached without setImageObject being called.
			ImageObject imageobj = new ImageObject();
			if (bmp != null) {
				imageobj.setImageObject(bmp);
			}

			// 创建文本消息对象。
			TextObject textobj = new TextObject();
			// The text is the title (the description for G_jsjc) joined directly to the url with
			// no separator; title "Win" and url "u?a=1" give "Winu?a=1". Without a url only the
			// title or description is sent.
			if(StringTool.isNotNull(url)){
				if(contentType==G_jsjc){
					textobj.text = description+url;
				}else{
					textobj.text = title+url;
				}
			}else{
				if(contentType==G_jsjc){
					textobj.text = description;
				}else{
					textobj.text = title;
				}
			}

			// 初始化从第三方到微博的消息请求
			WeiboMultiMessage multmess = new WeiboMultiMessage();
			multmess.imageObject = imageobj; 
			multmess.textObject = textobj;
			
			
			SendMultiMessageToWeiboRequest multRequest = new SendMultiMessageToWeiboRequest();
			multRequest.multiMessage = multmess;
			// 用transaction唯一标识一个请求
			multRequest.transaction = String.valueOf(System.currentTimeMillis());
			weiboApi.sendRequest(context, multRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: qqShare 
	 * @Description: QQ分享
	 * @param url
	 * @param title
	 * @param description
	 */
	public static void qqShare(String url, String title, String description) {
		try {
			// A fresh Tencent instance on each call replaces mTencent, the object
			// authorizeCallBack forwards to.
			mTencent = Tencent.createInstance(QQ_APP_ID, context);
			//将分享图片保存为本地文件
			picPath = ControlTool.saveBitmap2file(bmp);
			Bundle params = new Bundle();
			params.putString("appName", "示例应用");
			params.putString("imageLocalUrl", picPath);
			if(StringTool.isNotNull(url)){
				params.putString("title", title);
				params.putString("targetUrl", url);
				params.putString("summary", description);
				// req_type 1 sends a link share with title, target url and summary; the no-link
				// branch sends only the local image.
				params.putInt("req_type", 1);
			}else{//无链接时分享纯图片
				params.putInt("req_type", 5);
			}

			IUiListener listener = new IUiListener() {
				public void onCancel() {
					recycleTempBmp();
					ControlTool.delPic(picPath);
				}
				public void onError(UiError arg0) {
					recycleTempBmp();
					ControlTool.delPic(picPath);
				}
				public void onComplete(Object response) {
					DebugLog.logInfo("qqShare onComplete ");
					ControlTool.delPic(picPath);
					recycleTempBmp();
					// The success flag is reset right after the callback runs; without a callback
					// it stays true for afterGuessliveShare to consume later.
					ControlConfig.S_isShareSuccess = true;
					// 回调
					if (shareBean.onShareCallback != null) {
						shareBean.onShareCallback.OnShareResultCallback(ControlConfig.S_isShareSuccess);
						ControlConfig.S_isShareSuccess = false;
					}
				}
			};
			mTencent.shareToQQ(context, params, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: qzoneShare
	 * @Description: QQ空间分享
	 * @param url
	 * @param title
	 * @param description
	 */
	public static void qzoneShare(String url, String title, String description) {
		try {
			mTencent = Tencent.createInstance(QQ_APP_ID, context);
			Bundle params = new Bundle();
			//将分享图片保存为本地文件
			picPath = ControlTool.saveBitmap2file(bmp);
			// 分享到QQ空间
			String targetUrl = StringTool.isNotNull(url) ? url : 
				AcpConfig.S_urlCydatix;
			// Qzone always uses req_type 1 with a target url, taking AcpConfig.S_urlCydatix when
			// the url is empty, so even picture-only beans go out as a link share.
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", description);
			params.putString("targetUrl", targetUrl);
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(picPath);
			// The image list holds just the single local file path written above.
			params.putStringArrayList("imageUrl", imageUrls);
			IUiListener listener = new IUiListener() {
				public void onCancel() {
					recycleTempBmp();
					ControlTool.delPic(picPath);
				}
				public void onError(UiError arg0) {
					recycleTempBmp();
					ControlTool.delPic(picPath);
				}
				public void onComplete(Object response) {
					DebugLog.logInfo("qzoneShare onComplete ");
					ControlTool.delPic(picPath);
					recycleTempBmp();
					ControlConfig.S_isShareSuccess = true;
					// 回调
					if (shareBean.onShareCallback != null) {
						shareBean.onShareCallback.OnShareResultCallback(ControlConfig.S_isShareSuccess);
						ControlConfig.S_isShareSuccess = false;
					}
				}
			};
			mTencent.shareToQzone(context, params, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/** 我的赛事串方案分享返回调用 */
	public static void afterGuessliveShare(String serverUrl, Activity context) {
		ShareTool.context = context;
		// Only a share recorded as successful triggers the report, and the flag is cleared first,
		// so one success sends one report.
		if (ControlConfig.S_isShareSuccess) {
			ControlConfig.S_isShareSuccess = false;
			String url = ShareTool.getRebackGuesstype(serverUrl);
			NetConnect netConnect = new NetConnect();
			// The response goes to mHandler with what value 1.
			NetParam netParam = new NetParam(context, url, null, mHandler, 1);
			netConnect.addNet(netParam);
		}
	}
	/** 分享结果回调 */
	static Handler mHandler = new BaseNetHandler(ShareTool.context) {

		@Override
		public void handleFirst() {
			
		}

		@Override
		public void handleBean(int what, BaseBean baseBean) {
			BaseBean base = JSON.parseObject(baseBean.getRespMesg(), BaseBean.class);
			Ro ro = base.ro;
			if (ro.respCode.equals("0000")) {
				CustomDialog.Displaydialog(ShareTool.context, "分享成功!");
			} else if (ro.respCode.equals("9999")) {
				CustomDialog.Displaydialog(ShareTool.context, ro.respMesg);
			}
		}
	};
	
	
	/*------------------------------------------------------- 
	 *                用户接口
	 *-------------------------------------------------------*/

	/** 分享成功后回调 */
	public interface OnShareCallback {
		/**
		 * Called from the QQ and Qzone onComplete listeners with true.
		 */
		void OnShareResultCallback(boolean isSuccess);
	}
	
	/** 领取机会后的回调*/
	public  interface AfterShareClick{
		void clickConfirm();
	}
	
	/** 分享回调*/
	public static OnShareCallback getShareCallback(){
		// Returns null before any share call or when the bean has no callback.
		return shareBean != null ? shareBean.onShareCallback : null;
	}
	/*------------------------------------------------------- 
	 *             分享请求URL组装
	 *-------------------------------------------------------*/

	// 我的赛事串方案分享-返回调用
	public static String getRebackGuesstype(String serverUrl) {
		String baseUrl = serverUrl;
		HashMap<String, Object> businessMap = new HashMap<String, Object>();
		// The report carries only the channel value last stored in S_shareType, for example 4
		// after a QQ share, as its shareType parameter.
		businessMap.put("shareType", ControlConfig.S_shareType);
		return HttpParamTool.getResultUrl(baseUrl, businessMap);
	}
	
	
	/**分享记录
	 * 
	 * @param context
	 * @param mActId
	 * @param mNotifyStr
	 * @param mNotifyType
	 */
	public static void sendStatics(Context context,String mActId,String mNotifyStr,String mNotifyType) {
		// Builds the share-record url from the server base, the record path and three parameters,
		// finalizes it with getResultUrl and sends it; the response goes to a new BaseHandler and
		// a plain Handler with what value 100, so nothing here reacts to it.
		String baseUrl = AcpConfig.S_serverURL + ControlConfig.S_shareRecordUrl;
        baseUrl = HttpParamTool.addParamToUrl(baseUrl, "actId", mActId);
        baseUrl = HttpParamTool.addParamToUrl(baseUrl, "notifyStr", mNotifyStr);
        baseUrl = HttpParamTool.addParamToUrl(baseUrl, "notifyType", mNotifyType);
		String shareRecordUrl = HttpParamTool.getResultUrl(baseUrl, 3);
		NetConnect netConnect = new NetConnect();
		NetParam netParam = new NetParam(context, shareRecordUrl, new BaseHandler(), new Handler(), 100);
		netConnect.addNet(netParam);
	}
	
	public static void sendStaticsForFind(Context context,long msgId) {
		// Reports a shared message by its msgId to a fixed path under the score server, sent the
		// same way as sendStatics.
		String rebackUrlpath = "/sns/core/shareSnsMsg.do";
		String baseUrl = AcpConfig.S_serverScoreURL + rebackUrlpath;
		HashMap<String, Object> buzzParamMap = new HashMap<String, Object>();
		buzzParamMap.put("msgId", msgId);
		String shareRecordUrl = HttpParamTool.getResultUrl(baseUrl, buzzParamMap);
		NetConnect netConnect = new NetConnect();
		NetParam netParam = new NetParam(context, shareRecordUrl, new BaseHandler(), new Handler(), 100);
		netConnect.addNet(netParam);
	}
}
