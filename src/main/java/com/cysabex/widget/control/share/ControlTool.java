/*
 * Static helpers around sharing an image: render a laid-out View into a bitmap, write a bitmap to
 * a fixed PNG under the DebugLog root path, and delete that file later. There is also a
 * two-decimal number formatter. The path returned by saveBitmap2file can be passed straight to
 * delPic. The methods hold no state, but every save targets the same file.
 */
package com.cysabex.widget.control.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class ControlTool
{
    public static Bitmap convertViewToBitmap(View view)
    {

        if (view == null)
        {
            return null;
        }
        // Height is capped at 1.5 × AcpConfig.S_scrHeight: with a 1920-pixel screen, a 4000-pixel
        // view is drawn into 2880 rows and the rest is cut off.
        int drawHei = view.getHeight();

        if (view.getHeight() > AcpConfig.S_scrHeight * 1.5)
        {
            drawHei = (int) (AcpConfig.S_scrHeight * 1.5);
        }

        // RGB_565 drops alpha; an unmeasured view with zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), drawHei, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 将bitmap 写到文件夹中
     * 
     * @param bmp
     * @return
     */
    public static String saveBitmap2file(Bitmap bmp)
    {
        // Stays null when no root path exists or the image could not be written.
        String picPath = null;
        String rootPath = DebugLog.getRootPath(null);
        if (StringTool.isNotNull(rootPath))
        {

            OutputStream outStream = null;
            try
            {
                String dir = rootPath + "/" + "adimage";
                File fileDir = new File(dir);
                if (!fileDir.exists())
                    fileDir.mkdirs();

                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                int quality = 100;
                // The file name is fixed, so each save overwrites the previous acp_temp.png.
                picPath = rootPath + "/" + "adimage" + "/" + "acp_temp" + ".png";
                outStream = new FileOutputStream(picPath);
                // PNG is lossless, so compress ignores the quality value of 100.
                bmp.compress(format, quality, outStream);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A failure after the path was built resets it, so callers get null rather than a
                // path that may hold no valid image.
                picPath = null;
            }
            finally
            {
                if (outStream != null)
                {
                    try
                    {
                        outStream.close();
                    }
                    catch (Exception e)
                    {

                    }
                }

            }
        }
        return picPath;
    }

    /**
     * 删除图片文件
     * 
     * @param picPath
     */
    public static void delPic(String picPath)
    {
        if (picPath != null)
        {
            File picFile = new File(picPath);
            if (picFile.exists())
            {
                picFile.delete();
            }
        }

    }

    /**
     * 两位小数切割
     * 
     * @param str
     * @return
     */
    public static String cutDoubleStr(String str)
    {
        // Double.valueOf throws NumberFormatException on non-numeric text and NullPointerException
        // on null.
        Double data = Double.valueOf(str);
        DecimalFormat df = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
        // DecimalFormat rounds half-even by default: 3.14159 gives 3.14 and 2.5 gives 2.50. The
        // decimal separator follows the default locale.
        return df.format(data);// format 返回的是字符串
    }
}
