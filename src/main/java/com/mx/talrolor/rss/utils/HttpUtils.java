/*
 * File download over MxHttpClient.
 */
package com.mx.talrolor.rss.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HttpUtils {
	/**
	 * Saves the body of url at savePath, making its folder; false when nothing was saved.
	 */
	public static boolean downloadFile(String url, String savePath) {
		try {
			// The whole body is in memory before the file is opened, so a failed request leaves
			// any existing file at savePath untouched.
			byte[] body = new MxHttpClient().getBody(url);
			File file = new File(savePath);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(body);
			}
			return true;
		} catch (IOException e) {
			// A status of 300 or above lands here too, since ClientProtocolException is an
			// IOException.
			e.printStackTrace();
			return false;
		}
	}
}
