/*
 * Keeps one lazily created shared instance and exposes the content URI of the preferred APN row in
 * the telephony provider.
 */
package com.qihoo.gamecenter.sdk.suspend.apn;

import android.annotation.SuppressLint;
import android.net.Uri;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("DefaultLocale")
public class ApnProvider implements CarrierSource {

    private static ApnProvider instance;
    private static Lock lock = new ReentrantLock();
    public static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    public static ApnProvider getInstance() {
        if (instance == null) {
            try {
                lock.lock();
                // Checked again after taking the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null)
                    instance = new ApnProvider();
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }
}
