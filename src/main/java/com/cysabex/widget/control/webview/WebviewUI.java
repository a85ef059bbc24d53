/*
 * Shows a web page with share, refresh, back and close controls, and reloads the current page when
 * a login or info-completion broadcast arrives. onCreate reads the intent extras, builds one of
 * two layouts chosen by the newNavigator extra, and only then calls setTitleClick, which expects
 * the view fields that initViews assigns to be set. Fields such as url, type, num and mTitleMap
 * are shared with the base activity and read by both the share paths and the refresh logic. The
 * receiver registered in onCreate is unregistered in onDestroy, which also removes all WebView
 * cookies.
 */
package com.cysabex.widget.control.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.cysabex.widget.find.tool.FindTool;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.LocalLocalReceiverTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.member.util.UserTool;

public class WebviewUI extends BaseWebviewUI{
	/**
	 * title and content start from the intent extras and are overwritten by sharePage before each
	 * share.
	 */
	private String titleID, title, content,countName;
	public boolean isNewNavigator;
	private LocalLocalReceiverTool localLocalReceiverTool;
	private PopupWindow titleRightPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FindTool.initJcgcsSet(context, null);
		// Must run before initViews calls setContentView, or Android rejects the window feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getIntentParam();
		// Replaces whatever getIntentParam put in uiName, including its string-resource fallback,
		// so this fixed text is always passed to initView.
		uiName = "天天盈球";
		
		initView(uiName,initUrl);
		setTitleClick();
		
		// url starts as initUrl passed through getResultUrl and is the base that sharePage uses
		// for the zixun type.
		url = HttpParamTool.getResultUrl(initUrl, 1);
		// 登录/提交用户信息广播
		localLocalReceiverTool = new LocalLocalReceiverTool();
		localLocalReceiverTool.registerReceiver(this, loginBroadcastReceiver, 
				"intent_loginsecced", "intent_subinfosecced");
		// The share button is made visible under both layouts.
		viewShare.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initViews(String title) {
		if(isNewNavigator){
			setContentView(UiTool.getResId("layout", "control_basewebview2"));
			txtBack = findViewById(UiTool.getResId("id", "tv_back"));
			txtTitle = (TextView) findViewById(UiTool.getResId("id", "tv_name_bar"));
			View tv_extra_funtion = findViewById(UiTool.getResId("id", "tv_extra_funtion"));
			tv_extra_funtion.setVisibility(View.GONE);
			viewShare = findViewById(UiTool.getResId("id", "tv_share"));
			webView = (WebView) findViewById(UiTool.getResId("id", "uservipwebView"));
			txtTitle.setText(title);
		}else{
			setContentView(UiTool.getResId("layout", "control_basewebview"));
			viewTitle = findViewById(UiTool.getResId("id", "viewTitle"));
			txtTitleLine = findViewById(UiTool.getResId("id", "txtTitleLine"));
			txtTitle = (TextView) findViewById(UiTool.getResId("id", "txtTitle"));
			txtBack = findViewById(UiTool.getResId("id", "txtBack"));
			txtClose = (TextView) findViewById(UiTool.getResId("id", "txtClose"));
			viewTitleRight=findViewById(UiTool.getResId("id", "viewTitleRight"));
			viewTitleRight.setVisibility(View.GONE);
			
			webView = (WebView) findViewById(UiTool.getResId("id", "uservipwebView"));
			swipeLayout=(SwipeRefreshLayout)findViewById(UiTool.getResId("id","swip_container"));
			viewShare = findViewById(UiTool.getResId("id", "tv_share"));
			txtTitle.setText(title);
		}
	}
	
	public void setTitleClick(){
		// Runs loadJsInWebview first, then looks up the page title for the current URL in
		// mTitleMap, falling back to the fixed slogan when there is no map or no entry.
		viewShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WebviewUI.this.loadJsInWebview();
				String url = webView.getUrl(),shareTitle=null;;
				if(mTitleMap!=null){
				  shareTitle = mTitleMap.get(url);
				}
				ShareBean shareBean = new ShareBean();
				shareBean.setContext(context);
				if(StringTool.isNull(shareTitle)){
				  shareTitle = "天天盈球,专业的赛事推荐互动平台";
				}
				shareBean.setTitle(shareTitle);
				shareBean.setUrl(url);
				shareBean.setNum(100);
				shareBean.setContent("天天盈球,专业的赛事推荐互动平台");
				shareBean.contentWeibo = "天天盈球,专业的赛事推荐互动平台";
				shareBean.setShareType(1);
				shareBean.onShareCallback = new ShareTool.OnShareCallback() {
					@Override
					public void OnShareResultCallback(boolean isSuc) {
						// The toast appears whatever isSuc reports.
						UiTool.DisplayToast(context, "分享成功~!");
					}
				};
				ShareTool.share(shareBean);
			}
		});
		// 刷新
		if (viewRefresh != null){
			viewRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeTitleRightPop();
					// Reloads only when num is 100; per the toast, anything else means the page is
					// still loading.
					if (num == 100) {
						webView.reload();
					} else {
						UiTool.DisplayToast(context, "请等网页加载完毕,再刷新");
					}
				}
			});
		}
		if (txtBack != null) {
			txtBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Under the new navigator, back always finishes the activity instead of
					// walking the WebView history.
					if (webView.canGoBack()&&!isNewNavigator) {
						webView.goBack();
					} else {
						finish();
					}
				}
			});
		}
		if (txtClose != null) {
			txtClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void closeTitleRightPop() {
		// Clearing the reference makes repeated calls no-ops.
		if (titleRightPop != null) {
			titleRightPop.dismiss();
			titleRightPop = null;
		}
	}
	
	@Override
	public void sharePage(){
		DebugLog.logInfo("sharePage type:"+type);
		if ("zixun".equals(type)) {
			if(StringTool.isNotNull(mNotifyUrl)){
			   url = mNotifyUrl;
			}
			url = HttpParamTool.getResultUrl(url, 1);
			countName = "资讯分享";
		} else if ("deskTopImg".equals(type)) {
			countName = "广告图分享";
		}else if ("xlr".equals(type)) {
			countName = "小浪人分享";
		}else if ("lt".equals(type)) {
			countName = "论坛分享";
		}else if ("vipTreeShare".equals(type)) {
			countName = "会员树分享";
			// When not logged in, vipTreeShare keeps the current url rather than the member-tree
			// link.
			if(UserTool.isLogin()){
				url = AcpConfig.S_urlCydatix+"/m/memberTree!share.do?agentId=1&vt=5&account="+AppData.userData.getAccount();
			}
		}else if ("ylwap".equals(type)) {
			countName = "预留wap页面分享";
		}else if ("huodong".equals(type)) {
			countName = "活动专区";
		}else if ("jiang".equals(type)) {
			countName = "有奖活动专区分享";
		}else
			return;
		if(!"zixun".equals(type)&&!"vipTreeShare".equals(type)){
		  setShareUrl();
		  url = shareUrl;
		}
		// The page-supplied share title and content win; otherwise webTitle and a fixed word are
		// used.
		if(StringTool.isNotNull(mShareTitle)){
		    title = mShareTitle;
		}else{
			title = webTitle;
		}
		if(StringTool.isNotNull(webContent)){
			content = webContent;
		}else{
			content = "分享";
		}
		ShareBean shareBean = new ShareBean();
		shareBean.setContext(this);
		shareBean.setBaiDuCountName(countName);
		shareBean.setBaiduCountKey("WXFX001");
		shareBean.setView(webView);
		shareBean.setTitle(title);
		shareBean.setUrl(url);
		shareBean.setContent(content);
		shareBean.setNum(num);
		shareBean.setShareType(1);
		
		shareBean.onShareCallback = new ShareTool.OnShareCallback() {
			@Override
			public void OnShareResultCallback(boolean isSuc) {
				DebugLog.logInfo("H5分享 -- OnShareResultCallback");
				// Share statistics are sent only when the notify type is "1".
				if("1".equals(mNotifyType)){
					ShareTool.sendStatics(context, mActId, mNotifyStr, mNotifyType);
				}
			}
		};
		DebugLog.logInfo("sharePage title:"+title+" url:"+url);
		ShareTool.share(shareBean);
	}
	private String uiName,url,initUrl;//intent接收
	private void getIntentParam() {
		uiName = getIntent().getStringExtra("uiName");
		titleID = getIntent().getStringExtra("titleID");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		// 参数key为url
		initUrl = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");
		isNewNavigator = getIntent().getBooleanExtra("newNavigator", false);
		// A missing or empty uiName falls back to the app-name string resource.
		if (!StringTool.isNotNull(uiName)) {
			uiName = getString(UiTool.getResId("string", "control_app_name"));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to ShareTool so share-platform authorization flows can
		// finish.
		ShareTool.authorizeCallBack(requestCode, resultCode, data);
	}

	// 登录/数据更新 广播 
	private BroadcastReceiver loginBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DebugLog.logInfo("WebviewUI  ----  action: "+action);
			// Login maps to refresh type "1", info completion to "2".
			if (action.equals("intent_loginsecced")) {// 登录
				refreshWebview("1");
			
			}else if (action.equals("intent_subinfosecced")) {// 完善信息
				refreshWebview("2");
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	public void refreshWebview(String type){
		if (webView != null) {
			String curUrl = webView.getUrl();
			DebugLog.logInfo("WebviewUI  ----  type: "+type);
			if(StringTool.isNotNull(curUrl)){
				// Strips one trailing '#', so an empty fragment is not carried into the rebuilt
				// URL.
				if(curUrl.endsWith("#")){
					curUrl = curUrl.substring(0,curUrl.length()-1);
				}
				DebugLog.logInfo("WebviewUI  --1--  curUrl: "+curUrl);
				if("2".equals(type) && UserTool.isLogin()){
					// The parameters go into the query, before any fragment, and are not added twice.
					String fragment = curUrl.contains("#") ? curUrl.substring(curUrl.indexOf("#")) : "";
					curUrl = curUrl.substring(0, curUrl.length() - fragment.length());
					curUrl = HttpParamTool.addParamToUrl(HttpParamTool.addParamToUrl(curUrl, "sourceCode", "clientRedirect"), "sourceAction", "completeInfo") + fragment;
					DebugLog.logInfo("WebviewUI  完善资料后-增加参数刷新  curUrl ----  "+curUrl);
				} 
				// Below API 14 the URL goes to a WebViewTask; otherwise synCookies takes it
				// directly.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					webViewTask = new WebViewTask(curUrl);
					webViewTask.execute();
				} else {
					synCookies(curUrl);
				}
			}
		}	
	}
	
	@Override
	public boolean isDirectClose() {
		// True only for type "newUserHd".
		return "newUserHd".equals(type) ;
	}
	@Override
	protected void onDestroy() {
		localLocalReceiverTool.unRegisterReceiver();
		// createInstance must exist before CookieManager is used on older APIs; removeAllCookie
		// then clears cookies for every WebView in the app, not just this page.
		CookieSyncManager.createInstance(this);
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();
		super.onDestroy();
	}
	
}
