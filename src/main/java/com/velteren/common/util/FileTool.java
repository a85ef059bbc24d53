/*
 * Copies one file to another through a FileChannel transfer, creating the target's parent
 * directories first. Any IOException deletes the target, and the boolean result reports whether
 * the copy succeeded.
 */
package com.velteren.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileTool {

	/**
	 * An unreadable source throws FileNotFoundException, an IOException, so it reaches the outer
	 * catch, which deletes the target and returns false.
	 */
	public static boolean fileChannelCopy(File source, File target) {
		boolean hasError = false;
		File dirFile = target.getParentFile();
		if (dirFile != null) {
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		}
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(source);
			try {
				fo = new FileOutputStream(target);
			} catch (IOException e) {
				target.delete();
				hasError = true;

			}
			if (!hasError && fo != null) {
				in = fi.getChannel();// 得到对应的文件通道
				out = fo.getChannel();// 得到对应的文件通道
				// Transfers from position 0 for the source's full size in a single call.
				in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
			}

		} catch (IOException e) {
			target.delete();
			hasError = true;
		} finally {
			try {
				if (fi != null) {
					fi.close();
				}
				if (in != null) {
					in.close();
				}
				if (fo != null) {
					fo.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		// Success needs both an existing target and no recorded error; a target that exists after
		// an error still yields false.
		if (!target.exists() || hasError) {
			return false;
		} else {
			return true;
		}
	}

}
