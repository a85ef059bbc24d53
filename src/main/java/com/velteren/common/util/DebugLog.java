/*
 * Sends debug output to logcat and stores text files under a root directory that is resolved once
 * and cached in FilePathConfig.S_mSdRootPath. getRootPath prefers external storage and falls back
 * to the app cache directory; the error-log writer and the bde read/write methods all build their
 * paths from it. The exception overloads of logToTxt render the stack trace into a string and pass
 * it to the string overload, which appends to a size-capped file. readBDEFromAsset reads a
 * packaged asset instead of the stored file.
 */
package com.velteren.common.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.config.FilePathConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class DebugLog {
    /**
     * Writes to logcat under a fixed tag only while AcpConfig.S_debugFlag is set; otherwise the
     * message is dropped.
     */
    public static void logInfo(String message) {
		if (AcpConfig.S_debugFlag) {
			Log.i("Acp.System.out", message);
		}
	}

	/**
	 * Uses the same debug gate, but logs at debug level under the caller's tag.
	 */
	public static void logInfo(String tag, String message) {
		if (AcpConfig.S_debugFlag) {
			Log.d(tag, message);
		}
	}

	/**
	 * Once a non-empty path is cached, it is returned without checking storage again. If external
	 * storage is not mounted and context is null, nothing is cached and the unchanged field is
	 * returned, so callers test the result with StringTool.isNotNull.
	 */
	static public String getRootPath(Context context) {
		if (StringTool.isNotNull(FilePathConfig.S_mSdRootPath)) {
			return FilePathConfig.S_mSdRootPath;
		}
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();// 获取sd根目录
			// Only the path string is built here; the writers create the directories later with
			// mkdirs.
			FilePathConfig.S_mSdRootPath = sdDir.toString() + "/" + "appacp";
		} else {
			if (null != context) {
				File pathDir = context.getCacheDir();
				File output = new File(pathDir.getPath() + "/" + "appacp");
				FilePathConfig.S_mSdRootPath = output.toString();
			}
		}
		logInfo("S_mSdRootPath: " + FilePathConfig.S_mSdRootPath);
		return FilePathConfig.S_mSdRootPath;
	}

	/**
	 * Output goes to logcat only: the message is formatted with String.format, then prefixed with
	 * a separator line, the tag and a timestamp. A format that does not match its parameters makes
	 * String.format throw.
	 */
	static public void logOnFile(String TAG, String format, Object... parameters) {
		if (AcpConfig.S_debugFlag) {
			String logstr = String.format(format, parameters);
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd   HH:mm:ss");
			String date = sDateFormat.format(new java.util.Date());
			logstr = "\r\n-------------------------\r\n" + TAG + ":  " + date
					+ "\r\n" + logstr;
			Log.i(TAG, logstr);
		}
	}

	/**
	 * 异常堆栈保存到日志文件
	 */
	static public void logToTxt(Exception e) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Printing into a PrintStream over a byte buffer captures the trace as text, which the
		// string overload can then write.
		e.printStackTrace(new PrintStream(baos));
		logToTxt(baos.toString());
		try {
			baos.close();
		} catch (Exception e1) {

		}
	}

	/**
	 * 异常堆栈连同url保存到日志文件
	 */
	static public void logToTxt(Exception e, String url) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(baos));
		// A null url becomes an empty string, so the line then starts with a single space before
		// the trace.
		logToTxt((url == null ? "" : url) + " " + baos.toString());
		try {
			baos.close();
		} catch (Exception e1) {

		}
	}

	/**
	 * 程序异常保存到指定txt
	 */
	static public void logToTxt(String logTxt) {
		PrintWriter p = null;
		try {
			// Passes a null context, so a file is written only if a root path is already cached or
			// external storage is mounted.
			if (StringTool.isNotNull(getRootPath(null))) {
				String path = getRootPath(null) + "/" + "error";
				File logfile = null;
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String fileName = "/acp_net.log";
				logfile = new File(path + fileName);
				if (!logfile.exists()) {
					logfile.createNewFile();
				}
				// An oversized file is deleted and recreated before this write, so the log
				// restarts empty rather than rotating; a 6 MB file is discarded and keeps only the
				// new line.
				if (logfile.length() > FILE_SIZE) {
					logfile.delete();
					logfile.createNewFile();
				}
				// Append mode with auto-flush, so each call adds one timestamped line after the
				// existing content.
				p = new PrintWriter(new FileOutputStream(logfile, true), true);
				p.println((new java.util.Date().toLocaleString()) + ": "
						+ logTxt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (p != null) {
				try {
					p.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Threshold in bytes, 5 × 1024 × 1024 = 5,242,880; it is public and non-final, so it can be
	 * changed at runtime.
	 */
	static public int FILE_SIZE = 5 * 1024 * 1024; // 5MB

	/**
	 * 将bde数据写到SD卡中
	 */
	public static synchronized void writeBDEToSD(Context cx, String bde) {
		// Synchronized on the class, so two writers cannot interleave output in the same file.
		PrintWriter p = null;
		try {
			if (StringTool.isNotNull(getRootPath(cx))) {
				String path = getRootPath(cx) + File.separator + "bde"
						+ File.separator;
				File file = null;
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The file name comes from AcpConfig.S_agentId, so each agent id gets its own
				// file, and that id must be set before calling.
				String fileName = AcpConfig.S_agentId + ".bde";
				file = new File(path, fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				// Append is false, so the file is truncated and holds only the latest bde string.
				p = new PrintWriter(new FileOutputStream(file, false), true);
				p.println(bde + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (p != null) {
				try {
					p.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从SD卡中读取BDE
	 */
	public static String readBDEFromSD(Context cx) {
		long start = System.currentTimeMillis();
		String bdesResult = "";
		if (StringTool.isNotNull(getRootPath(cx))) {
			FileInputStream fin = null;
			try {
				String path = getRootPath(cx) + File.separator + "bde"
						+ File.separator;
				File file = new File(path, AcpConfig.S_agentId + ".bde");
				fin = new FileInputStream(file);
				// The buffer is sized by available() to hold the file contents, which are then
				// decoded as UTF-8.
				byte[] buffer = new byte[fin.available()];
				fin.read(buffer);
				bdesResult = EncodingUtils.getString(buffer, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fin != null) {
						fin.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			logInfo(
					"读取SD卡耗时:" + (System.currentTimeMillis() - start));
		}
		return bdesResult;
	}

	/**
	 * 从assets文件夹下面获取bde数据
	 */
	public static String readBDEFromAsset(Context cx) {
		InputStream fin = null;
		String bdesResult = "";
		try {
			fin = cx.getAssets().open("deskbde.bde");
			BufferedReader bufferedReader = null;
			InputStreamReader inputStreamReader = new InputStreamReader(fin,
					"UTF-8");
			bufferedReader = new BufferedReader(inputStreamReader);
			StringBuffer stringBuffer = new StringBuffer();
			String temp;
			// readLine strips line terminators and the lines are joined with no separator, so an
			// asset holding "ab\ncd" comes back as "abcd".
			while ((temp = bufferedReader.readLine()) != null) {
				stringBuffer.append(temp);
			}
			bdesResult = stringBuffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bdesResult;
	}

}
