/*
 * Static helpers that keep downloaded images as files in an adimage folder below DebugLog's root
 * path. Each file is named after the last URL segment, lowercased, plus G_IMGFILE_SUFFIX.
 * loadSDBitmap returns a stored file through the callback, or else queues a NetConnect download
 * whose Handler reply delivers the bitmap and saves it on a new thread. getBitmapFromSD only
 * reads. The rest encode, decode, check, delete and age out these files, each locating them
 * through getStorageDirectory.
 */
package com.velteren.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 图片加载
 */
@Deprecated
public class ImageTool {

    //图片存储--后缀名
    public final static String G_IMGFILE_SUFFIX = ".imgfile";
    /**
     * 缓存的最大存储时间
     */
    public static final long G_MAX_SAVE_TIME = 432000000;

    /**
     * 图片加载的接口
     */
    public interface SDCImageCallback{
        /**
         * Called with the bitmap, or with null when there is no root path, when getBitmapFromSD
         * finds no file, or when the download failed.
         */
        void imageLoad(Bitmap bitmap);
    }

    /**
     *	加载图片
     */
    public static void loadSDBitmap(final Context context,final String url,final SDCImageCallback sdcImageCallback){

        // Without a root path nothing is read or downloaded, and the callback gets null at once.
        String rootPath = DebugLog.getRootPath(context);
        if(StringTool.isNotNull(rootPath)){
            final String fileName=getFileName(url).toLowerCase();
            String suffixFilename = fileName+G_IMGFILE_SUFFIX;
            // A file hit calls back synchronously on the caller's thread; a download calls back
            // later through imageHandler.
            if(isFileExists(suffixFilename)){//图片存在，不用下载
                DebugLog.logInfo("图片:"+ suffixFilename+" 已存在,不用下载");
                sdcImageCallback.imageLoad(getBitmap(suffixFilename));
            }else{
                // Built with the no-argument constructor, so this must run on a thread with a
                // Looper; a reply with what 1 carries a BaseBean holding the bitmap, and any other
                // value means failure.
                Handler imageHandler=new Handler(){
                    public void handleMessage(Message msg) {
                        if(msg.what==1){
                            DebugLog.logInfo("图片:"+ fileName+" 下载完成");
                            BaseBean baseBean =(BaseBean)msg.obj;
                            final Bitmap bitmap =(Bitmap)baseBean.getObj();
                            sdcImageCallback.imageLoad(bitmap);

                            //图片保存
                            new Thread(){
                                public void run() {
                                    ImageTool.saveBitmapForUrl(url, bitmap);
                                }
                            }.start();
                        }else{
                            DebugLog.logInfo("图片:"+ fileName+" 下载--失败");
                            sdcImageCallback.imageLoad(null);
                        }
                    }
                };
                NetParam netParam=new NetParam(context, url, imageHandler, 1);
                NetConnect netConnect=new NetConnect();
                netConnect.addNet(netParam);
            }
        }else{
            sdcImageCallback.imageLoad(null);
        }
    }

    /**
     *	从SD卡获取图片
     *
     */
    public static void getBitmapFromSD(final Context context,final String url,final SDCImageCallback sdcImageCallback){
        String rootPath = DebugLog.getRootPath(context);
        if(StringTool.isNotNull(rootPath)){
            final String fileName=getFileName(url).toLowerCase();
            String suffixFilename = fileName+G_IMGFILE_SUFFIX;
            if(isFileExists(suffixFilename)){//图片存在，不用下载
                DebugLog.logInfo("图片:"+ suffixFilename+" 已存在,不用下载");
                sdcImageCallback.imageLoad(getBitmap(suffixFilename));
            }else{
                sdcImageCallback.imageLoad(null);
            }
        }else{
            sdcImageCallback.imageLoad(null);
        }
    }

    /**
     * 网络路径加载出的图片，保存到SD去
     */
    public static void saveBitmapForUrl(String url,Bitmap bitmap){
        // Example: a URL ending in /Logo.PNG gives logo.png, saved as PNG to logo.png.imgfile;
        // names not ending in png, jpg or jpeg are not saved.
        String fileName=getFileName(url).toLowerCase();
        String suffixFilename = fileName+G_IMGFILE_SUFFIX;
        try {
            int imgType;//0-png 1-jpg
            //文件名 必须以 png|jpg 结尾
            if(fileName.endsWith("png")){
                imgType = 0;
            }else if(fileName.endsWith("jpg") || fileName.endsWith("jpeg")){
                imgType = 1;
            }else{
                DebugLog.logInfo("该格式的图片:"+ fileName+" 不保存");
                return;
            }
            savaBitmap(suffixFilename, bitmap,imgType);		//图片保存
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 根据url获取图片名字
     */
    public static String getFileName(String url){
        // Returns the text after the last slash, or the whole URL when it has none, since
        // lastIndexOf gives -1 and -1 + 1 is 0.
        return StringTool.isNull(url)?"":url.substring( url.lastIndexOf("/") +1);
    }

    /**
     * SD存储卡路径
     */
    private static String getStorageDirectory(){
        // Ends with a separator so file names can be appended directly.
        return DebugLog.getRootPath(null)+File.separator+"adimage"+File.separator;
    }
    /**
     * 保存图片到SD卡
     */
    public static boolean savaBitmap(String fileName,Bitmap bitmap,int imgType){
        // Creates the folder if needed, writes at quality 100 and returns whether compress
        // succeeded. An unknown imgType or an IOException leaves the result false, and the file is
        // then deleted if it exists.
        boolean mCompress = false;
        if(bitmap==null) return false;
        File folderFile=new File(getStorageDirectory());
        if(!folderFile.exists()){
            folderFile.mkdirs();
        }
        File file=new File(getStorageDirectory()+fileName);
        FileOutputStream fos =null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);

            if(imgType==0){//存储png
                mCompress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }else if(imgType==1 ){//存储jpg
                mCompress = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (IOException e) {

        }finally{
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (!mCompress && isFileExists(fileName)) {
                    deleterFile(fileName);
                }
            } catch (IOException e) {
            }
        }
        return mCompress;
    }

    /**
     * 从SD卡获得图片
     *
     */
    public static Bitmap getBitmap(String fileName){
        // Decodes at full size in RGB_565; returns null when the file is missing or cannot be
        // decoded.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return BitmapFactory.decodeFile(getStorageDirectory()+fileName,opt);
    }
    /**
     * 判断图片是否存在
     *
     */
    public static boolean isFileExists(String fileName){
        return new File(getStorageDirectory()+fileName).exists();
    }
    /**
     * 获取文件大小
     *
     */
    public static long getFileSize(String fileName){
        return new File(getStorageDirectory()+fileName).length();
    }
    /**
     * 删除某文件
     */
    public static void deleterFile(String fileName) {
        File file=new File(getStorageDirectory(), fileName);
        file.delete();
    }
    /**
     * 删除文件夹内的所有文件
     */
    public static void deleteFile() {
        // Deletes each entry directly inside the folder, then the folder; the next savaBitmap
        // recreates it with mkdirs.
        File f=new File(getStorageDirectory());
        if(f.exists()){
            if (f.isDirectory()) {
                String[] s=f.list();
                for (int i = 0; i < s.length; i++) {
                    File fi=new File(f, s[i]);
                    fi.delete();
                }
            }
            f.delete();
        }
    }
    /**
     * 清理过老图片
     */
    public static void clearOldAdImg(){
        // Deletes files whose lastModified is more than G_MAX_SAVE_TIME milliseconds before now,
        // so age counts from the last write.
        File f=new File(getStorageDirectory());
        if(f.exists()&&f.isDirectory()){
            File[] fs=f.listFiles();
            long nowDay = new Date().getTime();
            for(File file:fs){
                if((nowDay-file.lastModified())>G_MAX_SAVE_TIME){
                    file.delete();
                }
            }
        }
    }
    /**
     * 获取图片的二进制流
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Encodes as PNG at quality 100 and recycles only after compress has read the pixels; with
        // needRecycle the caller's bitmap is unusable afterwards.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
