/*
 * Stand-in for the 360 game-union app (com.qihoo.gameunion): its service that the SDK's float menu binds to
 * (IQRemoteService, action = the interface's name), told which user is logged in to which game. Only the
 * members the SDK calls (and isPrimary, which the interface requires); each login is logged.
 */
package com.qihoo.gameunion;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService;

public class GameUnionService extends Service {

	private static final String TAG = "GameUnion";

	/** the game whose login came last */
	private String lastGame;

	private final IQRemoteService.Stub binder = new IQRemoteService.Stub() {

		/** @return whether the game is the one whose login came last */
		public synchronized boolean isPrimary(String packageName) {
			return packageName != null && packageName.equals(lastGame);
		}

		public synchronized void updateLoginedState(String packageName, String qid, String accessToken) {
			lastGame = packageName;
			Log.i(TAG, "updateLoginedState " + packageName + " qid=" + qid + " token=" + (accessToken == null || accessToken.isEmpty() ? "" : "***"));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
