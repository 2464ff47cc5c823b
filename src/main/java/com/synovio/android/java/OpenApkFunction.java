/*
 * Opens the package installer view for the APK path in arg[0] by starting an ACTION_VIEW intent
 * with the APK MIME type.
 */
package com.synovio.android.java;

import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class OpenApkFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] arg) {
		File file = null;
        try
        {
        	file = new File(arg[0].getAsString());
        }
        catch(Exception ex)
        {
        	Deb.e("openApk", ex.toString());
        	// Without a readable path argument there is no file to open, so the function returns
        	// before it builds the intent.
        	return null;
        }     	
        Deb.d("openApk", file.getAbsolutePath());    	
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    	context.getActivity().startActivity(intent); 
		return null;
	}

}
