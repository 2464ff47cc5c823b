/*
 * Detects Home and recent-apps presses by listening for the system's close-system-dialogs
 * broadcast and reading its reason extra, then forwards them to a HomeKeyListener. register and
 * unregister bracket the receiver's lifetime. A flag guards both, so repeated calls do not
 * register twice or unregister a receiver that is not registered.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.homekey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键与最近任务键
 * 
 *
 */
public class HomeKeyWatcher {

    private boolean receiverRegistered = false;
    private Context context;

    private IntentFilter filter;

    private SystemDialogReceiver receiver;
    
    private HomeKeyListener listener;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void register() {
        // Repeated calls are ignored while registered; each fresh registration creates a new
        // receiver and filter.
        if (!receiverRegistered) {
            filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            receiver = new SystemDialogReceiver();
            context.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * May be set before or after register, since the receiver reads the field at delivery time;
     * while it is null, events are dropped.
     */
    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        if (receiver != null) {
            try {
                if (receiverRegistered) {
                    context.unregisterReceiver(receiver);
                }
                // The flag is cleared only if unregistering did not throw.
                receiverRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class SystemDialogReceiver extends BroadcastReceiver {

        final String reasonKey = "reason";

        final String homeKeyValue = "homekey";

        final String recentAppsValue = "recentapps";

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // Broadcasts without a reason, or with any other reason, are ignored.
                if (reason != null && listener != null) {
                    if (reason.equals(homeKeyValue)) {
                        listener.onHomeKey();
                    } else if (reason.equals(recentAppsValue)) {
                        listener.onRecentApps();
                    }
                }
            }
        }
    }

    public interface HomeKeyListener {
        public void onHomeKey();

        public void onRecentApps();

    }

}
