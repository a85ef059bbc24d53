/*
 * Hosts a WebView page that logs the user in through cookies, bridges page JavaScript to native
 * share, download and close actions, and hands each link click to WapJumpTool. initView must run
 * first: it inflates the shared layout, applies settings, registers the two JavaScript bridges and
 * then loads the URL after writing session and device cookies, either directly or through an
 * AsyncTask on older platforms. Page progress reaches the swipe-refresh spinner through the shared
 * num field and the handler. loadJsInWebview injects scripts whose callbacks fill the share fields
 * on the main thread and finally call sharePage, which subclasses override.
 */
package com.cysabex.widget.control.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cysabex.widget.control.share.EncryptUtil;
import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.ui.BaseUI;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.member.util.UserTool;

import java.util.HashMap;
import java.util.Locale;

/**
 * Js与native交互通用类
 */
public class BaseWebviewUI extends BaseUI {

    /**
     * Request code read by both openFileChooser and onActivityResult, so changing it affects both
     * sides together.
     */
    public int FILECHOOSER_RESULTCODE = 10;

    protected View viewTitle, txtTitleLine, txtBack, viewRefresh,
            viewTitleRight, viewShare;
    protected WebView webView;
    protected TextView txtTitle, txtClose;
    /**
     * Maps a page URL to the title last reported for it by onReceivedTitle; it is created in
     * initView, so it is null before that.
     */
    protected HashMap<String, String> mTitleMap;

    // 分享相关
    protected String shareUrl, mNotifyUrl, mNotifyType, mNotifyStr,
            mShareTitle, mShareImgUrl, mActId, mShareReturnUrl, lastUrl, webTitle, webContent, type;
    /**
     * Created in initView on the calling thread; the share bridge posts its work here so the share
     * fields are written on that thread rather than on the bridge's thread.
     */
    public Handler mHandler;

    /**
     * Last progress value, 0 to 100, from onProgressChanged; the handler stops the spinner only
     * when it equals 100, and setH5ShareParams also passes it on as the share bean's number.
     */
    protected int num = 0; // 控制加载进度条
    protected SwipeRefreshLayout swipeLayout;

    // 上传文件回调
    public ValueCallback<Uri> mUploadMessage;
    protected WebViewTask webViewTask;

    /**
     * The refresh listener captures this value once in initView, so later navigation does not
     * change which URL decides whether a pull refresh reloads.
     */
    protected String loadUrl;

    // 已加载完成的页面数，超过1页且可后退时显示关闭按钮
    protected int jumpPageCount = 0;

    //是否可以刷新
    protected boolean isCanFresh = false;

    /**
     * Hosts for which isCookieDomainUrl answers true, either as an exact match or as a parent
     * domain of the URL's host.
     */
    private static final String[] COOKIE_DOMAINS = {"lotto-site.example", "portal-site.example",
            "second-site.example", "scratch-site.example", "football-site.example"};

    /**
     * The leading dot in the suffix test stops a host that merely ends in the same letters from
     * matching: m.portal-site.example matches portal-site.example, while xportal-site.example
     * matches nothing.
     */
    private static boolean isCookieDomainUrl(String url) {
        if (url == null) {
            return false;
        }
        // A string without a scheme parses to a null host and is refused below.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Locale.US keeps case folding independent of the device language.
        host = host.toLowerCase(Locale.US);
        for (String domain : COOKIE_DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the cookie store, writes the session and device cookies, flushes them and only then
     * loads the URL, so the first request already carries the new cookies.
     */
    public void synCookies(String url) {
        // CookieSyncManager must be created before the getInstance call below, which otherwise
        // throws.
        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.removeAllCookie();
        // 登录信息
        setCydatixCookie(cm, url);
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(url);
    }

    /**
     * The cookiesid group is written only when a user is logged in with a non-empty session id,
     * and the device_uuid and jcob_token pair only when both values are non-empty; the two groups
     * are independent, so either, both or neither may be written. The URL itself receives the same
     * cookies only when isCookieDomainUrl accepts it.
     */
    public void setCydatixCookie(CookieManager cm, String url) {
        boolean cookieDomainUrl = isCookieDomainUrl(url);
        if (UserTool.isLogin() && StringTool.isNotNull(AppData.userData.getSessionId())) {
            cm.setCookie("lotto-site.example", "cookiesid=" + AppData.userData.getSessionId());
            // Setting a domain both bare and with a leading dot lets its subdomains receive the
            // cookie as well.
            cm.setCookie(".lotto-site.example", "cookiesid=" + AppData.userData.getSessionId());
            cm.setCookie("portal-site.example", "cookiesid=" + AppData.userData.getSessionId());
            cm.setCookie(".portal-site.example", "cookiesid=" + AppData.userData.getSessionId());
            cm.setCookie(".second-site.example", "cookiesid=" + AppData.userData.getSessionId());
            if (cookieDomainUrl) {
                cm.setCookie(url, "cookiesid=" + AppData.userData.getSessionId());
            }
        }

        if (StringTool.isNotNull(AcpConfig.S_fppBean.token) && StringTool.isNotNull(AcpConfig.S_fppBean.uuid)) {
            cm.setCookie("quiz.lotto-site.example", "device_uuid=" + AcpConfig.S_fppBean.uuid);
            cm.setCookie("quiz.lotto-site.example", "jcob_token=" + AcpConfig.S_fppBean.token);
            cm.setCookie("dev1.scratch-site.example", "device_uuid=" + AcpConfig.S_fppBean.uuid);
            cm.setCookie("dev1.scratch-site.example", "jcob_token=" + AcpConfig.S_fppBean.token);
            cm.setCookie("dev2.scratch-site.example", "device_uuid=" + AcpConfig.S_fppBean.uuid);
            cm.setCookie("dev2.scratch-site.example", "jcob_token=" + AcpConfig.S_fppBean.token);
            cm.setCookie("quiz.football-site.example", "device_uuid=" + AcpConfig.S_fppBean.uuid);
            cm.setCookie("quiz.football-site.example", "jcob_token=" + AcpConfig.S_fppBean.token);
            cm.setCookie("mobile.football-site.example", "device_uuid=" + AcpConfig.S_fppBean.uuid);
            cm.setCookie("mobile.football-site.example", "jcob_token=" + AcpConfig.S_fppBean.token);
            if (cookieDomainUrl) {
                cm.setCookie(url, "device_uuid=" + AcpConfig.S_fppBean.uuid);
                cm.setCookie(url, "jcob_token=" + AcpConfig.S_fppBean.token);
            }
        }

    }

    /**
     * Must run after initViews, since it reads webView; JavaScript is enabled because the injected
     * scripts and both bridges depend on it, and LOAD_NO_CACHE makes each load bypass the cache.
     */
    public void setWebviewAttributes() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);// 设置是否出现缩放工具
        webSettings.setSavePassword(false);
    }

    /**
     * removeJavascriptInterface exists from API 11; this runs at each page start, so the three
     * names stay absent on every page that loads.
     */
    public void removeAccessibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    /**
     * Returns false here, so the back key walks the page history; a subclass returning true makes
     * onKeyDown finish the activity instead.
     */
    public boolean isDirectClose() {
        return false;
    }

    /**
     * True only when type equals one of eight fixed values; a null type matches none of them and
     * gives false.
     */
    public boolean isShowShare() {
        if ("zixun".equals(type) || "deskTopImg".equals(type)
                || "xlr".equals(type) || "ylwap".equals(type)
                || "vipTreeShare".equals(type) || "jiang".equals(type)
                || "huodong".equals(type) || "lt".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The no-argument constructor binds this handler to the looper of the constructing thread, the
     * main thread for an activity. Message 0 always stops the spinner; message 1 stops it when num
     * is 100 and otherwise starts it if idle, so progress 40 shows the spinner and a later 100
     * hides it.
     */
    protected Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(false);
                    }
                    break;
                case 1: // 控制加载进度条
                    if (swipeLayout != null) {
                        if (num == 100) {
                            swipeLayout.setRefreshing(false);
                        } else if (!swipeLayout.isRefreshing()) {
                            swipeLayout.setRefreshing(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    // 获取内容中文件分享所需的参数
    protected void loadJsInWebview() {
        // Each script reports one hidden input's value with a numeric tag, 1 to 7, that
        // MyAndroidJs.processParam maps to a field; inputs missing from the page are skipped
        // without any callback.
        webView.loadUrl(getJsString("actId", "1"));
        webView.loadUrl(getJsString("hidden_info", "2"));
        webView.loadUrl(getJsString("notifyUrl", "3"));
        webView.loadUrl(getJsString("notifyType", "4"));
        webView.loadUrl(getJsString("notifyStr", "5"));
        webView.loadUrl(getJsString("shareTitle", "6"));
        webView.loadUrl(getJsString("shareImgUrl", "7"));
        // Only this last script reaches sharePage: through tag 8 when a shareReturnUrl input
        // exists, otherwise through processNoParam, so one branch fires per call.
        webView.loadUrl("javascript: if(document.getElementById('shareReturnUrl')){window.GetShareParam.processParam(document.getElementById('shareReturnUrl').value, 8)}else{ window.GetShareParam.processNoParam(); }");
    }

    /**
     * inputId:js注入的字符串里获取的值
     *
     */
    public String getJsString(String inputId, String type) {
        // The tag is inserted as a bare number literal, so type must be numeric text; for
        // notifyUrl and 3, the script calls processParam(value, 3) only if an element with that id
        // exists.
        String js = "javascript: if(document.getElementById('" + inputId
                + "')){window.GetShareParam.processParam(document.getElementById('"
                + inputId + "').value, " + type + ") };";
        return js;
    }

    /**
     * Resource ids are looked up by name through UiTool, so the layout and views must exist under
     * these exact names; txtTitle is used at once, so a missing view for it fails here.
     */
    protected void initViews(String title) {
        setContentView(UiTool.getResId("layout", "control_basewebview")); // 共用一个页面
        // 标题控件
        viewTitle = findViewById(UiTool.getResId("id", "viewTitle"));
        txtTitleLine = findViewById(UiTool.getResId("id", "txtTitleLine"));
        txtTitle = (TextView) findViewById(UiTool.getResId("id", "txtTitle"));
        txtBack = (TextView) findViewById(UiTool.getResId("id", "txtBack"));
        txtClose = (TextView) findViewById(UiTool.getResId("id", "txtClose"));
        viewTitleRight = findViewById(UiTool.getResId("id", "viewTitleRight"));
        // webView控件
        webView = (WebView) findViewById(UiTool.getResId("id", "uservipwebView"));
        swipeLayout = (SwipeRefreshLayout) findViewById(UiTool.getResId("id", "swip_container"));
        viewShare = findViewById(UiTool.getResId("id", "tv_share"));
        txtTitle.setText(title);
    }

    /**
     * Subclasses must call this before any method that touches webView. The bridges are registered
     * before the first load so the page can call them; a URL that is not http or https is prepared
     * but never loaded here.
     */
    @SuppressLint("JavascriptInterface")
    protected void initView(String title, String url) {
        mTitleMap = new HashMap<String, String>();
        initViews(title);
        setWebviewAttributes();
        mHandler = new Handler();
        webView.addJavascriptInterface(new MyAndroidJs(), "GetShareParam");
        webView.addJavascriptInterface(new AndroidJsObject(), "androidObject");
        webView.requestFocus();
        // url must not be null, since trim is called on it before qfrom=android is appended.
        loadUrl = HttpParamTool.addParamToUrl(url.trim(), "qfrom", "android");
        loadUrl = HttpParamTool.getResultUrl(loadUrl, 0);
        // The final copy lets the listener capture this URL; a pull refresh reloads only for a
        // network URL, otherwise message 0 just ends the spinner.
        final String tempUrl = loadUrl;
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (URLUtil.isNetworkUrl(tempUrl)) {
                        webView.reload();
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            });

            swipeLayout.setColorScheme(UiTool.getResId("color", "control_blue_bright"),
                    UiTool.getResId("color", "control_green_light"),
                    UiTool.getResId("color", "control_orange_light"),
                    UiTool.getResId("color", "control_red_light"));
            // Pull-to-refresh stays off unless a subclass sets isCanFresh before calling initView.
            swipeLayout.setEnabled(isCanFresh);
        }
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        if (URLUtil.isNetworkUrl(loadUrl)) {
            // remove cookie args
            lastUrl = HttpParamTool.removeParam(loadUrl, "sid=");
            DebugLog.logInfo("lastUrl:" + lastUrl);
            // Below API 14 the cookie work is split across WebViewTask's pre and post steps; both
            // paths clear, set and sync the cookies and then load lastUrl.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                webViewTask = new WebViewTask(lastUrl);
                webViewTask.execute();
            } else {
                synCookies(lastUrl);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is offered to ShareTool first; only the file chooser request code then
        // completes the pending upload callback.
        ShareTool.authorizeCallBack(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            try {
                // A cancelled pick or a missing intent delivers null, which the page receives as
                // no file; the callback is cleared afterwards, so it is answered once.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mUploadMessage = null;

        }
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webView != null) {
                if (txtClose != null) {
                    // jumpPageCount counts every finished load, reloads included, and the close
                    // button is only ever shown here, never hidden, once more than one page has
                    // finished and history can go back.
                    jumpPageCount++;
                    if (!(txtClose.getVisibility() == View.VISIBLE) && jumpPageCount > 1 && webView.canGoBack()) {
                        txtClose.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            removeAccessibility();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // The return value is always true, so the WebView never follows a link by itself;
                // WapJumpTool decides between the login screen, another app or loading here, and
                // if it throws, the click is dropped after logging.
                WapJumpTool.toClientUI(url, context, view);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // 不会自己加载页面了，只能自己处理
            return true;

        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Each callback starts a short-lived thread that posts message 1; the handler reads
            // the shared num when it runs, so it sees the newest progress rather than the value at
            // posting time.
            num = newProgress;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // webTitle later becomes the share title in setH5ShareParams; the map is keyed by the
            // view's URL at the moment the title arrives.
            webTitle = title;
            if (null != mTitleMap) {
                mTitleMap.put(webView.getUrl(), title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Shows a non-cancellable dialog whose only button confirms the JsResult; returning
            // true tells WebView the alert is handled, and the page's script waits until ok is
            // tapped.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("");
            builder.setMessage(message);
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }

        /**
         * WebView finds these overloads by name on older platforms; all of them funnel into the
         * two-argument version, which ignores acceptType and capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            this.openFileChooser(uploadMsg, acceptType);
        }

        // 选择图片上传
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            // The callback is kept until onActivityResult answers it; if the chooser fails to
            // start, it stays stored until a later result with the same request code.
            mUploadMessage = uploadMsg;
            // 启动文件浏览器，让用户选择文件
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Only images are offered, whatever type the page asked for.
            i.setType("image/*");
            try {
                context.startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            this.openFileChooser(uploadMsg, "");
        }
    }

    /**
     * Exposed to pages as GetShareParam; bridge calls arrive off the main thread, so each posts
     * its work to mHandler, which initView must already have set.
     */
    public class MyAndroidJs {

        @JavascriptInterface
        public void processParam(String param, int paramType) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    DebugLog.logInfo(" processParam paramType:" + paramType + " param:" + param);
                    // Tags 1 to 7 only store a value, with tag 2 from the hidden_info input
                    // landing in webContent; tag 8 stores the return URL and calls sharePage at
                    // once, and any other tag is only logged.
                    if (1 == paramType) {
                        mActId = param;
                    } else if (2 == paramType) {
                        webContent = param;
                    } else if (3 == paramType) {
                        mNotifyUrl = param;
                    } else if (4 == paramType) {
                        mNotifyType = param;
                    } else if (5 == paramType) {
                        mNotifyStr = param;
                    } else if (6 == paramType) {
                        mShareTitle = param;
                    } else if (7 == paramType) {
                        mShareImgUrl = param;
                    } else if (8 == paramType) {
                        mShareReturnUrl = param;
                        sharePage();
                    }
                }
            });

        }

        @JavascriptInterface
        public void processNoParam() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    DebugLog.logInfo(" process-- NoParam");
                    sharePage();
                }
            });

        }
    }

    /**
     * Exposed to pages as androidObject.
     */
    public class AndroidJsObject {

        // 页面传过来文件下载地址，调用浏览器下载
        @JavascriptInterface
        public void downloadFile(String url) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            // Only http and https URLs go to the system viewer; any other scheme, or a string with
            // no scheme, returns without action, and a missing handler app is only logged.
            if (!"http".equalsIgnoreCase(content_url.getScheme()) && !"https".equalsIgnoreCase(content_url.getScheme())) {
                return;
            }
            intent.setData(content_url);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void closeReportView() {
            // finish is posted to the UI thread because bridge methods run on another thread;
            // RESULT_OK lets the starting activity tell this close apart from a plain back press,
            // which leaves the default result.
            BaseWebviewUI.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.logInfo("devlog", "closeReportView() 方法被执行");
                    BaseWebviewUI.this.setResult(RESULT_OK);
                    BaseWebviewUI.this.finish();
                }
            });
        }

    }

    /**
     * Does no background work; it splits cookie setup around the main thread, clearing the store
     * in onPreExecute and then setting, syncing and loading in onPostExecute, the same steps as
     * synCookies.
     */
    protected class WebViewTask extends AsyncTask<Void, Void, Boolean> {
        CookieManager cookieManager;

        String url;

        public WebViewTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            CookieSyncManager.createInstance(context);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 登录信息
            setCydatixCookie(cookieManager, url);
            CookieSyncManager.getInstance().sync();
            webView.loadUrl(url);
        }
    }

    public void setH5ShareParams() {
        // Reads webTitle, shareUrl and num as they stand, so setShareUrl must run first or
        // shareUrl is still null; share type 1 goes out with the current progress as the number.
        ShareBean shareBean = new ShareBean();
        shareBean.setContext(context);//上下文对象
        shareBean.setBaiduCountKey("WXFX001");//分享百度统计键
        shareBean.setBaiDuCountName("h5页面按钮分享");//分享百度统计名称
        shareBean.setView(webView);//截图View
        shareBean.setTitle(webTitle);//标题
        shareBean.setUrl(shareUrl);//分享URL
        shareBean.setContent("分享");//分享内容
        shareBean.setNum(num);//截图类型
        shareBean.setShareType(1);//分享类型
        ShareTool.share(shareBean);
    }

    /**
     * 第一次执行分享的动作逻辑
     */
    public void sharePage() {
    }

    /**
     * 设置分享的资源Id
     */
    public void setShareUrl() {
        // Prefers the notifyUrl value from the page, otherwise the current page URL.
        if (StringTool.isNotNull(mNotifyUrl)) {
            shareUrl = mNotifyUrl;
        } else {
            shareUrl = webView.getUrl();
        }
        String temp = shareUrl;
        // Cutting at the first question mark makes the id depend only on the page path; with the
        // timestamp added, the same page shared twice still gets different ids, such as
        // link_<encrypted path>_<millis>.
        if (StringTool.isNotNull(temp) && temp.contains("?")) {
            temp = temp.substring(0, temp.indexOf("?"));
        }
        temp = EncryptUtil.encrypt(temp, null);
        ShareTool.shareResourceId = "link_" + temp + "_" + System.currentTimeMillis();
    }

    /**
     * 即时竞猜分享
     */
    public void guessLiveShare() {
        // Shares a fixed page under the score server URL with share type 5 and number 100; once
        // the share finishes, successful or not, the callback posts to the content share endpoint.
        DebugLog.logInfo("即时竞猜分享 -- guessLiveShare");
        ShareBean shareBean = new ShareBean();
        shareBean.setContext(context);//上下文对象
        shareBean.setBaiduCountKey("WXFX001");//分享百度统计键
        shareBean.setBaiDuCountName("即时竞猜分享");//分享百度统计名称
        shareBean.setTitle("即时竞猜");//标题
        shareBean.setUrl(AcpConfig.S_serverScoreURL + "/page/share/share.jsp");//分享URL
        shareBean.setContent("我正在玩示例应用的即时竞猜，这里有各种丰富多彩的酷炫大奖，有种类多样的体育竞猜，还有一群球迷伙伴的强力PK~小伙伴们，走过路过不要错过哦~");//分享内容
        shareBean.setNum(100);//截图类型
        shareBean.setShareType(5);//分享类型
        shareBean.onShareCallback = new ShareTool.OnShareCallback() {
            @Override
            public void OnShareResultCallback(boolean isSuc) {
                DebugLog.logInfo("即时竞猜分享 -- OnShareResultCallback");
                ShareTool.afterGuessliveShare(AcpConfig.S_serverScoreURL + "/quiz/core/contentShare.do", context);
            }
        };
        ShareTool.share(shareBean);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity when isDirectClose is true, otherwise steps back in page
        // history when possible, and only then falls to default handling; every other key goes
        // straight to the default, and true is returned whenever this method consumed back itself.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && isDirectClose()) {// 处理后退键，直接关闭页面
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && webView != null
                && webView.canGoBack()) {// 处理后退键，网页可后退时后退
            webView.goBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is blanked, its cache cleared including disk files, and then destroyed, after
        // which it must not be used again.
        if (webView != null) {
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.destroy();
        }
    }
}
