/*
 * Installs a process-wide uncaught-exception handler that, on a crash, turns the throwable's stack
 * trace into a string, posts it with device and build properties to a trace URL, and then passes
 * the exception to the handler that was the default before. register reads the current default and
 * wraps it, unless it is already an ExceptionHandler, so repeated calls do not stack wrappers.
 */
package com.mx.lorrivex;

import android.content.Context;
import android.text.format.DateFormat;

import com.mx.talrolor.rss.utils.MxHttpClient;
import com.mx.braretro.MxBrowserProperties;
import com.mx.utils.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.client.ClientProtocolException;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * The default handler that was in place before registration; uncaughtException delegates to it
	 * after reporting.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	public static String LOGTAG = "ExceptionHandler";

	// constructor
	public ExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
		defaultExceptionHandler = pDefaultExceptionHandler;
	}

	// default exception handler register method
	public static void register(Context context) {
		// Registration runs on a separately started thread, so the handler may not be installed
		// yet when register returns.
		new Thread() {
			@Override
			public void run() {
				Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();

				// A null current handler means no default was set before.
				if (currentHandler != null) {
					Log.d(LOGTAG, "current handler class=" + currentHandler.getClass().getName());
				}

				// don't register again if already registered
				if (!(currentHandler instanceof ExceptionHandler)) {
					// register default exception handler
					Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(currentHandler));
				}
			}
		}.start();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Printing into an in-memory writer captures the whole trace, including causes, as one
		// string.
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);

		// get stacktrace
		String stacktrace = result.toString();

		//send report message to server
		sendReport(stacktrace);

		// finally call back to default exception handler
		defaultExceptionHandler.uncaughtException(t, e);
	}

	/**
	 * The post runs synchronously on the crashing thread; any exception is printed and swallowed
	 * so that delegation still happens afterwards.
	 */
	private void sendReport(String stacktrace) {
		MxHttpClient httpClient = new MxHttpClient();	
		String url = MxBrowserProperties.DEFAULT_TRACE_URL;
		try {
			httpClient.post(url, reportData(stacktrace));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arguments follow formatReportData's parameter order; the output lists the phone model before
	 * the Android version.
	 */
	private String reportData(String stacktrace) {

		return formatReportData(MxBrowserProperties.CURRENT_PACKAGE_NAME,
				   MxBrowserProperties.REVISION,
				   MxBrowserProperties.ANDROID_VERSION,
				   MxBrowserProperties.PHONE_MODEL,
				   MxBrowserProperties.LANGUAGE_CODE,
				   MxBrowserProperties.COUNTRY_CODE,
				   stacktrace);
	}

	
	private String formatReportData(String package_name, 
			                         int revision, 
			                         String android_version, 
			                         String phone_model, 
			                         String language, 
			                         String country, 
			                         String stacktrace){
		StringBuffer sb = new StringBuffer();	
	    // Lines are separated by CRLF, and a blank line follows the stack trace.
	    sb.append("AT_TIME : ").append(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis())).append("\r\n")
	      .append("PACKAGE_NAME : ").append(package_name).append("\r\n")
		  .append("PACKAGE_REVISION : ").append(revision).append("\r\n")
		  .append("PHONE_MODEL : ").append(phone_model).append("\r\n")
		  .append("ANDROID_VERSION : ").append(android_version).append("\r\n")
		  .append("LANGUAGE: ").append(language).append("\r\n")
		  .append("COUNTRY: ").append(country).append("\r\n")
		  .append("STACK_TRACE : ").append(stacktrace).append("\r\n").append("\r\n");
	    
	    return sb.toString();
	}
	
}
