/*
 * Manages the signed-in member's data and validates member input. Credentials are kept through
 * SharedDataTool; the password and third-party login id are stored as Base64 text and decoded when
 * read. Login state comes from the shared AppData.userData plus a token from HostTool, and the
 * other status checks, the account refresh and the avatar load all run only when isLogin passes.
 * Each validator returns a BaseBean whose respCode starts as "0000" and becomes "9999", with a
 * message, at the first rule that fails.
 */
package com.velteren.member.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.ui.BaseUI;
import com.velteren.common.util.HostTool;
import com.velteren.common.util.SharedDataTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.newimage.ImageBean;
import com.velteren.common.util.newimage.ImageLoaderUtils;
import com.velteren.common.util.sign.Base64;
import com.velteren.member.domain.LoginBean;
import com.velteren.member.domain.LoginParser;

public class UserTool {
	public static void setUserName(Context context, String username) {
		SharedDataTool.setSharedData(context, "username", username);
	}
	
	public static void setUserPwd(Context context, String pwd) {
		String password = pwd;
		
		try {
			// If encoding throws, the value passed in is stored unencoded.
			byte[] pwdCrypt = Base64.encode(pwd.getBytes("UTF-8"));
			password = new String(pwdCrypt, "UTF-8");
		} catch (Exception e) {}
		
		SharedDataTool.setSharedData(context, "userpwd", password);
	}
	
	public static void setThirdLoginId(Context context, String thirdLoginId) {
		String third_login_id = thirdLoginId;
		
		try {
			byte[] idCrypt = Base64.encode(thirdLoginId.getBytes("UTF-8"));
			third_login_id = new String(idCrypt, "UTF-8");
		} catch (Exception e) {}
		
		SharedDataTool.setSharedData(context, "third_login_id", third_login_id);
	}
	
	public static void setThirdLoginType(Context context, String thirdLoginType) {
		SharedDataTool.setSharedData(context, "third_login_type", thirdLoginType);
	}
	
	public static String getUserName(Context context) {
		String username = SharedDataTool.getSharedData(context, "username").trim();
		return username;
	}
	
	public static String getUserPwd(Context context) {
		String pwd = SharedDataTool.getSharedData(context, "userpwd").trim();
		
		try {
			// If decoding throws, the trimmed stored text is returned as it is.
			byte[] pwdDeCrypt = Base64.decode(pwd);
			pwd = new String(pwdDeCrypt, "UTF-8");
		} catch (Exception e) {}
		
		return pwd;
	}
	
	public static String getThirdLoginId(Context context) {
		String thirdLoginId = SharedDataTool.getSharedData(context, "third_login_id").trim();
		
		try {
			// If decoding throws, the trimmed stored text is returned as it is.
			byte[] idDeCrypt = Base64.decode(thirdLoginId);
			thirdLoginId = new String(idDeCrypt, "UTF-8");
		} catch (Exception e) {}
		
		return thirdLoginId;
	}
	
	public static String getThirdLoginType(Context context) {
		String thireLoginType = SharedDataTool.getSharedData(context, "third_login_type").trim();
		return thireLoginType;
	}
	
	/**用户已经登录*/
	public static boolean isLogin() {
		// All three parts are needed: a user object, a non-empty token and a non-empty session id.
		return AppData.userData != null && StringTool.isNotNull(HostTool.getJcgcsToken()) && StringTool.isNotNull(AppData.userData.getSessionId());
	}
	
	/**判定用户是否迁移的用户*/
	public static boolean isMigrate() {
		// The flag is compared as the string "1", so null or any other value gives false.
		return isLogin() && "1".equals(AppData.userData.isMigrate);
	}
	
	/** 判断用户是否是登录用户**/
	public static boolean isUserSelf(long memberId) {
		return isLogin() && AppData.userData.getMemberId() == memberId;
	}
	
	/***判定用户是否认证*/
	public static boolean isAuthen() {
		// Authenticated means logged in, with name, certificate number and mobile all non-empty.
		return isLogin() && StringTool.isNotNull(AppData.userData.getName()) && StringTool.isNotNull(AppData.userData.getCertNo()) && StringTool.isNotNull(AppData.userData.getMobile());
	}

    /**刷新用户信息成功后的回调*/
    public interface AfterReFlushCallback {
        void afterSucceedFlush();
    }

	/**刷新数据*/
	public static void reFlushUserInfo(Context context, final AfterReFlushCallback callBack) {
		if (isLogin()) {
			// Code 1, passed to NetParam below, is the code this handler treats as success. On it
			// the parsed LoginBean replaces AppData.userData before the callback runs, so the
			// callback sees the new data. Any other code changes nothing and skips the callback.
			Handler reFlushHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							AppData.userData = (LoginBean) msg.obj;
							callBack.afterSucceedFlush();
							break;

						default:
							break;
					}
				}
			};
			
			String url = HttpParamTool.getResultUrl(AcpConfig.S_serverURL + G_accountFileUrl, 0);
			LoginParser loginXmlHandler = new LoginParser();
			NetParam loginNet = new NetParam(context, url, loginXmlHandler, reFlushHandler, 1);
			HttpParamTool.getNetConnet().addNet(loginNet);
		}
		
		// The flag is cleared at once, before any response arrives, and also when the user is not
		// logged in and no request was queued.
		AcpConfig.S_isReflushMoney = false;
	}
	
	public static final String G_accountFileUrl = "/member/account.do";
	public static final int G_operateTimeInterval = 900;
	
	public static final int G_userHead_size = 160;
	public static void getUserHeadBitmap(Context context, ImageView ivMyHead) {
		if (isLogin() && StringTool.isNotNull(AppData.userData.photoPath)) {
			// The context must be a BaseUI, or this cast throws. Nothing loads when the user is
			// not logged in or has no photo path.
			ImageLoaderUtils ilUtils = ((BaseUI)context).getImageLoaderUtils();
			ImageBean iBean = new ImageBean(AppData.userData.photoPath, G_userHead_size, G_userHead_size, 1, 4);
			// The avatar is requested at 160 by 160 pixels in ARGB_8888.
			iBean.config = Bitmap.Config.ARGB_8888;
			ilUtils.loadImage(iBean, ivMyHead);
		}
	}

	public interface GetUserHeadCallback {
		void onGetUserHead(Bitmap userHeadBitmap);
	}
	
	/**验证手机号格式*/
	public static BaseBean validateMobile(String mobile) {
		BaseBean result = new BaseBean();
		result.respCode = "0000";
		
		if (!StringTool.isNotNull(mobile)) {
			result.respMesg = "请输入11位手机号";
			result.respCode = "9999";
		} 
		else {
			// This accepts any 11 digits that begin with 1. For example "12345678901" passes here
			// but fails validateMobileForm.
			if (!StringTool.matchingText("^1\\d{10}$", mobile)) {
				result.respMesg = "请输入正确手机号";
				result.respCode = "9999";
			}
		}
		
		return result;
	}

    /**按号段验证手机号格式*/
    public static BaseBean validateMobileForm(String mobile) {
        BaseBean result = new BaseBean();
        result.respCode = "0000";

        if (!StringTool.isNotNull(mobile)) {
            result.respMesg = "请输入11位手机号";
            result.respCode = "9999";
        }
        else {
            // The number must be 11 digits starting 13, 14, 15, 17 or 18. After 15 the class
            // [^4,\D] takes any digit but 4, so "15912345678" passes and "15412345678" fails.
            if (!StringTool.matchingText("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[0-9])|(17[0-9]))\\d{8}$", mobile)) {
                result.respMesg = "请输入正确手机号";
                result.respCode = "9999";
            }
        }

        return result;
    }
	
	/**验证用户账号格式*/
	public static BaseBean validateAccount(String account) {
		BaseBean result = new BaseBean();
		result.respCode = "0000";
		
		if (!StringTool.isNotNull(account)) {
			result.respMesg = "请输入4-14位用户名";
			result.respCode = "9999";
		}
		else {
			// Length is measured by StringTool.getStringlength, not String.length, so the 4 to 14
			// bounds follow that helper's way of counting.
			int accountLength = StringTool.getStringlength(account);
			if (accountLength < 4 || accountLength > 14) {
				result.respMesg = "请输入4-14位用户名";
				result.respCode = "9999";
			}
			else {
				// Whitespace is tested before the character set, so it gets its own message.
				if (StringTool.matchText("\\s", account)) {
					result.respMesg = "用户名中不能包含空格";
					result.respCode = "9999";
				}
				else if (!StringTool.matchText("^[0-9a-zA-Z_\u4e00-\u9fff]{2,14}$", account)) {
					result.respMesg = "用户名中只能输入数字，字母与汉字";
					result.respCode = "9999";
				}
			}
		}
		
		return result;
	}
	
	/**验证密码格式*/
	public static BaseBean validatePwd(String pwd) {
		BaseBean result = new BaseBean();
		result.respCode = "0000";
		
		if (!StringTool.isNotNull(pwd)) {
			result.respMesg = "请输入6-15位密码";
			result.respCode = "9999";
		}
		else {
			int pwdLength = pwd.length();
			if (pwdLength < 6 || pwdLength > 15) {
				result.respMesg = "请输入6-15位密码";
				result.respCode = "9999";
			}
			else {
				// Length is already 6 to 15 here, so this only limits the text to ASCII letters
				// and digits.
				if (!StringTool.matchingText("^([a-zA-Z0-9]){6,15}$", pwd)) {
					result.respMesg = "密码只能输入字母和数字";
					result.respCode = "9999";
				}
			}
		}
		
		return result;
	}
	
	/**验证注册密码格式*/
	public static BaseBean validateRegPwd(String pwd) {
		BaseBean result = new BaseBean();
		result.respCode = "0000";
		
		if (!StringTool.isNotNull(pwd)) {
			result.respMesg = "请输入6-15位密码";
			result.respCode = "9999";
		}
		else {
			int pwdLength = pwd.length();
			if (pwdLength < 6 || pwdLength > 15) {
				result.respMesg = "请输入6-15位密码";
				result.respCode = "9999";
			}
			else {
				if (!StringTool.matchingText("^([a-zA-Z0-9]){6,15}$", pwd)) {
					result.respMesg = "密码只能输入字母和数字";
					result.respCode = "9999";
				}
				else if (isDuplicateNumOrLetter(pwd)) {
					result.respMesg = "密码不能为重复的数字或字母";
					result.respCode = "9999";
				}
				else if (isOrderNumOrLetter(pwd)) {
					result.respMesg = "密码不能为连续的数字或字母";
					result.respCode = "9999";
				}
			}
		}
		
		return result;
	}
	
	/**判定是否为各自相同的数字或字母*/
	public static boolean isDuplicateNumOrLetter(String pwd) {
		boolean result = false;
		
		// The string must be non-empty, or charAt(0) throws. The result is true only when every
		// char equals the first: "aaaaaa" gives true and "aaaaab" gives false.
		char temp = pwd.charAt(0);
		
		for (int i = 0; i < pwd.length(); i++) {
			if (temp != pwd.charAt(i)) {
				return  result;
			}
		}
		
		result = true;
		
		return result;
	}
	
	/**判定是否为连续的数字或字母*/
	public static boolean isOrderNumOrLetter(String pwd) {
		boolean result = false;
		
		// Only strings of 6 to 15 chars that are all digits, all lowercase or all uppercase are
		// checked. Mixed text such as "abc123" always gives false.
		if (StringTool.matchingText("^([0-9]){6,15}$", pwd) || StringTool.matchingText("^([a-z]){6,15}$", pwd) || StringTool.matchingText("^([A-Z]){6,15}$", pwd)) {
			int pwdLength = pwd.length();
			
			boolean isUpOneByOne = true;
			char comPwdChar = ' ';
			for (int i = 0; i < pwdLength; i++) {
				if (i > 0) {
					comPwdChar = pwd.charAt(i);
					// Ascending means each char is exactly one above the one before. "123456"
					// stays true, while "135790" breaks at index 1.
					if (comPwdChar != (char)(pwd.charAt(i - 1) + 1)) {
						isUpOneByOne = false;
						break;
					}
				}
			}
			
			boolean isDownOneByOne = true;
			// The descending pass runs only when the ascending one failed. For "654321" the up
			// pass fails at index 1, then every char is one below the one before, so the result is
			// true.
			if (!isUpOneByOne) {
				for (int i = 0; i < pwdLength; i++) {
					if (i > 0) {
						comPwdChar = pwd.charAt(i);
						if (comPwdChar != (char)(pwd.charAt(i - 1) - 1)) {
							isDownOneByOne = false;
							break;
						}
					}
				}
			}
			
			if (isUpOneByOne || isDownOneByOne) {
				result = true;
			}
		}
		
		
		return result;
	}
	
	/**验证姓名格式*/
	public static BaseBean validateName(String name) {
		BaseBean result = new BaseBean();
		result.respCode = "0000";
		
		if (!StringTool.isNotNull(name)) {
			result.respMesg = "姓名为2-20个汉字";
			result.respCode = "9999";
		}
		else {
			int nameLength = name.length(); 
			if (nameLength < 2 || nameLength > 20) {
				result.respMesg = "姓名为2-20个汉字";
				result.respCode = "9999";
			}
			else {
				if (!StringTool.matchingText("^[\u4e00-\u9fff]+$", name)) {
					result.respMesg = "姓名含非法字符";
					result.respCode = "9999";
				}
			}
		}
		
		return result;
	}
	
	/**验证身份证号格式*/
	public static BaseBean validateCertNo(String certNo) {
		BaseBean result = new BaseBean();
		result.respCode = "0000";
		
		if (!StringTool.isNotNull(certNo)) {
			result.respMesg = "身份证为15或18位";
			result.respCode = "9999";
		}
		else {
			int idNumLength = certNo.length();
			// Any length other than 15 or 18 is rejected before the content is checked.
			if (idNumLength != 15 && idNumLength != 18) {
				result.respMesg = "身份证为15或18位";
				result.respCode = "9999";
			}
			else {
				if (!StringTool.matchingText("^([a-zA-Z0-9]){15,18}$", certNo)) {
					result.respMesg = "身份证只能为数字和字母";
					result.respCode = "9999";
				}
				else if (!StringTool.matchingText("\\d{18}|\\d{17}[xX]{1}|\\d{15}", certNo)) {
					result.respMesg = "身份证号错误";
					result.respCode = "9999";
				}
			}
		}
		
		return result;
	}
}
