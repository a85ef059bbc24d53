package com.velteren.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

/**
 * Float and double helpers route values through BigDecimal built from their decimal string form.
 */
public class MathTool {

	public MathTool() {
	}

	/**
	 * 
	 * @param num int
	 * @return int
	 */
	public static int getRandom(int num) {
		// num must be positive; nextInt throws IllegalArgumentException for zero or below.
		return new Random().nextInt(num);
	}

	/**
	 * 四舍五入
	 * @param d double
	 * @param decimalPlace 保留小数点位数
	 * @return double
	 */
	public static double getRoundHalfup(double d, int decimalPlace) {
		// Double.toString keeps the shortest decimal form, so 2.675 rounds to 2.68 instead of down
		// from its binary value.
		BigDecimal bigDecimal = new BigDecimal(Double.toString(d));
		return bigDecimal.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * 直接舍去多余部分，不进行四舍五入
	 * @param d float
	 * @param decimalPlace 保留的小数点位数
	 * @return float
	 */
	public static float getRoundDown(float d, int decimalPlace) {
		BigDecimal bigDecimal = new BigDecimal(Float.toString(d));
		return bigDecimal.setScale(decimalPlace, BigDecimal.ROUND_DOWN).floatValue();
	}
	
	public static DecimalFormat df =new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US));
	
	/**
	 * 两位小数 四舍六入五偶
	 * @param f  原始数字
	 * @return float
	 */
	public static float getTwoFloat(float f) {
		// Truncates to three decimals first, so only the third digit decides rounding; 1.2359
		// becomes "1.235".
		String fStr = df.format(getRoundDown(f, 3));   //先截取保留三位小数
		// Position of the third decimal digit; df always prints three decimals, so this index
		// exists.
		int thirdDigitPos = fStr.indexOf(".") + 3;
		int thirdDigit = Integer.parseInt(String.valueOf(fStr.charAt(thirdDigitPos)));
		float result = Float.parseFloat(fStr.substring(0, thirdDigitPos));
		//第三位小数大于等于5时
		if(thirdDigit >= 5){
			if(thirdDigit > 5){
				result = addFloat(result, f < 0 ? -0.01f : 0.01f);    //六入进1
			}else{   //等于5的情况
				// On an exact 5 the second decimal's parity decides: 1.235 gives 1.24, 1.245 gives
				// 1.24.
				int secondDigit = Integer.parseInt(String.valueOf(fStr.charAt(thirdDigitPos - 1)));
				//如果原数第二位是奇数，则进1，偶数舍去
				if(secondDigit%2 == 0){
					//偶数舍去
				}else{
					result = addFloat(result, f < 0 ? -0.01f : 0.01f);
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * @param v1 float
	 * @param v2 float
	 * @return float
	 */
	public static float mulFloat(float v1, float v2) {
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.multiply(b2).floatValue();
	}

	/**
	 * 
	 * @param v1 float
	 * @param v2 float
	 * @return double
	 */
	public static double mulFloatToDouble(float v1, float v2) {
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 
	 * @param v1  float
	 * @param v2  float
	 * @return float
	 */
	public static float addFloat(float v1, float v2) {
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.add(b2).floatValue();
	}

	/**
	 * 
	 * @param NumString String
	 * @return int
	 * @throws Exception
	 */
	public static int parseInt(String NumString) throws Exception {
		return Integer.parseInt(NumString);
	}

	/**
	 * Null, empty, non-numeric or out-of-int-range text gives 0.
	 */
	public static int parseIntSafely(String NumString) {
		return parseIntSafely(NumString, 0);
	}

	public static int parseIntSafely(String NumString, int deafult) {
		int num;
		try {
			num = Integer.parseInt(NumString);
		} catch (Exception e) {
			num = deafult;
		}
		return num;
	}

	/**
	 * 
	 * @param NumString String
	 * @return float
	 * @throws Exception
	 */
	public static float parseFloat(String NumString) throws Exception {
		return Float.parseFloat(NumString);
	}

	/**
	 * 
	 * @param NumString String
	 * @return double
	 * @throws Exception
	 */
	public static double parseDouble(String NumString) throws Exception {
		return Double.parseDouble(NumString);
	}
	
	/**
	 * 
	 * @param NumString String
	 * @return Long
	 * @throws Exception
	 */
	public static Long parseLong(String NumString) throws Exception {
		return Long.parseLong(NumString);
	}
	
	
	/**
	 * Compacts with 万 and 亿 units and truncates: 123456 gives "12万", 1234567890 gives "12亿3456万".
	 */
	public static String parseNumToChinese(long numL){//numL 传过来的数字  
        String eStr ;  
        // Counts the minus sign too, so -1234 has length 5 and takes the 万 branch.
        int len = String.valueOf(numL).length();  
        if(len<=4){  
            eStr= String.valueOf(numL);  
        }else if(len <=8){  
            eStr = String.valueOf(numL/10000);  
            eStr +="万";  
        }else{  
            eStr = String.valueOf(numL/100000000);  
            eStr +="亿";  
            long w =numL%100000000/10000;  
            if(w>0){  
                eStr += w+"万";
            }  
        }  
        return eStr;  
    } 
}
