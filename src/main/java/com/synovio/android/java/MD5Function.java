/*
 * Native function that MD5-hashes the file at path args[0] and returns the lowercase hex digest as
 * a string object, or null on any failure.
 */
package com.synovio.android.java;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Function implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
        InputStream in = null;
        try
        {
        	MessageDigest digest = MessageDigest.getInstance("MD5");
        	in = new FileInputStream(args[0].getAsString());
        	// Reading in 8 KB chunks hashes large files without loading them whole.
        	byte[] buffer = new byte[8192];
        	int len;
        	while((len = in.read(buffer)) != -1)
        		digest.update(buffer, 0, len);
        	StringBuilder hex = new StringBuilder();
        	// & 0xff stops negative bytes from sign-extending, so -1 prints as ff. The 16 digest
        	// bytes give 32 hex characters.
        	for(byte b : digest.digest())
        		hex.append(String.format("%02x", b & 0xff));
        	result = FREObject.newObject(hex.toString());
        }
        catch(Exception ex)
        {
        	// A missing file or a missing argument both end here, leaving result null.
        	Deb.e("md5", ex.toString());
        }
        finally
        {
        	try { if(in != null) in.close(); } catch(Exception ex) {}
        }
		return result;
	}

}
