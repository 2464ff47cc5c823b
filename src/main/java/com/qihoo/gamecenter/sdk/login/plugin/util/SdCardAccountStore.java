/*
 * Stores one digested account string as a JSON object under key "p" in a hidden config file on
 * external storage. It falls back to plugin preferences when the card is not mounted or the file
 * cannot be used. All members are static and share cachedAccount, a process-wide copy of the
 * stored value that read and save both set. saveAccount digests and writes the account.
 * getCachedAccount returns the cache or reads the file, then the preference. isAccountMatch
 * digests a candidate and compares it with what getCachedAccount returns.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DigestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.CharBuffer;

import org.json.JSONObject;

public class SdCardAccountStore {

	/**
	 * Holds the stored digested form, never the plain account.
	 */
	private static String cachedAccount = null;
	
	public static String getCachedAccount(Context context)
	{
		LoginLog.logWithArgs("SDCardCfgMgr", 
				"get QT account entry");
		String account = null;

		// An empty cache means the stores are read again, so a missing account is looked up on
		// every call.
		if(!TextUtils.isEmpty(cachedAccount))
		{
			LoginLog.logWithArgs(
					"SDCardCfgMgr", 
					"get qt account from cache: " + cachedAccount);
			account = cachedAccount;
		}
		else
		{
			FileReader reader = null;

			try
			{
				//sdcard is mounted
				if(Environment.getExternalStorageState().equals("mounted"))
				{
					File file = new File(Environment.getExternalStorageDirectory() + "/.360gamecentersdk/config");
					if(file.exists())
					{
						long len = file.length();
						
						LoginLog.logWithArgs("SDCardCfgMgr", "file len: "+Long.toString(len));
						// Files over 50 bytes are refused, and the account stays null, which leads
						// to the preference fallback.
						if(len <= 50)
						{
							reader = new FileReader(file);
							CharBuffer buffer = CharBuffer.allocate(((int) file.length()));
							reader.read(buffer);
							
							String content = new String(buffer.array());
							JSONObject json = new JSONObject(content);
							// A missing key gives "", which also falls through to the preference
							// lookup below.
							account = json.optString("p", "");
								
							LoginLog.logWithArgs(
										"SDCardCfgMgr", 
										"read qt account: " + account);
						}
						else
							LoginLog.logWithArgs("SDCardCfgMgr", "file too long!");
					}
					else
						LoginLog.logWithArgs("SDCardCfgMgr",
							"qt account not exist in sdcard");
				}
			}
			catch(Exception e)
			{
				LoginLog.debugLogWithThrowable("SDCardCfgMgr", "", e);
			}
			finally{
				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch(Exception closeError)
					{
					}
				}
			}

			
			// The preference is read only when the card gave nothing, whether it was unmounted,
			// the file was missing or too long, or the read failed.
			if(TextUtils.isEmpty(account))
			{
				String prefAccount = PrefsStore.getPluginString(context, "qt_login_account");
				LoginLog.logWithArgs(
						"SDCardCfgMgr", 
						"get from sdcard read preference: " + prefAccount);
				account = prefAccount;
			}
			
			// Whatever was found is cached, even null or empty, and the check above treats that as
			// not cached.
			cachedAccount = account;
		}
		
		return account;
	}

	public static void saveAccount(Context context, String account)
	{
		LoginLog.logWithArgs("SDCardCfgMgr", 
				"saveQTLoginAccount Entry account : "+account);
		
		String encodedAccount = null;
		boolean saved = false;
		
		// Only non-empty input is digested. A null or empty account is stored unchanged.
		if(!TextUtils.isEmpty(account))
		{
			encodedAccount = DigestUtil.digest(account);
			LoginLog.logWithArgs("SDCardCfgMgr", "encode: "+encodedAccount);
		}
		else
			encodedAccount = account;
		
		try
		{
			if(Environment.getExternalStorageState().equals("mounted"))
			{
				File dir = new File(Environment.getExternalStorageDirectory() + "/.360gamecentersdk");
				// If the directory still cannot be made, createNewFile throws, the exception is
				// caught, and the value goes to preferences.
				if(!dir.exists() || dir.isFile())
					dir.mkdirs();
				
				File configFile = new File(Environment.getExternalStorageDirectory() + "/.360gamecentersdk/config");
				// The old file is removed and recreated, and the stream below opens without
				// append, so the file holds only the new JSON.
				if(configFile.exists())
					configFile.delete();
					
				configFile.createNewFile();
				if(configFile.exists())
				{
					JSONObject json = new JSONObject();
					json.put("p", encodedAccount);
					
					FileOutputStream writer = new FileOutputStream(configFile, false);
					try
					{
						writer.write(json.toString().getBytes());
					}
					finally
					{
						writer.close();
					}
					// Set only after the write and close both finish without throwing.
					saved = true;
					
					LoginLog.logWithArgs("SDCardCfgMgr", 
							"save qt account in sdcard ok!");
				}
			}
		}
		catch(Exception e)
		{
			LoginLog.debugLogWithThrowable("SDCardCfgMgr", "", e);
		}
		
		if(!saved)
		{
			LoginLog.logWithArgs("SDCardCfgMgr", "save qt account in sdcard failed, save at preference!");
			PrefsStore.savePluginString(context, "qt_login_account", encodedAccount);
		}
		// The cache takes the new value whether it went to the card or to preferences.
		cachedAccount = encodedAccount;
	}

	/**
	 * Returns false for a null or empty candidate without reading storage. Otherwise it digests
	 * the candidate and compares it with the stored value, ignoring case.
	 */
	public static boolean isAccountMatch(Context c, String account)
	{
		boolean result = false;
		
		if(!TextUtils.isEmpty(account))
		{
			String encodeAccount = DigestUtil.digest(account);
			account = getCachedAccount(c);
			if(!TextUtils.isEmpty(account))
				result = encodeAccount.equalsIgnoreCase(account);
		}
		
		return result;
	}
}
