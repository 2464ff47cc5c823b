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

	private static String cachedAccount = null;
	
	public static String getCachedAccount(Context context)
	{
		LoginLog.logWithArgs("SDCardCfgMgr", 
				new Object[]{"get QT account entry" });
		String account = null;

		if(!TextUtils.isEmpty(cachedAccount))
		{
			LoginLog.logWithArgs(
					"SDCardCfgMgr", 
					new Object[]{new StringBuilder("get qt account from cache: ").append(cachedAccount).toString()});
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
						
						LoginLog.logWithArgs("SDCardCfgMgr", new Object[]{"file len: "+Long.toString(len)});
						if(len <= 50)
						{
							reader = new FileReader(file);
							CharBuffer buffer = CharBuffer.allocate(((int) file.length()));
							reader.read(buffer);
							
							String content = new String(buffer.array());
							JSONObject json = new JSONObject(content);
							account = json.optString("p", "");
								
							LoginLog.logWithArgs(
										"SDCardCfgMgr", 
										new Object[]{new StringBuilder("read qt account: ").append(account).toString()});
						}
						else
							LoginLog.logWithArgs("SDCardCfgMgr", new Object[]{new StringBuilder("file too long!").toString()});
					}
					else
						LoginLog.logWithArgs("SDCardCfgMgr",
							new Object[]{new StringBuilder("qt account not exist in sdcard").toString()});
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

			
			if(TextUtils.isEmpty(account))
			{
				String prefAccount = PrefsStore.getPluginString(context, "qt_login_account");
				LoginLog.logWithArgs(
						"SDCardCfgMgr", 
						new Object[]{new StringBuilder("get from sdcard read preference: ").append(prefAccount).toString()});
				account = prefAccount;
			}
			
			cachedAccount = account;
		}
		
		return account;
	}

	public static void saveAccount(Context context, String account)
	{
		LoginLog.logWithArgs("SDCardCfgMgr", 
				new Object[]{new StringBuilder("saveQTLoginAccount Entry account : "+account).toString()});
		
		String encodedAccount = null;
		boolean saved = false;
		
		if(!TextUtils.isEmpty(account))
		{
			encodedAccount = DigestUtil.digest(account);
			LoginLog.logWithArgs("SDCardCfgMgr", new Object[]{new StringBuilder("encode: "+encodedAccount).toString()});
		}
		else
			encodedAccount = account;
		
		try
		{
			if(Environment.getExternalStorageState().equals("mounted"))
			{
				File dir = new File(Environment.getExternalStorageDirectory() + "/.360gamecentersdk");
				if(!dir.exists() || dir.isFile())
					dir.mkdirs();
				
				File configFile = new File(Environment.getExternalStorageDirectory() + "/.360gamecentersdk/config");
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
					saved = true;
					
					LoginLog.logWithArgs("SDCardCfgMgr", 
							new Object[]{new StringBuilder("save qt account in sdcard ok!").toString()});
				}
			}
		}
		catch(Exception e)
		{
			LoginLog.debugLogWithThrowable("SDCardCfgMgr", "", e);
		}
		
		if(!saved)
		{
			LoginLog.logWithArgs("SDCardCfgMgr", new Object[]{new StringBuilder("save qt account in sdcard failed, save at preference!").toString()});
			PrefsStore.savePluginString(context, "qt_login_account", encodedAccount);
		}
		cachedAccount = encodedAccount;
	}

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
