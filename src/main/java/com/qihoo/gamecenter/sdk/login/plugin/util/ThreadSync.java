/*
 * A monitor-guarded flag: signal raises it, and clearSignal or release lowers it and wakes
 * waiters. awaitClear blocks while the flag is raised and returns early on interrupt after
 * restoring the thread's interrupt status.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

public class ThreadSync {

	private boolean signaled;
	private boolean terminated;

	public ThreadSync()
	{
		signaled = false;
	}

	public synchronized boolean isSignaled() {
		return signaled;
	}

	public synchronized void signal() {
		signaled = true;
	}

	public synchronized void clearSignal() {
		signaled = false;
		notifyAll();
	}

	public synchronized void awaitClear() {
		while(signaled)
		{
			try
			{
				wait();
			}
			catch(InterruptedException e1)
			{
				LoginLog.debugLogWithThrowable("ThreadSync", "", e1);
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public synchronized void release() {
		signaled = false;
		terminated = true;
		notifyAll();
	}
}
