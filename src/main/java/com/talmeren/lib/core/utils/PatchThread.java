/*
 * Rebuilds an APK on a background Runnable by applying a patch to the installed APK, then reports
 * to a Handler. run finds the installed APK file and passes its path, newapkpath and patchapkpath
 * to PatchUtils.patch. It then deletes the file at patchapkpath and sends the patch result as the
 * message what. A failed lookup sends -1, and a null context returns without sending anything.
 * backupApplication copies the same installed APK to a given path and returns "success" or an
 * error text.
 */
package com.talmeren.lib.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.cundong.utils.PatchUtils;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PatchThread  implements Runnable{
	private String newapkpath;
	private String patchapkpath;
	/**
	 * Receives an empty message whose what is the patch result, or -1 when the installed APK
	 * cannot be found.
	 */
	private Handler mHandler;
	public PatchThread(String newapkpath,String patchapkpath,Handler handler) {
		this.newapkpath = newapkpath;
		this.patchapkpath = patchapkpath;
		this.mHandler = handler;
	}
	@Override
	public void run() {
		 File oldapk = null;
	     try{
	         Context  context  =  Cocos2dxActivityWrapper.getContext();
	         // Without a context the thread ends silently, so the handler never hears back.
	         if (context == null)
	         {
	            return;
	         }
	         PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	         String packageName = packageInfo.packageName;
	         oldapk = getApkFile(packageName);
	     }catch (Exception e){
	    	 e.printStackTrace();
	    	 mHandler.sendEmptyMessage(-1);
	    	 return;
	     }
		// Runs only after a successful lookup, since every failure above returns first.
		int result = PatchUtils.patch(oldapk.getAbsolutePath(), newapkpath, patchapkpath);
		File  apk  =  new  File(patchapkpath);
		// The patch file is removed whatever result the patch returned.
		if(apk.exists())
			apk.delete();
		mHandler.sendEmptyMessage(result);
	}
	/**
	 * Prefers ApplicationInfo.sourceDir. Only if that file is missing does it try
	 * packageName-1.apk, then -2.apk, then packageName.apk under /data/app, and it throws if none
	 * exists. An unknown package makes getApplicationInfo throw NameNotFoundException, which also
	 * propagates.
	 */
	private File getApkFile(String packageName) throws Exception
	{
		 File installed = new File(Cocos2dxActivityWrapper.getContext().getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
		 if (installed.exists())
		 {
		     return installed;
		 }
		 String  ddirpath  =  "/data/app/"  +   packageName  +   "-1.apk";
         File oldapk  =  new  File(ddirpath);
         if (oldapk.exists() == false)
         {
             ddirpath  =  "/data/app/"  +   packageName  +   "-2.apk";
             oldapk  =  new  File(ddirpath);
             if (oldapk.exists() == false)
             {
                  ddirpath  =  "/data/app/"  +   packageName  +   ".apk";
                  oldapk  =  new  File(ddirpath);
                  if (oldapk.exists() == false)
                  {
                       throw new  Exception(packageName+" 文件不存在");
                  }
              }
          }
          return oldapk;
		
	}
    /**
     * Returns "success", "illegal parameters" for a null or empty argument, or the message of the
     * first IO failure.
     */
    private String backupApplication(String packageName,String aimdstfile){
    	if (packageName == null 
    	    || packageName.length() == 0
    	    || aimdstfile == null 
    	    || aimdstfile.length() == 0)
    	{
    		return "illegal parameters";
    	}
    	File oldapk = null;
  	    try {
 		    oldapk = getApkFile(packageName);
	    } catch (Exception e) {
	    	 e.printStackTrace();
	    }
  	  
  	    FileInputStream oldapkinputs = null;
          try {
        	  oldapkinputs = new  FileInputStream(oldapk);
          } catch (FileNotFoundException e) {
        	    e.printStackTrace();
           	    return e.getMessage();
          }
          
          // For "/sdcard/bak/app.apk" this creates "/sdcard/bak"; a bare file name creates no
          // directories.
          int   end   =  aimdstfile.lastIndexOf('/');
          if (end != -1)
          {
        	  String str  =  aimdstfile.substring(0, end);
              new  File(str).mkdirs();
          }
                   
          FileOutputStream     aimdstfilestream  =   null;
          byte[] buff  =   new byte[1024];
          String ret  =  "success";
          try
          {
               aimdstfilestream  =   new FileOutputStream(aimdstfile);
               int  len;
               // Copies in 1024-byte chunks until read returns -1.
               while ((len  =  oldapkinputs.read(buff,  0, buff.length)) != -1)
               {
                   aimdstfilestream.write(buff, 0, len);
               }
          }
          catch(IOException e)
          {
        	  e.printStackTrace();
        	  // A read or write failure is kept as the return value, but both streams are still
        	  // closed below.
        	  ret  =  e.getMessage();
          }
          finally
          {
               // a failing close ends the copy with its message right away
               if (aimdstfilestream != null)
               {
                   try
                   {
                        aimdstfilestream.close();
                   }
                   catch(IOException e)
                   {
                	   e.printStackTrace();
      					   return e.getMessage();
                   }
               }
               if (oldapkinputs != null)
               {
                   try
                   {
                        oldapkinputs.close();
                   }
                   catch(IOException e)
                   {   
                	        e.printStackTrace();
                  		    return e.getMessage();
                   }
               }
          }
          return ret;
  } 
}
