/*
 * Wraps AsyncTask so that subclasses only override runRequest, which runs on the background thread
 * with the arguments passed to startTask. Its string result goes through onPostExecute and
 * deliverResult to the TaskCallback, together with the stored context. The base runRequest returns
 * null, so a task that does not override it reports a null result.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class BaseAsyncTask extends AsyncTask<String, Integer, String> {
	
	protected TaskCallback listener;
	protected Context context;
	protected Intent intent;
	
	public BaseAsyncTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}
	
	protected String runRequest(String...args) {
		return null;
	}
	
	/**
	 * A null listener leaves any earlier listener in place; as with any AsyncTask, an instance can
	 * be executed only once.
	 */
	public void startTask(TaskCallback listener, String...args) {
		if (listener != null) {
			this.listener = listener;
		}
		execute(args);
	}
	
	protected void deliverResult(String result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onResult(result, context);
		}
	}

	@Override
	protected String doInBackground(String... args) {
		return runRequest(args);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}
	
}
