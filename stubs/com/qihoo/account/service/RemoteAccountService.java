/*
 * Stand-in for the AIDL interface of the 360 account-service app (com.qihoo.appstore's AccountService).
 * That app is absent here: nothing binds to it, so AccountServiceConnector takes the SDK's own login.
 * Only the members the SDK calls.
 */
package com.qihoo.account.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteAccountService extends IInterface {

	int logout(String pkg, String qid, String appKey, String[] result) throws RemoteException;

	int getUserList(String pkg, String appKey, int max, String[] result) throws RemoteException;

	int requestAuth(String pkg, String qid, String appKey, int userType, String url, Object extra, String[] result)
			throws RemoteException;

	/** The client side of a bound service; without the app no binder ever reaches it. */
	abstract class Stub {
		public static RemoteAccountService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(RemoteAccountService.class.getName());
			return local instanceof RemoteAccountService ? (RemoteAccountService) local : null;
		}
	}
}
