/*
 * Downloads an image by URL on a background thread and copies it to a chosen path. Back on the
 * main thread, it adds the file to the gallery and shows a success or failure toast. Run it with
 * two strings: the URL, then the destination path.
 */
package com.velteren.common.util.newimage;

import android.content.Context;
import android.os.AsyncTask;

import com.velteren.common.util.FileTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.image.ImageDealTool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * 保存图片异步任务
 */
public class SaveImageTask extends AsyncTask<String, Void, File> {
    private final Context context;

    public SaveImageTask(Context context) {
        this.context = context.getApplicationContext();        
    }

    @Override
    protected File doInBackground(String... params) {
    	// These reads sit outside the try, so execute needs both strings.
    	String url = params[0];
    	String savePath=params[1];
        File result = null;
        try {
            // download at original size, then copy to the save path
            File src = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            result = new File(savePath);
            boolean copySuccess = FileTool.fileChannelCopy(src, result);
            // A failed copy or any exception yields null, which onPostExecute reports as failure.
            if (!copySuccess) {
                result = null;
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(File result) {
        // The file must also exist on disk before it is added to the gallery.
        if (result != null&&result.exists()) {
        	ImageDealTool.saveImageToGallery(context, result);
            UiTool.DisplayToast(context, "保存成功");
        } else {
            UiTool.DisplayToast(context, "保存失败");
        }
    }
}
