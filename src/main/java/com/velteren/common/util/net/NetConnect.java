/*
 * Starts one NetHttp thread per request and tracks it in netHttpMap until the thread reports back
 * through handler with what 1, which removes the entry. addNet returns true only when the thread
 * was started.
 */
package com.velteren.common.util.net;

import android.os.Handler;
import android.os.Message;

import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;

import java.util.Hashtable;
import java.util.Map;

/**
 * 用HttpURLConnection发送请求：每个NetParam一个NetHttp线程，结束后从表中移除
 */
public class NetConnect {
    /** 999 网络错误提示 */
    public static final int NET_ERROR = 999;
    /** 连接超时时间（秒） */
    public static final int CONNNET_TIMEOUT = 15;

    /**
     * A Hashtable, so adds from the caller and removals from the handler are synchronized; the
     * keys are the NetParam objects themselves.
     */
    public Map<NetParam, NetHttp> netHttpMap = new Hashtable<NetParam, NetHttp>();

    /** net网络连接 */
    public boolean addNet(NetParam netParam) {
        NetHttp netHttp = null;
        boolean result = false;
        try {
            netHttp = new NetHttp(netParam);
            // A null or blank URL only logs and returns false, without starting a thread.
            if (netParam == null || !StringTool.isNotNull(netParam.getUrl())) {
                DebugLog.logInfo("网络参数netParam或请求地址为空");
            } else {
                netHttp.setParentHandler(handler);
                netHttpMap.put(netParam, netHttp);
                netHttp.start();
                result = true;
            }
        } catch (Exception e) {
            DebugLog.logToTxt(e);
            if (netHttp != null) {
                // If an exception occurs after the NetHttp exists, notifyUI is asked to report
                // NET_ERROR to the caller.
                netHttp.notifyUI(NET_ERROR, null);
            }
        }
        return result;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this NetConnect.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // NetHttp发来what == 1和它的NetParam：请求结束，移除
                NetParam key = (NetParam) msg.obj;
                switch (msg.what) {
                    case 1:
                        netHttpMap.remove(key);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                DebugLog.logToTxt(e);
            }
        }
    };
}
