/*
 * Static helpers for Android UI work: clipboard copy, resource-id lookup by type and name,
 * dp-to-pixel conversion, focus and soft-keyboard control, layout-size setters, view lookup into
 * an array, bitmap capture of a view, and toasts. The context-free resource lookups and the
 * one-argument dpToPx read static fields of AcpConfig, so those fields must be set before these
 * methods give useful results; until then the lookups return 0 or null. Two pieces of state live
 * here: the last accepted click time used by isFastClick, and the name-to-number map that
 * initWorldCupTeamLog fills. Both are plain static fields shared by every caller.
 */
package com.velteren.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velteren.common.config.AcpConfig;

import java.util.HashMap;

public class UiTool {
	/**
	 * Shared map from name strings to integers. It stays empty until initWorldCupTeamLog runs, and
	 * callers read it directly, so get on an unknown name returns null.
	 */
	public static HashMap<String,Integer> WorldCupTeamImg = new HashMap<>();
	/**
	 * Replaces the current primary clip with a plain-text clip whose label is null.
	 */
	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(null, text);
		clipboard.setPrimaryClip(clip);
	}
	
	/**
	 * type is the resource type and name the resource name; 0 means not found or lookup failed.
	 */
	public static int getResId(Context act,String type,String name){
		int id = 0;
		try {
			// Searches the calling context's own package, unlike the two-argument overload, which
			// uses the package name stored in AcpConfig.
			id = act.getResources().getIdentifier(name, type, act.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public static int getResId(String type,String name){
		int id = 0;
		// If either AcpConfig field is null, the lookup is skipped and 0 is returned; the if
		// guards only the try statement that follows it.
		if(AcpConfig.S_applicationContext!=null&&AcpConfig.S_applicationPackageName!=null)
		try {
			id = AcpConfig.S_applicationContext.getResources().getIdentifier(name, type, AcpConfig.S_applicationPackageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public static int[] getResIdArray(String type,String name){
		int[] id  = null;
		// Returns null when AcpConfig is not set up. Otherwise id starts as a zeroed two-element
		// array, and that array is what comes back if the lookup throws. For example, a missing
		// resource gives id_p 0, and getIntArray then throws.
		if(AcpConfig.S_applicationContext!=null&&AcpConfig.S_applicationPackageName!=null){
			id = new int[2];
			int id_p = 0;
			try {
				id_p = getResId(type,name);
				// On success the placeholder is replaced by the resource's own array, whatever its
				// length.
				id = AcpConfig.S_applicationContext.getResources().getIntArray(id_p);
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		return id;
	}
	
	/**
	 * Uses integer arithmetic with the multiplication done first. With S_scrDensity 480 and dp 10
	 * this gives 480*10/160 = 30. The division truncates, so 1 dp at 240 gives 240/160 = 1, not
	 * 1.5.
	 */
	public static int dpToPx(int dp) {
		return AcpConfig.S_scrDensity *dp/ DisplayMetrics.DENSITY_DEFAULT;
    }
	
	/**
	 * Converts in floating point from the context's display metrics, then the cast truncates
	 * toward zero. It needs no AcpConfig state, unlike the one-argument overload.
	 */
	public static int dpToPx(Context context,int dp){
		// 是功能是将传入的dip转换成px其中需要有ctnext 为了获取设备的分辨率
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Enables focus for both key and touch input before requesting it, because requestFocus has no
	 * effect on a view that cannot take focus.
	 */
	public static void setViewFocusable(View v){
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.requestFocusFromTouch();
	}
	
	/***
	 * 隐藏输入法
	 * @param act
	 * @param v
	 */
	public static void closeInput(Context act,View v){
		 // The view's window token picks which window's input method is hidden. Flags 0 asks for
		 // no special hide behavior.
		 InputMethodManager imm = (InputMethodManager) act.getSystemService(act.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}
	
	/**
	 * Milliseconds of the last click that isFastClick accepted; it starts at 0. Because it is
	 * static, all buttons that call isFastClick share one throttle.
	 */
	private static long lastClickTime;
	  
    /** 
     * 判断是否是快速点击 通常用于按抛高频率按钮 
     *  
     * @param timelimit 对于上一次点击的间隔 
     * @return true表示过快 false则反之需要处理 
     */  
    public static boolean isFastClick(long timelimit) {  
        boolean flag = true;  
        long currentClickTime = System.currentTimeMillis();  
        long timeD = currentClickTime - lastClickTime;  
        // A click counts as fast only when the gap is strictly between 0 and timelimit. With
        // timelimit 500, a click at 1000 is accepted and one at 1300 has gap 300, so it is
        // rejected and lastClickTime stays 1000. A gap of 0 or less counts as a new click and
        // resets the stored time.
        if (0 < timeD && timeD < timelimit) {  
            flag = true;  
        } else {  
            lastClickTime = currentClickTime;  
            flag = false;  
        }  
        return flag;  
    } 
    
    /**
     * Sets the background from a drawable resource id, with the same effect as setViewBGImag.
     */
    public static void changeViewBackground(View v,int imgId,Context act){
    	v.setBackgroundResource(imgId);
    }
    
    /**
     * Casts v to TextView, so the caller must pass one. bgId is a drawable resource id and tColor
     * a color resource id; both are resolved through act's resources.
     */
    @SuppressWarnings("deprecation")
	public static void changeTxtColor(View v,int bgId,int tColor,Context act){
    	((TextView)v).setBackgroundDrawable(act.getResources().getDrawable(bgId));
    	((TextView)v).setTextColor(act.getResources().getColor(tColor));
    }
    
    /**
     * Null views are skipped. tColor is a color resource id, not a packed ARGB value.
     */
    @SuppressWarnings("deprecation")
	public static void changeTxtColor(TextView v,int tColor,Context act){
    	if(v!=null)
    	 v.setTextColor(act.getResources().getColor(tColor));
    }
    
    /** 设置view的高度*/
    public static void setViewHeight(View view,int height){
    	// The view must already have layout params, for example from being inflated or added to a
    	// parent. The params object is changed in place and then set back, which makes the view
    	// request a new layout.
    	ViewGroup.LayoutParams p = view.getLayoutParams();
    	p.height = height;
    	view.setLayoutParams(p);
    }
    
    /** 设置view的宽度*/
    public static void setViewWidth(View view,int width){
    	ViewGroup.LayoutParams p = view.getLayoutParams();
    	p.width = width;
    	view.setLayoutParams(p);
    }
    
    /** 设置view的宽度和高度*/
    public static void setViewWidth(View view,int width,int height){
    	// Sets both dimensions with a single setLayoutParams call, so only one relayout is
    	// requested.
    	ViewGroup.LayoutParams p = view.getLayoutParams();
    	p.width = width;
    	p.height = height;
    	view.setLayoutParams(p);
    }
    
    public static void setViewArray(int[] viewIds,View[] views,View parentView){
    	// Fills views in place, so that each slot gets the child of parentView with the id at the
    	// same index. A null argument or arrays of different lengths leave views untouched, and an
    	// id with no matching child stores null.
    	if(viewIds!=null&&views!=null&&viewIds.length==views.length){
    		if(parentView!=null)
    		for(int i=0;i<views.length;i++){
    			views[i] = parentView.findViewById(viewIds[i]);
    		}
    	}
    }
    
    /**
     * Calls dismiss only when the popup exists and is showing.
     */
    public static void hideItemYy(PopupWindow itemYyPop){
		if(itemYyPop!=null&&(itemYyPop.isShowing()))
			itemYyPop.dismiss();
	}
    
    public static Bitmap convertViewToBitmap(View view){
        Bitmap bitmap = null;
       if (view == null) {
           return null;
       }
       // The view must already be laid out with nonzero width and height, because createBitmap
       // rejects zero sizes. The bitmap matches the view's current size, and draw renders the view
       // and its children into it.
       bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
       
       Canvas canvas = new Canvas(bitmap);
       view.draw(canvas);
       
       return bitmap;
   }
    
    /** 球队名称到图标编号的映射，只初始化一次*/
    public static void initWorldCupTeamLog(Context act) {
    	// Fills the map only while it is empty, so repeated calls add nothing. Several keys share
    	// one value, and a lookup by any of them returns the same number.
    	if(WorldCupTeamImg.size()==0){
    	
		WorldCupTeamImg.put("斯洛文尼亚", 581);
		WorldCupTeamImg.put("乌克兰", 582);
		WorldCupTeamImg.put("波兰", 585);
		WorldCupTeamImg.put("丹麦", 586);
		WorldCupTeamImg.put("塞尔维亚", 589);
		WorldCupTeamImg.put("瑞典", 590);
		WorldCupTeamImg.put("比利时", 591);
		WorldCupTeamImg.put("荷兰", 592);
		WorldCupTeamImg.put("瑞士", 594);
		WorldCupTeamImg.put("法国", 595);
		WorldCupTeamImg.put("德国", 596);
		
		WorldCupTeamImg.put("英格兰", 675);
		WorldCupTeamImg.put("俄罗斯", 677);
		WorldCupTeamImg.put("捷克", 678);
		WorldCupTeamImg.put("斯洛伐克", 683);
		WorldCupTeamImg.put("希腊", 688);
		WorldCupTeamImg.put("葡萄牙", 696);
		WorldCupTeamImg.put("阿根廷", 697);
		WorldCupTeamImg.put("乌拉圭", 698);
		WorldCupTeamImg.put("克罗地亚", 699);
		WorldCupTeamImg.put("意大利", 702);
		WorldCupTeamImg.put("西班牙", 703);
		
		WorldCupTeamImg.put("哥伦比亚", 706);
		WorldCupTeamImg.put("巴拉圭", 707);
		WorldCupTeamImg.put("巴西", 709);
		WorldCupTeamImg.put("厄瓜多尔", 710);
		WorldCupTeamImg.put("智利", 711);
		WorldCupTeamImg.put("波黑", 712);
		WorldCupTeamImg.put("伊朗", 713);
		WorldCupTeamImg.put("尼日利亚", 719);
		WorldCupTeamImg.put("喀麦隆", 723);
		WorldCupTeamImg.put("洪都拉斯", 724);
		
		WorldCupTeamImg.put("美国", 727);
		WorldCupTeamImg.put("南非", 732);
		WorldCupTeamImg.put("科特迪瓦", 737);
		WorldCupTeamImg.put("加纳", 738);
		WorldCupTeamImg.put("多哥", 744);
		WorldCupTeamImg.put("墨西哥", 747);
		WorldCupTeamImg.put("突尼斯", 749);
		WorldCupTeamImg.put("朝鲜", 799);
		WorldCupTeamImg.put("沙特阿拉伯", 813);
		WorldCupTeamImg.put("韩国", 820);
		WorldCupTeamImg.put("日本", 825);
		WorldCupTeamImg.put("澳大利亚", 832);
		WorldCupTeamImg.put("哥斯达黎加", 833);
		WorldCupTeamImg.put("哥斯达", 833);
		WorldCupTeamImg.put("新西兰", 1995);
		WorldCupTeamImg.put("阿尔及利亚",0x41C4);
		WorldCupTeamImg.put("阿尔及利",0x41C4);
		WorldCupTeamImg.put("特立尼达和多巴哥",0x033F);
		WorldCupTeamImg.put("安哥拉",0x02DD);
		
		// Entries from here use a separate range that starts at 999001 and rises by one for each
		// new value. Keys repeated under an existing value reuse that value rather than taking the
		// next number.
		WorldCupTeamImg.put("奥格斯堡",999001);
		WorldCupTeamImg.put("柏林赫塔",999002);
		WorldCupTeamImg.put("拜仁慕尼黑",999003);
		WorldCupTeamImg.put("拜仁",999003);
		WorldCupTeamImg.put("布伦瑞克",999004);
		WorldCupTeamImg.put("多特蒙德",999005);
		WorldCupTeamImg.put("法兰克福",999006);
		WorldCupTeamImg.put("费莱堡",999007);
		WorldCupTeamImg.put("汉堡",999008);
		WorldCupTeamImg.put("汉诺威96",999009);
		WorldCupTeamImg.put("霍芬海姆",999010);
		WorldCupTeamImg.put("勒沃库森",999011);
		WorldCupTeamImg.put("美茵茨",999012);
		WorldCupTeamImg.put("门兴格拉德巴赫",999013);
		WorldCupTeamImg.put("纽伦堡",999014);
		WorldCupTeamImg.put("沙尔克",999015);
		WorldCupTeamImg.put("沙尔克04",999015);
		WorldCupTeamImg.put("斯图加特",999016);
		WorldCupTeamImg.put("沃尔夫斯堡",999017);
		WorldCupTeamImg.put("云达不莱梅",999018);
		WorldCupTeamImg.put("阿梅西亚",999019);
		WorldCupTeamImg.put("埃尔切",999020);
		WorldCupTeamImg.put("奥萨苏纳",999021);
		WorldCupTeamImg.put("巴列卡诺",999022);
		WorldCupTeamImg.put("巴塞罗那",999023);		
		WorldCupTeamImg.put("贝蒂斯",999024);
		WorldCupTeamImg.put("毕尔巴鄂",999025);
		WorldCupTeamImg.put("格拉纳达",999026);
		WorldCupTeamImg.put("赫塔菲",999027);
		WorldCupTeamImg.put("皇家社会",999028);
		WorldCupTeamImg.put("皇马",999029);		
		WorldCupTeamImg.put("莱万特",999030);
		WorldCupTeamImg.put("马竞",999031);
		WorldCupTeamImg.put("马拉加",999032);
		WorldCupTeamImg.put("塞维利亚",999033);		
		WorldCupTeamImg.put("赛巴塔",999034);
		WorldCupTeamImg.put("瓦伦西亚",999035);
		WorldCupTeamImg.put("维拉里尔",999036);
		WorldCupTeamImg.put("西班牙人",999037);
		WorldCupTeamImg.put("阿森纳",999038);
		WorldCupTeamImg.put("阿斯顿维拉",999039);
		WorldCupTeamImg.put("埃弗顿",999040);
		WorldCupTeamImg.put("富勒姆",999041);
		WorldCupTeamImg.put("胡尔城",999042);
		WorldCupTeamImg.put("卡迪夫",999043);
		WorldCupTeamImg.put("利物浦",999044);		
		WorldCupTeamImg.put("曼城",999045);
		WorldCupTeamImg.put("曼联",999046);
		WorldCupTeamImg.put("南安普顿",999047);
		WorldCupTeamImg.put("纽卡斯尔",999048);
		WorldCupTeamImg.put("诺维奇",999049);
		WorldCupTeamImg.put("切尔西",999050);	
		WorldCupTeamImg.put("热刺",999051);
		WorldCupTeamImg.put("桑德兰",999052);
		WorldCupTeamImg.put("水晶宫",999053);
		WorldCupTeamImg.put("斯托克城",999054);
		WorldCupTeamImg.put("斯旺西",999055);		
		WorldCupTeamImg.put("西布罗姆维奇",999056);
		WorldCupTeamImg.put("西汉姆",999057);
		WorldCupTeamImg.put("足总杯",999058);		
		WorldCupTeamImg.put("阿雅克肖",999059);
		WorldCupTeamImg.put("巴黎圣日耳曼",999060);
		WorldCupTeamImg.put("巴黎圣日尔曼",999060);
		WorldCupTeamImg.put("巴斯蒂亚",999061);
		WorldCupTeamImg.put("波尔多",999062);
		WorldCupTeamImg.put("布雷斯特",999063);
		WorldCupTeamImg.put("兰斯",999064);
		WorldCupTeamImg.put("雷恩",999065);
		WorldCupTeamImg.put("里昂",999066);
		WorldCupTeamImg.put("里尔",999067);
		WorldCupTeamImg.put("洛里昂",999068);
		WorldCupTeamImg.put("马赛",999069);
		WorldCupTeamImg.put("蒙彼利埃",999070);		
		WorldCupTeamImg.put("南锡",999071);
		WorldCupTeamImg.put("尼斯",999072);
		WorldCupTeamImg.put("圣埃蒂安",999073);
		WorldCupTeamImg.put("索肖",999074);
		WorldCupTeamImg.put("特鲁瓦",999075);
		WorldCupTeamImg.put("图卢兹",999076);
		WorldCupTeamImg.put("瓦朗谢纳",999077);
		WorldCupTeamImg.put("依云",999078);
		WorldCupTeamImg.put("奥特兰大",999079);
		WorldCupTeamImg.put("巴勒镇",999080);
		WorldCupTeamImg.put("博洛尼亚",999081);
		WorldCupTeamImg.put("都灵",999082);
		WorldCupTeamImg.put("费洛伦啦",999083);
		WorldCupTeamImg.put("国际米兰",999084);
		WorldCupTeamImg.put("卡利亚里",999085);		
		WorldCupTeamImg.put("拉齐奥",999086);
		WorldCupTeamImg.put("利沃诺",999087);
		WorldCupTeamImg.put("罗马",999088);
		WorldCupTeamImg.put("那不勒斯",999089);
		WorldCupTeamImg.put("帕尔马",999090);
		WorldCupTeamImg.put("切沃",999091);		
		WorldCupTeamImg.put("热那亚",999092);
		WorldCupTeamImg.put("萨索洛",999093);
		WorldCupTeamImg.put("桑普多利亚",999094);
		WorldCupTeamImg.put("维罗纳",999095);
		WorldCupTeamImg.put("乌迪内斯",999096);
		WorldCupTeamImg.put("锡耶纳",999097);
		WorldCupTeamImg.put("尤文图斯",999098);
		WorldCupTeamImg.put("加拉塔萨雷",999099);
		WorldCupTeamImg.put("马德里竞技",999100);
		WorldCupTeamImg.put("泽尼特",999101);
		WorldCupTeamImg.put("AC米兰",999102);
		WorldCupTeamImg.put("奥林匹亚科斯",999103);
		WorldCupTeamImg.put("奥林匹亚",999103);
		 
		WorldCupTeamImg.put("圣彼得堡",999104);
    	}
    }
    /**
     * Works on any view, not only a TextView. bgId must be a drawable resource id, resolved
     * through act's resources.
     */
    public static void changeBG(View v,int bgId,Context act){
		 v.setBackgroundDrawable(act.getResources().getDrawable(bgId));
	}
    
    public static void DisplayToast(Context ctx,String txt) {
		// Shows nothing for a null context, null text or empty text. Otherwise the toast uses the
		// short duration.
		if(ctx!=null&&txt!=null&&!"".equals(txt)){
			Toast toast = Toast.makeText(ctx, txt, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
    
    /**
     * Same effect as changeViewBackground.
     */
    public static void setViewBGImag(View v,int imgId,Context act){
    	v.setBackgroundResource(imgId);
    }
}
