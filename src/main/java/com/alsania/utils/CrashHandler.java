/*
 * Process-wide handler for uncaught exceptions, installed by register(). On any uncaught throwable
 * it renders the stack trace to a string. When DebugLog.fileLogEnabled is set, it appends that
 * trace with a timestamp separator to errorlog.txt on external storage. It then ends the process
 * with System.exit(0).
 */
package com.alsania.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

	private static CrashHandler instance;
	private CrashHandler(){
		
	}
	public static CrashHandler getInstance(Context context){
		// The context argument is not used.
		return instance != null ? instance : new CrashHandler();
	}
	
	public void register(){

		//注册本类作为应用级别的异常处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
	         ByteArrayOutputStream baos = new ByteArrayOutputStream();
	         PrintWriter printWriter = new PrintWriter(baos);
	         ex.printStackTrace(printWriter);
	         // Closing the writer flushes the trace into baos before baos.toString() reads it.
	         printWriter.close();
	         if (DebugLog.fileLogEnabled) {
				 StringBuilder builder = new StringBuilder(baos.toString());
				 try {
					 String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
					 builder.append("===========================" + time + "============================").append("\n\n");
					 // Append mode, so each crash report is added after the earlier ones in the
					 // same file.
					 FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "errorlog.txt"), true);
					 writer.write(builder.toString());
					 writer.flush();
					 writer.close();  //记得关闭
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
			 }
	         baos.close();
             // The process exits here. The outer catch only sees failures thrown before this line.
             System.exit(0);
	     } catch (Exception e) {
	         e.printStackTrace();
	     }
	}
}
