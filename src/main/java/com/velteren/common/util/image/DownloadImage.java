/*
 * Builds URLs for advertisement and exit-screen image requests, queues them on the shared
 * connection from HttpParamTool.getNetConnet(), and turns the replies into AdImgListBean objects
 * for a DownloadImageCallback. Each request method creates an anonymous Handler that acts only on
 * message what 1, the same value passed as the last NetParam argument. getExitDialogImg and
 * getAdImagesList pass no parser and read raw JSON from BaseBean.respMesg with fastjson. Both
 * getImagesList overloads pass an AdImgListParser and forward the parsed bean only when its
 * respCode is "0000". Each Handler is created on the calling thread, so that thread needs a
 * Looper.
 */
package com.velteren.common.util.image;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AdImgListBean;
import com.velteren.common.domain.AdImgListParser;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetParam;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class DownloadImage {

    /**
     * Appended to AcpConfig.S_serverURL by getImageUrls.
     */
    public static final String G_ggURL = "/push/billUrl.do";// 广告图接口
    /**
     * Appended to AcpConfig.S_serverScoreURL by getJsonImageUrls.
     */
    public static final String G_adImageURL = "/support/billUrl.do";// 获取广告图接口
    public static final String G_queryclientTips = "/support/queryclientTips.do?";// 获取退屏图片接口


    // 获取退屏广告图片
    public static void getExitDialogImg(Context context, final String place, String billId,
                                        final DownloadImageCallback callBack) {


        // A no-argument Handler binds to the calling thread's Looper, so the callback runs on that
        // thread.
        Handler imageHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (callBack != null) {
                    switch (msg.what) {
                        case 1:
                            try {
                                BaseBean baseBean = (BaseBean) msg.obj;
                                AdImgListBean adImgList = new AdImgListBean();
                                if (StringTool.isNotNull(baseBean.respMesg)) {
                                    JSONArray clientTipsList = JSONObject.parseObject(baseBean.respMesg).getJSONArray("clientTipsList");
                                    // Each entry overwrites pigUrl and actionUrl, so with two tips
                                    // the second one's pic and picLink are kept; only the first
                                    // tipsStyles element of each entry is read.
                                    for (int i = 0; clientTipsList != null && i < clientTipsList.size(); i++) {
                                        JSONObject clientTips = clientTipsList.getJSONObject(i);
                                        JSONObject object = (JSONObject) clientTips.getJSONObject("wcontent").getJSONArray("tipsStyles").get(0);
                                        String pic = object.getString("pic");
                                        String picLink = object.getString("picLink");
                                        adImgList.pigUrl = pic;
                                        adImgList.actionUrl = picLink;
                                    }
                                }
                                // An empty respMesg still produces a call with an empty bean; a
                                // JSON error lands in the catch, and then the callback is not
                                // called.
                                callBack.onGetGgList(adImgList, place);
                            } catch (Exception e) {
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        };

        // The place is sent as the type parameter.
        String url = AcpConfig.S_serverURL + G_queryclientTips + "&type=" + place;
        NetParam netParam = new NetParam(context, HttpParamTool.getResultUrl(url, 3), null, imageHandler,
                1);

        HttpParamTool.getNetConnet().addNet(netParam);

    }

    public static void getAdImagesList(Context context, final String place, String billId,
                                       final DownloadImageCallback callBack) {


        Handler imageHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (callBack != null) {
                    switch (msg.what) {
                        case 1:
                            try {
                                BaseBean baseBean = (BaseBean) msg.obj;

                                AdImgListBean data = new AdImgListBean();
                                if (StringTool.isNotNull(baseBean.respMesg)) {
                                    JSONObject result = (JSONObject) JSONObject.parse(baseBean.respMesg);
                                    JSONArray billList = result.getJSONArray("billList");
                                    // Builds one AdImgBean per billList element, in list order;
                                    // the reponseType field fills actionType.
                                    for (int i = 0; billList != null && i < billList.size(); i++) {
                                        AdImgListBean.AdImgBean adImgBean = data.new AdImgBean();

                                        JSONObject cellObject = (JSONObject) billList.get(i);
                                        // getInteger reads billId as a number, and String.valueOf
                                        // turns it back into text.
                                        adImgBean.billId = String.valueOf(cellObject.getInteger("billId"));
                                        adImgBean.pigUrl = cellObject.getString("pigUrl");
                                        adImgBean.actionUrl = cellObject.getString("actionUrl");
                                        adImgBean.title = cellObject.getString("title");
                                        adImgBean.content = cellObject.getString("content");
                                        adImgBean.pigSize = cellObject.getString("pigSize");
                                        adImgBean.actionType = cellObject.getString("reponseType");
                                        data.addBeanToList(adImgBean);
                                    }
                                }
                                callBack.onGetGgList(data, place);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        default:
                            break;
                    }

                }
            }
        };

        // getJsonImageUrls returns null when both place and billId are empty.
        String url = getJsonImageUrls(place, billId);// 单独接口
        DebugLog.logInfo("广告图url: " + url);
        NetParam netParam = new NetParam(context, url, null, imageHandler,
                1);

        HttpParamTool.getNetConnet().addNet(netParam);
    }

    public static void getImagesList(Context context, final String place, String billId,
                                     final DownloadImageCallback callBack) {


        Handler imageHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (callBack != null) {
                    switch (msg.what) {
                        case 1:
                            AdImgListBean adImgList = (AdImgListBean) msg.obj;
                            // A missing bean or any other respCode is dropped without a callback.
                            if (adImgList != null && "0000".equalsIgnoreCase(adImgList.respCode))
                                callBack.onGetGgList(adImgList, place);
                            break;
                        default:
                            break;
                    }

                }
            }
        };

        // sizeType 0 selects the screen-size branch of getImageUrls.
        String url = getImageUrls(place, billId, 0);
        NetParam netParam = new NetParam(context, url
                , new AdImgListParser(), imageHandler, 1);

        HttpParamTool.getNetConnet().addNet(netParam);
    }

    /**
     * 获取图片列表，增加多屏幕尺寸支持
     *
     * @param context
     * @param place
     * @param billId
     * @param callBack
     * @param sizeType
     */
    public static void getImagesList(Context context, final String place, String billId,
                                     final DownloadImageCallback callBack, int sizeType) {

        Handler imageHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (callBack != null) {
                    switch (msg.what) {
                        case 1:
                            AdImgListBean adImgList = (AdImgListBean) msg.obj;
                            if (adImgList != null && "0000".equalsIgnoreCase(adImgList.respCode))
                                callBack.onGetGgList(adImgList, place);
                            break;
                        default:
                            break;
                    }

                }
            }
        };

        String url = getImageUrls(place, billId, sizeType);
        NetParam netParam = new NetParam(context, url, new AdImgListParser(), imageHandler, 1);
        HttpParamTool.getNetConnet().addNet(netParam);
    }

    /**
     * 获取图片单独的接口，用Json解析
     *
     * @param place
     * @param billId
     * @return
     */
    public static String getJsonImageUrls(String place, String billId) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // place takes precedence; billId is used only when place is empty.
        if (StringTool.isNotNull(place)) {
            paramMap.put("place", place);
        } else if (StringTool.isNotNull(billId)) {
            paramMap.put("billId", billId);
        } else {
            return null;
        }

        String baseUrl = AcpConfig.S_serverScoreURL + G_adImageURL;
        return HttpParamTool.getResultUrl(baseUrl, paramMap);
    }

    /**
     * With place set, sizeType 1 sends place alone and any other sizeType adds scrSize from a
     * screen-size bucket; a null place sends billId instead.
     */
    public static String getImageUrls(String place, String billId, int sizeType) {
        StringBuilder imageListURL = new StringBuilder();
        imageListURL.append(AcpConfig.S_serverURL + G_ggURL);
        if (place != null) {
            if (sizeType == 1) {
                imageListURL.append("&place=" + place);
            } else {
                int screenWidth = AcpConfig.S_scrWidth;
                int screenHeight = AcpConfig.S_scrHeight;
                // Screens at least 600x800 map to 720x1280 and all others to 480x800; a 540x960
                // screen fails the width test and gets 480x800.
                if (screenWidth >= 600 && screenHeight >= 800) {
                    screenWidth = 720;
                    screenHeight = 1280;
                } else {
                    screenWidth = 480;
                    screenHeight = 800;
                }
                // Width and height are joined as text with no separator, so 720 and 1280 become
                // scrSize=7201280.
                imageListURL.append("&place=" + place + "&scrSize=" + screenWidth + screenHeight);
            }
        } else {
            imageListURL.append("&billId=" + billId);
        }

        return HttpParamTool.getResultUrl(imageListURL.toString(), 0);
    }

    /**
     * Implemented by callers; it receives the bean and the place that was requested.
     */
    public interface DownloadImageCallback {
        void onGetGgList(AdImgListBean adImgList, String place);
    }


}
