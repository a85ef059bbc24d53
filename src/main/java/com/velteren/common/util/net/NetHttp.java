/*
 * Runs one HTTP request per thread and hands the outcome to Android Handlers. run calls
 * getNetData, which picks a direct or proxy route from the active network and opens the connection
 * with get, post or newPost according to the channel type in NetParam. It then reads the body
 * either as text, turned into a BaseBean by a SAX handler or by JSON parsing, or as a Bitmap. The
 * httpconnection, content and resultStream fields carry state between these steps, so a connect
 * method must run before the read methods. Paths end in notifyUI, with the result code and bean or
 * with NET_ERROR and null, unless cancelConnect has set isCancel.
 */
package com.velteren.common.util.net;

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
import com.velteren.common.domain.Ro;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.HostTool;
import com.velteren.common.util.xml.BaseHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;

/**
 * Thread.start may be called only once per instance, so each request needs a new NetHttp.
 */
public class NetHttp extends Thread {
    /**
     * Route codes that getNetData stores into NetParam: 1 connects straight to the URL, and 2
     * sends the request through the proxyHost and proxyPort read in getNetTyle.
     */
    private static final int WIFIAndCMNET = 1;
    private static final int CMWAP = 2;
    private static final String TAG = "AcpNet";
    private NetParam netParam;
    /**
     * Set by get, post or newPost and read by getNetContent or getNetImage; closeConnection
     * disconnects it and sets it to null.
     */
    private HttpURLConnection httpconnection;
    /**
     * Filled only for responses that go to a SAX handler; closeBais releases it together with
     * content.
     */
    private ByteArrayInputStream resultStream;
    /**
     * Result string
     **/
    private String content;
    /**
     * CMWAP ProxyIP
     **/
    private String proxyHost;
    /**
     * CMWAP ProxyPort
     **/
    private int proxyPort;
    private BaseBean bean;
    /**
     * Volatile because cancelConnect runs on another thread while run is in progress; notifyUI
     * reads it so that a cancelled request posts nothing.
     */
    private volatile boolean isCancel = false;
    /**
     * Handler notified with the NetParam once a request has been delivered to the UI
     */
    private Handler parentHandler;

    /**
     * Net function construction
     *
     * @param iNetParam
     */
    public NetHttp(NetParam iNetParam) {
        netParam = iNetParam;
    }

    @Override
    public void run() {
        try {
            // Do one net event
            getNetData();
        } catch (Exception exception) {
            // Exceptions escaping getNetData, for example from parsing or from a NetParam value it
            // reads, are reported as NET_ERROR.
            exception.printStackTrace();
            // Notify fail to UI thread
            notifyUI(NetConnect.NET_ERROR, null);
        }
    }

    /**
     * Connect according to the channel type, read the result and notify the UI
     */
    public void getNetData() {
        // The route must be known before get, post or newPost, which read it back from netParam;
        // getNetTyle also fills proxyHost and proxyPort for getAgentURL.
        netParam.setNetType(getNetTyle());

        // Connect the Net
        boolean connectStatue = false;
        // TYPE_IMG connects the same way as TYPE_GET; a channel type that matches none of the
        // branches leaves connectStatue false and ends in NET_ERROR.
        if ((netParam.getChanneltype() == NetParam.TYPE_GET) || netParam.getChanneltype() == NetParam.TYPE_IMG) {
            // Get method
            connectStatue = get();
        } else if (netParam.getChanneltype() == NetParam.TYPE_POST) {
            // Post method
            connectStatue = post();
        } else if (netParam.getChanneltype() == NetParam.TYPE_JSON_POST) {
            connectStatue = newPost();
        }

        // No errors occur
        if (connectStatue == true) {
            if ((netParam.getChanneltype() == NetParam.TYPE_GET)
                    || (netParam.getChanneltype() == NetParam.TYPE_POST)
                    || (netParam.getChanneltype() == NetParam.TYPE_JSON_POST)) {
                // Get content data from server
                connectStatue = getNetContent();
                // Check need or not parse data to list
                if (connectStatue) {
                    // A cancel that arrives after the body was read drops the result without
                    // parsing or notifying.
                    if (isCancel) return;
                    // Without a SAX handler the raw text is treated as JSON: its ro block is
                    // copied into the bean and the whole text is kept as the response message.
                    // With a handler, the RSS stream prepared by getNetContent is parsed instead
                    // and then released.
                    if (netParam.getBeanHandler() == null) {
                        bean = new BaseBean();
                        setRoValueByJson(bean, content);
                        bean.setRespMesg(content);
                    } else {
                        bean = parser(resultStream, netParam.getBeanHandler());
                        closeBais();
                    }
                    // Notify UI
                    notifyUI(netParam.getResult(), bean);
                    return;
                }
            } else if (netParam.getChanneltype() == NetParam.TYPE_IMG) { // get
                // Return the bitmap in a BaseBean
                bean = new BaseBean();
                // getNetImage returns null when the body is empty, unreadable or not decodable,
                // which sends this branch to the failure log and to NET_ERROR.
                bean.setObj(getNetImage());
                if (bean.getObj() != null) {
                    // debug for net
                    DebugLog.logOnFile(TAG, "%s", netParam.getUrl() + "\r\n" + "---IMG OK--");
                    // Notify UI
                    notifyUI(netParam.getResult(), bean);
                    return;
                } else {
                    // debug for net
                    DebugLog.logOnFile(TAG, "%s", netParam.getUrl() + "\r\n" + "---IMG fail--");
                }
            }
        }
        // Reached after a failed connect, unaccepted content or a missing image; the connection
        // may already be null, which closeConnection tolerates.
        closeConnection();
        // Notify fail to UI thread
        notifyUI(NetConnect.NET_ERROR, null);
    }

    /**
     * Parser XML file
     *
     * @param is      the XML data
     * @param handler SAX handler for parser
     * @return the bean built by the handler
     */
    public BaseBean parser(InputStream is, BaseHandler handler) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Refuse external entities where the parser supports it
        try {
            // Turning off general and parameter external entities stops the parser from loading
            // outside resources named in the XML. A factory that rejects a feature throws, and the
            // empty catch lets parsing go ahead without that feature.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
        }
        try {
            SAXParser sp = spf.newSAXParser();
            // A parse error is only logged; the handler's bean is still returned with whatever it
            // collected before the failure.
            sp.parse(is, handler);
        } catch (Exception e) {
            DebugLog.logOnFile(TAG, "%s", "---parser fail--");
        }
        return handler.getDataBean();
    }

    /**
     * Send Message to MainActivity Handler
     *
     * @param resultState
     *            the message request result
     * @param bean
     *            the list result object
     */
    public void notifyUI(int resultState, BaseBean bean) {
        // Cancel don't notify UI
        if (!isCancel) {
            Message msg = new Message();
            msg.what = resultState;
            // The request URL is stamped on the bean so receivers can tell which request answered;
            // on error bean is null and msg.obj stays unset.
            if(bean != null){
                bean.url = netParam.getUrl();
                msg.obj = bean;
            }
            // msg.what carries netParam.getResult() on success or NET_ERROR on failure.
            netParam.getNetHandler().sendMessage(msg);

            // The optional parent handler receives the fixed code 1 with the NetParam after the
            // main handler, on success and on failure alike.
            if(parentHandler != null){
                Message m = new Message();
                m.what = 1;
                m.obj = netParam;
                this.parentHandler.sendMessage(m);
            }
            
        }
    }

    /**
     * Get operation
     *
     * @return true if Communicate OK
     */
    private boolean get() {
        boolean getFlag = false;
        try {
            URL getUrl = null;
            // On the direct route the URL is opened as is. On the proxy route the request goes to
            // the proxy with only the path, and X-Online-Host carries the original host.
            if (netParam.getNetType() == WIFIAndCMNET) {// WIFI and other
                getUrl = new URL(netParam.getUrl());
                // Open and Connect
                try {
                    httpconnection = (HttpURLConnection) getUrl.openConnection();
                } catch (Exception ex) {
                    return getFlag;
                }
            } else {// CMWAP
                getUrl = new URL(getAgentURL(netParam.getUrl()));
                try {
                    // Open and Connect
                    httpconnection = (HttpURLConnection) getUrl.openConnection();
                    httpconnection.setRequestProperty("X-Online-Host", getDomain(netParam.getUrl()));
                } catch (Exception ex) {
                    return getFlag;
                }
            }


            // The header, cache flag, method and timeout must be set before connect(), because
            // HttpURLConnection refuses such changes once connected.
            addHeaderVersion();
            httpconnection.setUseCaches(false);
            httpconnection.setRequestMethod("GET");
            // CONNNET_TIMEOUT is multiplied by 1000, so it is taken as seconds; only the connect
            // phase gets this limit here.
            httpconnection.setConnectTimeout(NetConnect.CONNNET_TIMEOUT * 1000);
            httpconnection.connect();
            // True only means the connection opened; the status code is not checked here, and
            // getNetContent reads the body later.
            getFlag = true;
        } catch (Exception e) {
        }
        return getFlag;

    }

    /**
     * Get content
     *
     * @return true if result ok
     */
    private boolean getNetContent() {
        boolean getNetDataFlag = false;
        BufferedReader in = null;
        StringBuffer conbuffer = new StringBuffer();
        try {
            InputStream inputStream = httpconnection.getInputStream();
            in = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line = null;
            // readLine drops line breaks, so a multi-line body is joined into one line: for
            // example, the lines "a" and "b" become "ab".
            while ((line = in.readLine()) != null) {
                conbuffer.append(line);
            }
            content = conbuffer.toString();
            // Replace some non-standard label
            content = replaceHtmls(content);
            // RSS content
            if (netParam.getBeanHandler() != null && content.indexOf("<rss version") >= 0) {
                resultStream = new ByteArrayInputStream(content.getBytes());
                getNetDataFlag = true;
            } else if (netParam.getBeanHandler() == null && content.indexOf("respCode") >= 0) {
                getNetDataFlag = true;
            } else if (netParam.getBeanHandler() == null && netParam.getChanneltype() == NetParam.TYPE_JSON_POST) {
                getNetDataFlag = true;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // DO NOTHING
                }
                in = null;
            }
            // The connection is closed here whatever the outcome, so the later closeConnection in
            // getNetData finds it null.
            closeConnection();
        }
        DebugLog.logOnFile(TAG, "%s", netParam.getUrl() + "\r\n" + content);
        return getNetDataFlag;
    }

    /**
     * Replace some non-standard label
     *
     * @param content
     * @return
     */
    private String replaceHtmls(String content) {
        // Both <br/> forms become newlines before paragraph tags are removed; the indexOf checks
        // only skip the regex when no such tag is present.
        if (content.indexOf("<br/>") >= 0) {
            content = content.replaceAll("<br/>", "\n");
        }
        if (content.indexOf("<br />") >= 0) {
            content = content.replaceAll("<br />", "\n");
        }
        // Deletes opening, closing and self-closing p tags in either case, such as <p>, </P> or
        // <p/>, and keeps their inner text.
        content = content.replaceAll("</?[p|P]/?>", "");
        return content;
    }

    /**
     * Get AgentServer URL
     *
     * @param iURL
     * @return
     */
    private String getAgentURL(String iURL) {
        int beginIndex = "http://".length() + 1;
        int endIndex = iURL.indexOf("/", beginIndex) + 1;

        // change URL
        String agentURL = "http://" + proxyHost + ":" + proxyPort + "/"
                + iURL.substring(endIndex);
        return agentURL;
    }

    /**
     * Get HOST domain
     *
     * @param iURL
     * @return
     */
    private String getDomain(String iURL) {
        int beginIndex = "http://".length();
        int endIndex = iURL.indexOf("/", beginIndex);

        return iURL.substring(beginIndex, endIndex);
    }

    /**
     * Post operation
     *
     * @return true for OK
     */
    private boolean post() {
        boolean postFlag = false;
        try {
            URL postUrl = null;

            if (netParam.getNetType() == WIFIAndCMNET) {
                postUrl = new URL(netParam.getUrl());
                // Open and Connect
                try {
                    // non-CMWAP
                    httpconnection = (HttpURLConnection) postUrl.openConnection();
                } catch (Exception ex) {
                    return postFlag;
                }
            } else {// CMWAP
                postUrl = new URL(getAgentURL(netParam.getUrl()));
                try {
                    httpconnection = (HttpURLConnection) postUrl.openConnection();
                    httpconnection.setRequestProperty("X-Online-Host", getDomain(netParam.getUrl()));
                } catch (Exception ex) {
                    return postFlag;
                }
            }

            addHeaderVersion();
            httpconnection.setRequestProperty("connection", "keep-alive");
            // Post Request hand
            httpconnection.setRequestMethod("POST");
            httpconnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // The declared length and the written body both come from getBytes() with the platform
            // default charset, so they agree byte for byte.
            httpconnection.setRequestProperty("Content-Length", Integer
                    .toString(netParam.getPostCon().getBytes().length));

            // Performing the HTTP Request
            httpconnection.setDoInput(true);

            // Enable writing
            httpconnection.setDoOutput(true);
            httpconnection.setUseCaches(false);

            // Set Timeout
            httpconnection.setConnectTimeout(NetConnect.CONNNET_TIMEOUT * 1000);

            // Post request data
            OutputStream out = httpconnection.getOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(netParam.getPostCon().getBytes());

            // Finish
            data.flush();
            data.close();
            out.close();

            // Read header
            httpconnection.connect();
            // As in get, success means the body was sent; the response is read later by
            // getNetContent.
            postFlag = true;
        } catch (Exception e) {
        }
        return postFlag;
    }

    /**
     * Post operation sending a JSON body with token headers
     *
     * @return true for OK
     */
    private boolean newPost() {
        boolean postFlag = false;
        try {
            URL postUrl = null;
            if (netParam.getNetType() == WIFIAndCMNET) {
                postUrl = new URL(netParam.getUrl());
                // Unlike get and post, this method has no separate catch around opening the
                // connection; the outer catch prints any failure and returns false.
                httpconnection = (HttpURLConnection) postUrl.openConnection();
            } else {// CMWAP
                postUrl = new URL(getAgentURL(netParam.getUrl()));
                httpconnection = (HttpURLConnection) postUrl.openConnection();
                httpconnection.setRequestProperty("X-Online-Host", getDomain(netParam.getUrl()));
            }

            addHeaderVersion();
            // new content is "application/json;charset=UTF-8"
            httpconnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // The token and device id are fetched from HostTool at send time, so each JSON post
            // carries their current values.
            httpconnection.setRequestProperty("jcobToken", HostTool.getJcgcsToken());
            httpconnection.setRequestProperty("deviceUuid", HostTool.getJcgcsUuid());
            httpconnection.setRequestProperty("connection", "keep-alive");

            // Post Request hand
            httpconnection.setRequestMethod("POST");
            httpconnection.setRequestProperty("Content-Length", Integer.toString(netParam.getPostCon().getBytes().length));
            httpconnection.setDoInput(true);
            httpconnection.setDoOutput(true);
            httpconnection.setUseCaches(false);
            httpconnection.setConnectTimeout(NetConnect.CONNNET_TIMEOUT * 1000);
            OutputStream out = httpconnection.getOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(netParam.getPostCon().getBytes());
            data.flush();
            data.close();
            out.close();
            httpconnection.connect();
            postFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postFlag;
    }


    /**
     * Get Img data
     *
     * @return Bitmap
     */
    private Object getNetImage() {
        Bitmap bitmap = null;
        byte[] imgData;
        InputStream inputstream;
        int length = 0;
        try {
            inputstream = httpconnection.getInputStream();
            // Only an explicit length of 0 skips the read and yields a null bitmap.
            length = httpconnection.getContentLength();
            // A response with no Content-Length (-1), such as a chunked one, is read to its end too.
            if (length != 0) {
                ByteArrayOutputStream imgBuffer = new ByteArrayOutputStream();
                byte[] temp = new byte[512];
                while (true) {
                    int readLen = inputstream.read(temp);
                    // read returns -1 at the end of the stream; the whole buffer is then decoded
                    // at once, and decodeByteArray yields null for data it cannot decode.
                    if (readLen <= 0) {
                        imgData = imgBuffer.toByteArray();
                        bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                        break;
                    }
                    imgBuffer.write(temp, 0, readLen);
                }
            }
        } catch (Exception exception) {
        } finally {
            closeConnection();
        }
        return bitmap;
    }

    /**
     * Judge the Net type
     *
     * @return
     */
    private int getNetTyle() {
        // Defaults to the direct route, which is kept when no network is active or the lookup
        // throws.
        int netType = WIFIAndCMNET;
        try {
            ConnectivityManager cm = (ConnectivityManager) netParam.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // WIFI
                    netType = NetHttp.WIFIAndCMNET;
                } else {
                    // other
                    proxyHost = Proxy.getDefaultHost();
                    proxyPort = Proxy.getDefaultPort();
                    DebugLog.logInfo("WAP  proxyHost = " + proxyHost + "  proxyPort = " + proxyPort);
                    // A non-Wi-Fi network uses the proxy route only when the system reports both a
                    // default proxy host and a port other than -1.
                    if (proxyHost != null && proxyPort != -1) {
                        netType = NetHttp.CMWAP;
                    } else {
                        netType = NetHttp.WIFIAndCMNET;
                    }
                }
            }
        } catch (Exception e) {
        }
        return netType;
    }

    /**
     * Set this before start() so that notifyUI on the request thread sees it.
     */
    public void setParentHandler(Handler parentHandler) {
        this.parentHandler = parentHandler;
    }

    /**
     * Setting the field to null after disconnect makes repeated calls, from run or from
     * cancelConnect, do nothing further.
     */
    private void closeConnection() {
        try {
            if (httpconnection != null) {
                httpconnection.disconnect();
                httpconnection = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * close the ByteArrayInputStream and the content String
     */
    private void closeBais() {
        // content is cleared only when a stream existed, so results read as plain JSON keep their
        // text.
        try {
            if (resultStream != null) {
                resultStream.close();
                resultStream = null;
                content = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Cancel this Http connect and disconnect the connection
     */
    public void cancelConnect() {
        // The flag is set before the stream and connection are closed, so that any error the close
        // causes in a running request is not reported, since notifyUI checks the flag.
        isCancel = true;
        closeBais();
        closeConnection();
    }

    /**
     * custom request header
     */
    public void addHeaderVersion() {
        // Each connect method calls this after opening and before connecting, so every request
        // carries the version header.
        httpconnection.setRequestProperty("version", AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
    }


    /**
     * 从json中获取response info
     *
     * @param detailInfo
     * @param json
     */
    public void setRoValueByJson(BaseBean detailInfo, String json) {
        try {
            // Expects the body to be a JSON object holding an ro object. Text that is not a JSON
            // object throws and is only printed, which leaves detailInfo.ro unset.
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null && jsonObject.has("ro")) {
                JSONObject roObject = jsonObject.optJSONObject("ro");
                if (roObject != null) {
                    Ro ro = new Ro();
                    // A missing field becomes an empty string; for example, " 12 " is stored as
                    // "12".
                    ro.respCode = roObject.optString("respCode", "").trim(); // 使用trim 去除数字开头的空格。
                    ro.respMesg = roObject.optString("respMesg", "").trim();
                    detailInfo.ro = ro;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
