/*
 * Runs one HTTP request on its own thread and reports the outcome to the UI through Android
 * Handler messages. run calls getNetData, which first classifies connectivity and stores any
 * carrier proxy in fields. It then sends a GET or POST through the shared
 * NetHttpClient.httpClient. A 200 reply becomes a BaseBean: raw text when no bean handler is set,
 * a SAX-parsed bean when one is, or a decoded Bitmap for image requests. The response, content and
 * resultStream fields carry data between these steps, so they must run in that order on one
 * instance, while cancelConnect may be called from another thread.
 */
package com.velteren.common.util.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.xml.BaseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetHttpCon extends Thread {


    /**
     * Return values of getNetType; the value is stored in netHttpParam, and get and post compare
     * against it to choose direct or proxied execution.
     */
    private final int NONET = 0;// 无网络
    private final int WIFIOrNET = 1;// WIFI或数据流量
    private final int WAP = 2;// 数据流量接入点
    private final String TAG = "AcpNet";

    /**
     * Set by cancelConnect from another thread; volatile so the worker thread sees the change
     * before it notifies.
     */
    private volatile boolean isCancel = false;

    /**
     * Filled by getNetType only on a non-WiFi network, then read by get and post to route through
     * the WAP proxy.
     */
    private String proxyHost;
    private int proxyPort;
    /**
     * Holds the reply between get/post and the parsing steps; closeConnection consumes its entity
     * and sets it back to null.
     */
    private HttpResponse response;
    private NetHttpParam netHttpParam;
    /**
     * Built from content by getNetContent only when a bean handler is set and the body contains
     * "<rss version"; parsed and then closed by closeBais.
     */
    private ByteArrayInputStream resultStream;
    private Handler parentHandler;
    private String content;
    private BaseBean bean;

    public NetHttpCon(NetHttpParam netParam) {
        netHttpParam = netParam;

    }

    @Override
    public void run() {

            try {
                getNetData();
            } catch (Exception e) {
                DebugLog.logToTxt(e, netHttpParam.getUrl());
                notifyUI(NetHttpClient.NET_ERROR, null);
            }


    }

    public void getNetData() {

        // 1、判断网络
        netHttpParam.setNetType(getNetType());

        // With no connected network no request is sent at all.
        if (netHttpParam.getNetType() == NONET) {
            notifyUI(NetHttpClient.NET_ERROR, null);
        } else {

            // 2、发送请求（1:get 2:post 3:图片）
            if (netHttpParam.getChanneltype() == NetHttpClient.TYPE_GET
                    || netHttpParam.getChanneltype() == NetHttpClient.TYPE_IMG) {
                get();
            } else if (netHttpParam.getChanneltype() == NetHttpClient.TYPE_POST) {
                post();
            }

            // 3、收到结果，进行解析
            if (response != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 falls through to the shared failure path at the end of
                // the method.
                if (statusCode == HttpStatus.SC_OK) {


                    if (netHttpParam.getChanneltype() == NetHttpClient.TYPE_GET
                            || netHttpParam.getChanneltype() == NetHttpClient.TYPE_POST) {
                        // http get/post请求

                        if (getNetContent()) {
                            // A cancelled request ends here without posting anything.
                            if (!isCancel) {
                                // Without a bean handler the whole cleaned body goes out as
                                // respMesg, which DownloadImage then parses as JSON itself.
                                if (netHttpParam.beanHandler == null) {
                                    bean = new BaseBean();
                                    bean.setRespMesg(content);
                                    notifyUI(netHttpParam.getResult(), bean);
                                } else {
                                    // parser reads resultStream, which getNetContent fills only
                                    // for RSS-looking bodies; closeBais then releases it.
                                    bean = parser(resultStream,
                                            netHttpParam.getBeanHandler());
                                    closeBais();
                                    notifyUI(netHttpParam.getResult(), bean);
                                }
                            }

                            // Returning here skips the closeConnection and NET_ERROR below, since
                            // getNetContent already consumed the entity.
                            return;
                        }

                    }
                    // 下载图片
                    else if (netHttpParam.getChanneltype() == NetHttpClient.TYPE_IMG) {
                        bean = new BaseBean();

                        // getNetImage returns null for an empty or undecodable body, which sends
                        // control to the failure path.
                        bean.setObj(getNetImage());
                        if (bean.getObj() != null) {

                            DebugLog.logOnFile(
                                    TAG,
                                    "%s",
                                    netHttpParam.getUrl() + "|"
                                            + netHttpParam.getNetType() + "\r\n"
                                            + "---IMG OK--");
                            // 得到图，返回成功编码

                            notifyUI(netHttpParam.getResult(), bean);
                            return;
                        } else {
                            DebugLog.logOnFile(
                                    TAG,
                                    "%s",
                                    netHttpParam.getUrl() + "|"
                                            + netHttpParam.getNetType() + "\r\n"
                                            + "---IMG fail--");

                        }

                    }
                }

            }

            // 请求失败或结果无效
            closeConnection();
            // Reached when the request threw (response is null), the status was not 200, the
            // content check failed or the image could not be decoded.
            notifyUI(NetHttpClient.NET_ERROR, null);
        }

    }

    /**
     * Parses is with handler and returns handler.getDataBean(); a parse failure is only logged, so
     * the caller gets whatever the handler had collected by then.
     */
    public BaseBean parser(InputStream is, BaseHandler handler) {

        SAXParserFactory spf = SAXParserFactory.newInstance();// 创建一个SAXParserFactory对象
        try {
            // 禁止解析外部实体
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SAXParser saxParser = spf.newSAXParser();// 使用SAXParserFactory对象创建一个SAXParser对象
            saxParser.parse(is, handler);// 调用SAXParser对象中的parse方法开始解析访问（参数：解析数据的流和继承DefaultHandler类）
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logOnFile(TAG, "%s", "---parser fail--");

        }
        return handler.getDataBean();

    }

    // 判断网络
    private int getNetType() {
        // Stays NONET only when there is no active, connected network.
        int type = NONET;
        try {

            ConnectivityManager cm = (ConnectivityManager) netHttpParam.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {

                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // wifi
                    type = WIFIOrNET;
                } else {
                    // 2g或3g网络
                    proxyHost = Proxy.getDefaultHost();// android.net.Proxy.class
                    proxyPort = Proxy.getDefaultPort();

                    // A default proxy host and port mark a WAP access point; without them mobile
                    // data is handled like WiFi.
                    if (proxyHost == null || proxyPort == -1) {
                        // 2g或3g非wap
                        type = WIFIOrNET;
                    } else {
                        // 2g或3g wap
                        type = WAP;
                    }

                }
            }
        } catch (Exception e) {
            DebugLog.logToTxt(e, netHttpParam.getUrl());
            type = WIFIOrNET;// 异常时按普通网络处理
        }
        return type;
    }

    // 发送ui线程通知
    public void notifyUI(int resultState, BaseBean bean) {

        // After cancelConnect nothing reaches either handler.
        if (!isCancel) {


            // A separate Message is built for each handler because a Message can be sent only
            // once.
            Message msg = new Message();
            msg.what = resultState;
            if (bean != null) {
                msg.obj = bean;
            }
            netHttpParam.getNetHandler().sendMessage(msg);

            // The optional parent handler gets what 1 with the request parameters, after the
            // result message.
            if (parentHandler != null) {
                msg = new Message();
                msg.what = 1;
                msg.obj = netHttpParam;
                parentHandler.sendMessage(msg);
            }
        }

    }

    // 发送http请求
    private void get() {

        HttpGet httpGet = new HttpGet(netHttpParam.getUrl());
        httpGet.addHeader("charset", "UTF-8");
        addHeaderVersion(httpGet);
        try {
            // Only WIFIOrNET and WAP send; any other type leaves response null, which getNetData
            // reports as NET_ERROR.
            if (netHttpParam.getNetType() == WIFIOrNET) {
                response = NetHttpClient.httpClient.execute(httpGet);
            } else if (netHttpParam.getNetType() == WAP) {
                response = NetHttpClient.httpClient.execute(new HttpHost(
                                proxyHost, proxyPort),
                        httpGet);
            }
        } catch (Exception e) {
            // A failed execute leaves response null instead of throwing to the caller.
            DebugLog.logToTxt(e, netHttpParam.getUrl());
        }

    }

    private void post() {
        try {
            HttpPost httpPost = new HttpPost(netHttpParam.getUrl());
            httpPost.addHeader("charset", "UTF-8");
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
            addHeaderVersion(httpPost);

            // The form body is written only when there are parameters; the map's entries become
            // UTF-8 url-encoded pairs in iteration order.
            if (netHttpParam.postParams != null
                    && !netHttpParam.postParams.isEmpty()) {
                List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
                Iterator<Map.Entry<String, String>> iter = netHttpParam.postParams
                        .entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    httpParams.add(new BasicNameValuePair(entry.getKey(), entry
                            .getValue()));
                }

                httpPost.setEntity(new UrlEncodedFormEntity(httpParams,
                        HTTP.UTF_8));

            }

            if (netHttpParam.getNetType() == WIFIOrNET) {
                response = NetHttpClient.httpClient.execute(httpPost);
            } else if (netHttpParam.getNetType() == WAP) {
                response = NetHttpClient.httpClient.execute(new HttpHost(
                                proxyHost, proxyPort),
                        httpPost);
            }
        } catch (Exception e) {
            DebugLog.logToTxt(e, netHttpParam.getUrl());
        }

    }

    /**
     * Reads the body into content and strips br/p markup. It returns true for any readable body
     * when no bean handler is set; with a handler it returns true only when the body contains
     * "<rss version", and then resultStream is set too.
     */
    private boolean getNetContent() {
        boolean getNetDataFlag = false;
        try {
            content = EntityUtils.toString(response.getEntity());
            content = replaceHtmls(content);
            if (netHttpParam.beanHandler == null) {
                DebugLog.logOnFile(TAG, "%s", content + "\r\n");
                return true;
            }

            if (content.indexOf("<rss version") >= 0) {
                // getBytes uses the platform default charset.
                resultStream = new ByteArrayInputStream(content.getBytes());
                getNetDataFlag = true;
            }

        } catch (Exception e) {
            DebugLog.logToTxt(e, netHttpParam.getUrl());
        } finally {

            // The finally clause also runs after the early return above, so the entity is consumed
            // and response reset on every path.
            closeConnection();
        }

        DebugLog.logOnFile(TAG, "%s",
                netHttpParam.getUrl() + "\r\n" + content);


        return getNetDataFlag;
    }

    /**
     * It turns both br forms into newlines and strips p tags. The regex also removes tags such as
     * "</p/>" and a literal "|" tag.
     */
    private String replaceHtmls(String content) {

        if (content.indexOf("<br/>") >= 0) {
            content = content.replaceAll("<br/>", "\n");
        }
        if (content.indexOf("<br />") >= 0) {
            content = content.replaceAll("<br />", "\n");
        }
        content = content.replaceAll("</?[p|P]/?>", "");

        return content;
    }

    private Object getNetImage() {
        Bitmap img = null;
        try {
            // An unknown length (-1), such as a chunked reply, is read to its end too.
            int size = (int) response.getEntity().getContentLength();

            if (size != 0) {
                byte[] array = EntityUtils.toByteArray(response.getEntity());
                // decodeByteArray returns null for bytes that are not an image, which getNetData
                // treats as failure.
                img = BitmapFactory.decodeByteArray(array, 0, array.length);
            }

        } catch (Exception e) {
            DebugLog.logToTxt(e, netHttpParam.getUrl());
            img = null;
        } finally {
            closeConnection();
        }
        return img;
    }

    public void setParentHandler(Handler parentHandler) {
        this.parentHandler = parentHandler;
    }

    // 释放连接或信息
    private void closeConnection() {
        try {

            // Consuming the entity lets the shared HttpClient release the connection; a second
            // call does nothing because response is set to null.
            if (response != null) {
                response.getEntity().consumeContent();
                response = null;
            }
        } catch (Exception e) {
            DebugLog.logToTxt(e, netHttpParam.getUrl());
        }

    }

    /**
     * Also drops content, so content reads as null after this runs.
     */
    private void closeBais() {
        try {
            if (resultStream != null) {
                resultStream.close();

                resultStream = null;
                content = null;
            }
        } catch (Exception e) {
            DebugLog.logToTxt(e, netHttpParam.getUrl());
        }
    }

    public void cancelConnect() {
        // The flag is set first so that later notifyUI calls do nothing, even if the worker is
        // still running.
        isCancel = true;
        closeBais();
        closeConnection();
    }

    /**
     * Adds the configured version header; get and post both call it before executing.
     */
    public void addHeaderVersion(AbstractHttpMessage httpGetPost) {
        httpGetPost.addHeader("version", AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
    }

}
