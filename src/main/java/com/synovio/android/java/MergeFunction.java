/*
 * Rebuilds a new file from an old file plus a binary patch on a background thread, and reports the
 * outcome as status events. call checks the old and patch files, then starts a MergeThread unless
 * one is still running. The thread posts a Message to handler, which dispatches mergeComplete or
 * mergeErr to the context from the latest call.
 */
package com.synovio.android.java;

import android.os.Handler;
import android.os.Message;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class MergeFunction implements FREFunction {

    private static final int COMPLETE = 0;
    private static final int MERGEERROR = 1;
    private FREContext context = null;
    /**
     * Starts as an unstarted placeholder, so isAlive is false on the first call.
     */
    private MergeThread thread = new MergeThread();    
	public MergeFunction() {}

	public FREObject call(FREContext context, FREObject[] arg) {
		this.context = context;
        try
        {
        	File oldFile =  new File(arg[0].getAsString());
        	File newFile =  new File(arg[1].getAsString());
        	File patchFile =  new File(arg[2].getAsString());
        	// The output file is not checked here; the thread creates its parent directories.
        	if(checkFile(oldFile)&&checkFile(patchFile))
        	{       	
	        	if(thread.isAlive())
	        		Deb.e("merge", "正在合成中！");
	        	else
	        	{
	        		// a finished thread cannot be started again
	        		thread = new MergeThread();
	        		thread.setFile(oldFile, newFile, patchFile);
		            thread.start();        
	        	}
        	}
        }
        catch(Exception ex)
        {
        	Deb.e("merge", ex.toString());
        }  
		return null;
	}
	class MergeThread extends Thread
	{
	
		private File oldFile = null;
		private File newFile = null;
		private File patchFile = null;
		
		public void setFile(File oldFile, File newFile, File patchFile)
		{
			this.oldFile = oldFile;
			this.newFile = newFile;
			this.patchFile = patchFile;
		}
		
	    public void run() {
	        try {
	        	newFile.getParentFile().mkdirs();
	        	MergeJNI bsdiff = new MergeJNI();
	        	int result = bsdiff.merge(oldFile.getAbsolutePath(), newFile.getAbsolutePath(), patchFile.getAbsolutePath());
	        	if(result==0)
	        	{
	        		Message msg = new Message();
		    		msg.what = COMPLETE;
		    		handler.sendMessage(msg);
	        	}
	        	else
	        	{
	        		Message msg = new Message();
		    		msg.arg1 = 0;
		    		// obj carries the native nonzero code with arg1 set to 0, so a code of 3 is
		    		// dispatched as "0|3".
		    		msg.obj = result;
		    		msg.what = MERGEERROR;
		    		handler.sendMessage(msg);       		
	        	}
	        }
	        catch(Error err)
	        {
	    		// Errors such as UnsatisfiedLinkError from loading the native library are reported
	    		// with arg1 -1, and ordinary exceptions below use -2.
	    		Message msg = new Message();
	    		msg.arg1 = -1;
	    		msg.obj = err.getMessage();
	    		msg.what = MERGEERROR;
	    		handler.sendMessage(msg);	
	        }
	        catch(Exception ex)
	        {
	    		Message msg = new Message();
	    		msg.arg1 = -2;
	    		msg.obj = ex.getMessage();
	    		msg.what = MERGEERROR;
	    		handler.sendMessage(msg);	
	        }
	    }
	}
	
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs
	 * MergeFunction. So handleMessage, and with it event dispatch, runs there and not on the merge
	 * thread.
	 */
	private Handler handler = new Handler() {
 
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case COMPLETE:
					context.dispatchStatusEventAsync("", "mergeComplete");
					break;
				case MERGEERROR:
					context.dispatchStatusEventAsync(msg.arg1+"|"+msg.obj, "mergeErr");
					break;
	    	}
	    }
	};

    
    /**
     * Returns true only for an existing, readable regular file. Null, missing, unreadable and
     * non-file paths each log their own message and return false.
     */
    public boolean checkFile(File file)
    {
        boolean result = false;
        if (file != null && file.exists())
        {
            if (!file.canRead())
            {
                Deb.e("merge", "文件" + file + "读取失败");
            }
            else if (!file.isFile() || file.isDirectory())
            {
                Deb.e("merge", "文件" + file + "不是正确的文件");
            }
            else
            {
                result = true;
            }
        }
        else
        {
            Deb.e("merge", "文件" + file + "不存在");
        }

        return result;
    }
}
