/*
 * Carries the data for one share action as a mutable holder: text fields, identifiers, a source
 * view and Activity, plus an optional ready-made bitmap and callback. Most fields go through plain
 * getters and setters that store and return the reference unchanged, with no checks. bitmap,
 * onShareCallback, titlePyq and contentWeibo are public and have no accessors, so callers assign
 * them directly.
 */
package com.cysabex.widget.control.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

public class ShareBean
{
    /**
     * Public with no accessor; it stays null unless a caller assigns it, since Java leaves object
     * fields null by default.
     */
    public Bitmap					bitmap;
    /**
     * Public callback field that callers set directly; its interface type is declared on
     * ShareTool.
     */
    public ShareTool.OnShareCallback	onShareCallback;
    private View					view;
    private String					url;				// 分享链接
    private String					title;				// 分享标签
    private String					content;			// 分享内容
    private String					winStatus;			// 中奖状态
    private String					originator;			// 方案发起人
    private String					gameid;				// 游戏编号
    private String					term;				// 期号
    /**
     * Typed as Activity rather than Context, so setContext accepts only an Activity.
     */
    private Activity				context;
    private String					beforeTax;			// 税前奖金
    private String					baiDuCountName;
    private String					baiduCountKey;
    /**
     * Public alternatives with no accessors, kept separately from title and content.
     */
    public String					titlePyq;
    public String					contentWeibo;
    private String					planNo;
    /**
     * Holds a TextView reference, so the bean keeps that widget, and through it its context,
     * reachable for as long as the bean lives.
     */
    private TextView				originatorTv;
    private boolean					isDgDetail;			// 是否是追期详情
    /**
     * Starts at 0; setNum stores any int, including negatives.
     */
    private int						num				= 0;
    /**
     * Left at 0 until set, unlike ControlConfig.S_shareType, which starts at -1.
     */
    private int						shareType;				// 分享类型
    private String					prize;				// 奖金

    public View getView()
    {
        return view;
    }

    public void setView(View view)
    {
        this.view = view;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getWinStatus()
    {
        return winStatus;
    }

    public void setWinStatus(String winStatus)
    {
        this.winStatus = winStatus;
    }

    public String getOriginator()
    {
        return originator;
    }

    public void setOriginator(String originator)
    {
        this.originator = originator;
    }

    public String getGameid()
    {
        return gameid;
    }

    public void setGameid(String gameid)
    {
        this.gameid = gameid;
    }

    public String getBeforeTax()
    {
        return beforeTax;
    }

    public void setBeforeTax(String beforeTax)
    {
        this.beforeTax = beforeTax;
    }

    public String getTerm()
    {
        return term;
    }

    public void setTerm(String term)
    {
        this.term = term;
    }

    public Activity getContext()
    {
        return context;
    }

    public void setContext(Activity context)
    {
        this.context = context;
    }

    public String getBaiDuCountName()
    {
        return baiDuCountName;
    }

    public void setBaiDuCountName(String baiDuCountName)
    {
        this.baiDuCountName = baiDuCountName;
    }

    public String getBaiduCountKey()
    {
        return baiduCountKey;
    }

    public void setBaiduCountKey(String baiduCountKey)
    {
        this.baiduCountKey = baiduCountKey;
    }

    public String getPlanNo()
    {
        return planNo;
    }

    public void setPlanNo(String planNo)
    {
        this.planNo = planNo;
    }

    public TextView getOriginatorTv()
    {
        return originatorTv;
    }

    public void setOriginatorTv(TextView originatorTv)
    {
        this.originatorTv = originatorTv;
    }

    /**
     * The getter is named isDgDetail, while the setter drops the "is" prefix and is named
     * setDgDetail.
     */
    public boolean isDgDetail()
    {
        return isDgDetail;
    }

    public void setDgDetail(boolean isDgDetail)
    {
        this.isDgDetail = isDgDetail;
    }

    public int getNum()
    {
        return num;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public int getShareType()
    {
        return shareType;
    }

    public void setShareType(int shareType)
    {
        this.shareType = shareType;
    }

    public String getPrize()
    {
        return prize;
    }

    public void setPrize(String prize)
    {
        this.prize = prize;
    }

}
