/*
 * Gives the app a device identifier that stays the same across calls. getUUID looks first in a
 * log/init.ini file under the DebugLog root, then in the uuidShare preferences, and creates a
 * random UUID only when both are empty. Whichever source supplies the value is copied to the
 * other, so the file written by writeToTxt and the preferences agree.
 */
package com.velteren.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.CharBuffer;
import java.util.UUID;

/**
 * 获取UUID
 *
 */
public class UUIDTool {
    
    /**
     * 获取设备标识
     * @return String uuid
     */
    public static String getUUID(Context context){
    	String uuid = null;
    	SharedPreferences mShare = context.getSharedPreferences("uuidShare", Context.MODE_PRIVATE);
    	String spuuid = null;
    	// Read before the file check so both the file branch and the no-path branch can fall back
    	// to the stored value.
    	if(mShare!=null){
    		spuuid = mShare.getString("uuid", "");
    	}    	
    	//先从磁盘取init.ini，如没有再从SharePreferences取，还没有再生成唯一的
    	String filePath = DebugLog.getRootPath(null);
		// Without a root path the file is skipped, and only the preferences are read and updated.
		if(StringTool.isNotNull(filePath)){
			File logDir = new File(filePath + "/" + "log");
			if(!logDir.exists()){
				// The directory must exist before writeToTxt can create init.ini inside it.
				logDir.mkdirs();
			}
			filePath = filePath + "/" + "log" + "/init.ini";
			String sduuid =readFile(filePath);
			if(!StringTool.isNotNull(sduuid)){
				if(!StringTool.isNotNull(spuuid)){
					uuid = UUID.randomUUID().toString();
					// A new id is written to both stores so the next call finds it in either one.
					writeToTxt(uuid,filePath);
					SharedPreferences.Editor editor = mShare.edit();
					editor.putString("uuid", uuid);
					editor.commit();
				}else{	
					writeToTxt(spuuid,filePath);
					uuid = spuuid;
				}
			}else{	
				// The file value wins and overwrites whatever the preferences held.
				SharedPreferences.Editor editor = mShare.edit();
				editor.putString("uuid", sduuid);
				editor.commit();
				uuid = sduuid;
			}
		}else{
			if(!StringTool.isNotNull(spuuid)){
				uuid = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = mShare.edit();
				editor.putString("uuid", uuid);
				editor.commit();
			}else{	
				uuid = spuuid;
			}
		}  
		// trim removes the line break that writeToTxt's println adds, so an id read back from
		// init.ini equals the one first generated.
		if(StringTool.isNotNull(uuid)){
			uuid = uuid.trim();
		}
		return uuid;
    
    }
    
    
    /**
	 * 读取一个文件 转换为字符串
	 * @param filePath String
	 * @return String
	 */
	private static String readFile(String filePath){
		
		if(filePath==null){
			return null;
		}
		File  file  = new File(filePath);
		if(file==null||!file.exists()){
			return null;
		}
		 String encoding = "utf-8";
         String content = null;
         InputStreamReader reader = null;
         FileInputStream fileIn = null;
        
         try{
        	 fileIn = new FileInputStream(file);
             CharBuffer buffer = CharBuffer.allocate(fileIn.available());
             reader = new InputStreamReader(fileIn,encoding);
             if(buffer != null){
            	 reader.read(buffer);
             }
             content = new String(buffer.array());
             
         }catch(Exception e){
        	 e.printStackTrace();
        }finally{
	 		 try{
	 			 if(reader!=null){
	 				reader.close();
	 			 }
	 			 if(fileIn != null){
		 			 fileIn.close();
	 			 }
	 		 }catch(Exception e){
	 			Log.e("UUIDTool.readFile", e.getMessage());
	 		 }
	 	}
         
         

        // Null when the path is null, the file is missing, or reading threw before content was
        // set.
        return content;
	}
	
	
	/**
	 * 将文本内容 写入到文件中	
	 * @param txt String
	 * @param filePath String
	 */
    private static void writeToTxt(String txt ,String filePath) { 
    	if(StringTool.isNotNull(filePath)){
    		PrintWriter pw = null;
	        try {
	            //创建文件
    			File file = new File(filePath);
	            if (!file.exists()) {
	                file.createNewFile();
	            }
	            //打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
	            pw = new PrintWriter(new FileOutputStream(file,true), true);
	            // The file is opened in append mode, so this adds a line rather than replacing
	            // content; getUUID writes only when readFile returned nothing usable.
	            pw.println(txt);
	            
	        }  catch ( Exception e) {
	            e.printStackTrace();	
	        }finally{
	        	try{
	        		if (pw != null) {
	        			pw.close(); 
	        		}
	        	}catch(Exception e){
	        		Log.e("UUIDTool.readFile", e.getMessage());
	        	}
	        }
    	}   
      }   
   
}
