package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsStore;

import org.json.JSONObject;

/**
 * Fetches the minimum app store service version at most once per period and keeps it, with the
 * time of the fetch, in preferences.
 */
public class AppStoreUpdater
{
	private static AppStoreUpdater instance;
	private Context context;
	private volatile boolean updating;

	private AppStoreUpdater(Context context)
	{
		this.context = context;
		updating = false;
	}

	public static AppStoreUpdater getInstance(Context context)
	{
		if(instance == null)
			instance = new AppStoreUpdater(context);
		
		return instance;
	}

	private boolean isUpdateDue()
	{
		long lastUpdate;
		long currentTime = System.currentTimeMillis();
		// A missing or unparseable timestamp counts as 0, so the first check, or one after a
		// corrupt value, is always due.
		String timestamp = PrefsStore.getStringOrEmpty(context, "appstore_service_min_ver_ts");
		if(timestamp.equals(""))
			lastUpdate = 0;
		else
		{
			try
			{
				lastUpdate = Long.parseLong(timestamp);
			}
			catch(Exception e)
			{
				lastUpdate = 0;
			}
		}
		
		// 60 * 24 * 3600 = 5,184,000 seconds.
		return (currentTime - lastUpdate) / 1000 >= 60 * 24 * 3600;
		// returns true when at least 60 days have passed since the last check
	}

	public void checkUpdate () {
		// fetch the minimum app store service version if not updated for a period of time
		
		// skip while an update is running or without a context
		if (updating || context == null) return;
		
		// only check on wifi or when no network is available
		final ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cmgr.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (info.getType() != ConnectivityManager.TYPE_WIFI) return; // not wifi 
		}
		
		// time is due
		if (!isUpdateDue()) return;
		
		// Set before the thread starts so repeated calls return early while a fetch runs. It is
		// cleared at the end of run whether or not the fetch worked.
		updating = true;
		new Thread(new Runnable() {
			public void run() {
				long ver = 0;
				String url = "http://cdn.gamecenter.example/html/gamecenter/zssdkver.json";
				long ts = System.currentTimeMillis();
				// Appends the current milliseconds so each request URL differs.
				url += "?time=" + Long.toString(ts);
				String content = HttpServerAgentWrap.fetchContent(context, url);
				if (content != null) {
					try {
						JSONObject jsonContent = new JSONObject(content);
						// expected key name: minver
						ver = jsonContent.getInt ("minver");
						// save version info
						PrefsStore.saveInt(context, "appstore_service_min_ver", (int)ver);
						// save timestamp, which could trigger next automatic update
						ts = System.currentTimeMillis();
						// The timestamp is written only after the version parsed and saved. A null
						// or malformed response leaves the check due, so the next call retries.
						PrefsStore.saveString(
								context,
								"appstore_service_min_ver_ts",
								Long.toString(ts));
					} catch (Exception ex) {
						LoginLog.debugLogWithThrowable(
								"AppStoreMinVerUpdater", 
								"run error!", ex);
					}
				}
				updating = false;
			}
		}).start();
	}
}
