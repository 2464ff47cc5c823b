/*
 * Runs a singleton that polls a server for system messages, keeps up to three of them pending and
 * shows them one at a time in a popup. Work is driven by Handler messages: what 1 runs a query,
 * what 2 shows the next pending message, and sendDelayed keeps at most one of each queued. A query
 * result either caches messages and schedules a popup, or schedules the next query after a random
 * interval between the configured bounds; each popup dismissal schedules the next popup 3 seconds
 * later, and an empty queue turns back into a query. A background thread broadcasts the foreground
 * state every second, and a receiver uses it to resume or pause polling. Read ids whose report
 * fails are kept in shared preferences as a comma-joined string and retried after each query.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.app.AppInfo;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask.ResultListener;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ConnectionUtils;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.matrix.MatrixHelper;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.CheckReadedTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.CheckReadedTask.CheckResult;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.QueryMessagesTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.QueryMessagesTask.QueryResult;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessagePopup;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class SystemMessageMgr {
    
    /**
     * Static, so it is opened once from whichever context first reaches getPrefs and then shared.
     */
    private static SharedPreferences sPrefs = null;

    // 单例对象
    private static SystemMessageMgr sInstance = null;

    // 上下文对象
    private Context mContext;

    /**
     * Created lazily by startTopThread and set to null by stopTopThread.
     */
    private TopWatchThread mTopWatcher;

    /**
     * Holds the items from query results in display order; popPending takes index 0, and
     * cacheMessages puts new items ahead of older ones and trims the list to three.
     */
    private List mPendingMessages = new ArrayList();

    /**
     * Set true when a query returns messages, and reset when a query ends with nothing pending
     * while polling is still started.
     */
    private boolean mHasNewMessages = false;

    /**
     * Built without a Looper argument, so it dispatches on the looper of the thread that
     * constructs the singleton, and all scheduled queries and popups run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                doQuerySystemMessage(mContext);
            } else if (2 == msg.what) {
                doPopupMessageWindow(mContext);
            }
        }
    };
    
    //MessagePopup对象
    private MessagePopup mPopupWindow = new MessagePopup();
    /**
     * Each dismissal queues the next popup 3000 ms later, so pending messages appear one after
     * another; once the list is empty, doPopupMessageWindow turns that call into a query.
     */
    private MessagePopup.DismissListener mDismissListener = new MessagePopup.DismissListener() {
        @Override
        public void onDismiss(SystemMessage msg) {
            Message m = new Message();
            m.what = 2;
            sendDelayed(m, 3000);           
        }
    };

    // 上次检查是否有消息时间    
    private long mLastQueryTime = -1;

    // 已读id缓存
    private Set mReadedIds = null; 

    // 下次检查间隔随机数
    private Random mRandom = null;
   
    // 应用前后台状态接收器
    private BroadcastReceiver mTopReceiver = null; 

    // 列表显示状态
    private boolean mListShowing = false;
   
    // 查询是否已开始  
    private boolean mQueryStarted = false;
   
    // 查询下次系统消息任务
    private QueryMessagesTask mQueryTask = null;

    /**
     * 单例获取接口
     * 
     * @param context 上下文
     * @return 实例对象
     */
    public static SystemMessageMgr getInstance(Context context) {
        // The first caller's context is kept for the singleton's lifetime; contexts passed on
        // later calls are ignored.
        if (sInstance == null) {
            sInstance = new SystemMessageMgr(context);
        }
        return sInstance;
    }

    /**
     * 发送延时消息
     * 
     * @param msg
     * @param delayMillis
     */
    private void sendDelayed(Message msg, long delayMillis) {
        // Removing queued messages with the same what first leaves at most one pending query and
        // one pending popup, and the new delay replaces any earlier one.
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    private SystemMessageMgr(Context context) {
        mContext = context;        
        // Wiring the listener here chains the popups: every dismissal leads to the next what 2
        // message.
        mPopupWindow.setDismissListener(mDismissListener);
    }

    /**
     * 查询消息是否已读
     * 
     * @param context 上下文
     * @param ids 消息id
     */
    private void checkMessageReaded(Context context, final String ids) {
        // ids is one comma-joined batch from reportReaded; result code 0 drops those ids from the
        // local cache, and any other outcome, including a null result, adds them so a later query
        // reports them again.
        CheckReadedTask task = new CheckReadedTask(context, new ResultListener<CheckResult>() {
            @Override
            public void onResult(int from, String url, CheckResult result) {
                boolean done = false;
                if (result != null && result.getResultCode() == 0) {
                    done = true;
                }
                if (!done) {
                    // 查询失败在本地做缓存                                                         
                    cacheReadedMsgId(ids);
                } else {
                    // 查询成功需要删除缓存中相应的消息id
                    removeReadedMsgId(ids);
                }
            }
        });
        task.execute(AppInfo.getAppKey(), ids);
    }

    /**
     * 存储键值对
     * 
     * @param key 键
     * @param value 值
     */
    private void putPref(String key, String value) {
        SharedPreferences prefs = getPrefs(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * 缓存未读消息
     * 
     * @param msgs 消息列表
     */
    @SuppressWarnings("rawtypes")
    private void cacheMessages(List msgs) {

        // At most three messages are kept pending.
        int maxCount = 3; 

        // New messages come first, then older pending ones; for example new [A,B] with pending
        // [C,D,E] gives [A,B,C], so D and E are dropped.
        List tmpList = new ArrayList();
        tmpList.addAll(msgs);
        tmpList.addAll(mPendingMessages);

        mPendingMessages.clear();

        int i = 0;
        // No id check is made here, so the same message can take more than one slot.
        for (Object obj : tmpList) {
            mPendingMessages.add(obj);            
            i++;
            if (i >= maxCount) {
                break;
            }
        }
    }

    /**
     * 查询系统消息并处理结果
     * 
     * @param context 上下文
     */
    private void doQuerySystemMessage(final Context context) {
        // When offline or while a request is in flight, nothing is sent; the query is rescheduled
        // after a fresh random interval, so polling keeps going until the network is back.
        if (!ConnectionUtils.isNetworkConnected(context) || mQueryTask != null) {
            SupportLog.logDebug("SystemMessageMgr", 
                    "doQuerySystemMessage net work not available or already send a query");
            Message m = new Message();            
            m.what = 1;
            long interval = nextQueryInterval();
            SupportLog.logDebug("SystemMessageMgr",
                    "new query sysmsg interval = ", interval);
            sendDelayed(m, interval);
            return;
        }
        // mQueryTask marks a request in flight and is cleared only at the end of this callback, so
        // the guard above lets one request run at a time.
        mQueryTask = new QueryMessagesTask(context, new ResultListener<QueryResult>() {
            @Override
            public void onResult(int from, String url, QueryResult result) {
                SupportLog.logDebug("SystemMessageMgr", "query recent msg resutl entry!");
                // Recorded even when result is null, so a failed query still counts as the last
                // query in the interval math of startQuerySysMsg and doPopupMessageWindow.
                mLastQueryTime = System.currentTimeMillis();                
                if (result != null) {
                    List msgs = result.getMessages();
                    if (msgs != null && msgs.size() > 0) {
                        mHasNewMessages = true;
                        cacheMessages(msgs);                        
                        // If polling was stopped while the request ran, the messages are cached
                        // but not shown; the foreground broadcast handler pops them later.
                        if (mQueryStarted) {
                            Message m = new Message();
                            m.what = 2;
                            sendDelayed(m, 0);
                        }
                        Intent i = new Intent("action_receive_new_system_message");
                        // Sent whether or not polling is still started.
                        context.sendBroadcast(i);
                    }
                    if (result.hasServiceMessage()) {
                        Intent i = new Intent("action_receive_new_service_message");
                        context.sendBroadcast(i);
                    }
                }               
                // Schedule the next query when no message is pending and the query was not stopped meanwhile
                if (mQueryStarted && mPendingMessages.isEmpty()) {
                    mHasNewMessages = false;
                    Message m = new Message();
                    m.what = 1;
                    long interval = nextQueryInterval();                   
                    SupportLog.logDebug("SystemMessageMgr",
                            "new query sysmsg interval = ", interval);
                    sendDelayed(m, interval);
                }
                
                //load local cache readed message ids and report undone ones.               
                SupportLog.logDebug("SystemMessageMgr", "check readed msg id cache!");            
                // Each query also retries reports of read ids that failed earlier; reportReaded
                // splits them into batches.
                Set ids = loadReadedMsgIds();
                if (ids != null && !ids.isEmpty()) {
                    reportReaded(ids);                    
                }
                mQueryTask = null;
            }
        });
        String[] args = {
            AppInfo.getAppKey()            
        };
        mQueryTask.execute(args);
    }

    /**
     * 缓存已读消息id
     * @param ids 消息id
     */
    private void cacheReadedMsgId(String ids) {
        SupportLog.logDebug("SystemMessageMgr", "cacheReadedMsgId Entry! ids = ", ids);
        if (!TextUtils.isEmpty(ids)) {
            // An empty piece, as in "a,,b", is skipped, ids already cached are not added again,
            // and the preference is rewritten only when something was added.
            String[] idArr = ids.split(",");
            if (idArr != null && idArr.length > 0) {
                Set oldIds = loadReadedMsgIds();
                boolean changed = false;

                for (String id : idArr) {
                    if (!TextUtils.isEmpty(id) && !oldIds.contains(id)) {
                        oldIds.add(id);
                        changed = true;
                    }
                }
                if (changed) {                        
                    persistReadedIds(oldIds);
                }
            }
        }                 
    }

    /**
     * Writes the ids comma-joined with a trailing comma, so {a,b} becomes "a,b," in set iteration
     * order, and loadReadedMsgIds skips the empty last piece. It also replaces the in-memory set,
     * so later loads return this one.
     */
    private void persistReadedIds(Set ids) {
        if (ids == null) {
            ids = new HashSet();
        }
        StringBuilder sb = new StringBuilder();
        for (Object obj : ids) {
            String id = (String) obj;
            sb.append(id).append(",");
        }
        mReadedIds = ids;
        // The key includes the app key, so each app key has its own list of read ids.
        putPref("readed_message_id_" + AppInfo.getAppKey(), sb.toString());
    }

    /**
     * 底层查询停止
     * @param clear 清除标志
     */
    private void doStopQuery(boolean clear) {
        SupportLog.logDebug("SystemMessageMgr", "doStopQuery Entry! clear = ", clear);
        // Cancelling both what 1 and what 2 stops any scheduled query or popup, but a request
        // already in flight still finishes and its callback runs; that callback reschedules only
        // if mQueryStarted is true again.
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        // With clear false, pending messages survive so they can be shown when the app returns to
        // the foreground.
        if (clear) {
            clearPending();            
        }
        mQueryStarted = false;
    }

    /**
     * 弹出MessagePopup窗口
     * 
     * @param context 上下文
     */
    private void doPopupMessageWindow(Context context) {
        SupportLog.logDebug("SystemMessageMgr", "doPopupMessageWindow Entry!");
        // Shows the head of the list; the dismiss listener then schedules the next call, so this
        // runs once per message.
        SystemMessage msg = popPending();
        if (msg != null) {       
            mPopupWindow.show(context, msg);
        } else {
            Message m = new Message();
            m.what = 1;
            m.obj = context;
            long now = System.currentTimeMillis();
            // Time since the last finished query; for example 60000 ms elapsed with a 90000 ms
            // interval waits 30000 ms, while 120000 ms elapsed queries at once. If no query has
            // finished yet, mLastQueryTime is -1, the difference exceeds any interval and the
            // query runs at once.
            long lastQuery = now - mLastQueryTime;
            long interval = nextQueryInterval();
            SupportLog.logDebug("SystemMessageMgr", 
                    "pop msg wnd cost = ", lastQuery, " config interval = ",
                    interval);
            if (lastQuery >= interval) {                                
                sendDelayed(m, 0);  
            } else {
                long last = interval - lastQuery;
                SupportLog.logDebug("SystemMessageMgr",
                        "next query sysmsg interval = ", last);
                sendDelayed(m, last);
            }
            
        }
    }

    /**
     * 移除本地已读消息id
     * 
     * @param ids 已读消息id
     */
    private void removeReadedMsgId(String ids) {
        SupportLog.logDebug("SystemMessageMgr", "removeReadedMsgId entry! ids = ",ids);
        if (!TextUtils.isEmpty(ids)) {
            // Only ids already in the cache are removed, and the preference is rewritten only if
            // something changed, so a successful report of an id that was never cached leaves the
            // file alone.
            String[] idArr = ids.split(",");            
            if (idArr != null && idArr.length > 0) {
                Set oldIds = loadReadedMsgIds();
                boolean changed = false;

                for (String id : idArr) {
                    if (oldIds.contains(id)) {
                        oldIds.remove(id);
                        changed = true;
                    }
                }
                if (changed) {                    
                    persistReadedIds(oldIds);
                }
            }
        }
    }

    private SharedPreferences getPrefs(Context context) {
        // Opened once in private mode and reused on every later call.
        if (sPrefs == null) {  
            String SHARED_PREF_FILE = "qihoo_sdk_sysmsg_pre";
            sPrefs = context.getSharedPreferences(SHARED_PREF_FILE,
                    Context.MODE_PRIVATE);
        }
        return sPrefs;
    }

    private String getPref(String key) {
        // A missing key yields an empty string, which loadReadedMsgIds treats as no cached ids.
        return getPrefs(mContext).getString(key, "");
    }

    private void clearPending() {
        mPendingMessages.clear();
    }

    private SystemMessage popPending() {
        SystemMessage msg = null;
        // Removes and returns the first pending item cast to SystemMessage, or returns null when
        // the list is empty.
        if (!mPendingMessages.isEmpty()) {
            msg = (SystemMessage) mPendingMessages.get(0);
            mPendingMessages.remove(0);            
        }
        return msg;
    }

    /**
     * 载入本地缓存已读消息id
     * 
     * @return 已读id列表
     */
    private Set loadReadedMsgIds() {
        SupportLog.logDebug("SystemMessageMgr", "loadCachedReadedMsgId Entry!");
        // After the first load the cached set itself is returned, not a copy, so callers that add
        // or remove ids change the cache directly and persistReadedIds saves it.
        if (mReadedIds != null) {
            return mReadedIds;
        }

        Set ids = new HashSet();        
        String idsString = getPref("readed_message_id_" + AppInfo.getAppKey());
        SupportLog.logDebug("SystemMessageMgr",
                "loadCachedReadedMsgId load from file ids = ", idsString);
        if (!TextUtils.isEmpty(idsString)) {
            String[] idArr = idsString.split(",");
            if (idArr != null && idArr.length > 0) {
                for (String id : idArr) {
                    if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                    }
                }
            }
        }
        mReadedIds = ids;
        return mReadedIds;        
    }

    private long nextQueryInterval() {
        long max = SupportConfig.getMessageMaxInterval(mContext);        
        long min =  SupportConfig.getMessageMinInterval(mContext);
        initRandom();
        // span is at least 1, so the modulo never divides by zero when min equals max; for example
        // min 60000 and max 180000 give span 120000, and a random value of 250000 yields 60000 +
        // 10000 = 70000.
        long span = Math.max(1, Math.abs(max - min));
        long random = Math.abs(mRandom.nextLong()) % span;
        // Using the smaller bound as the base keeps the result between the two bounds even if the
        // configured min and max are swapped.
        return Math.min(max, min) + random;
    }

    private void initRandom() {
        if (mRandom == null) {
            // The seed adds the current time, this object's identity hash and up to the last six
            // IMEI characters read as a number, so two devices started at the same moment are
            // unlikely to get the same sequence.
            int imeiHashCode = 0;
            try {
                String imei = DeviceInfoUtil.getImei(mContext);
                
                final int MAX_IMEI_LEN = 6;
                // Six digits always fit in an int; a shorter IMEI is used whole, and a null or
                // non-numeric one throws and leaves the value at 0.
                int len = Math.min(imei.length(), MAX_IMEI_LEN);
                imei = imei.substring(imei.length() - len, imei.length());
                imeiHashCode = Integer.parseInt(imei);
            } catch (Exception e) {
               imeiHashCode = 0; 
            }

            mRandom = new Random(System.currentTimeMillis()
                    + System.identityHashCode(this) + imeiHashCode);
        }
    }    

    /**
     * 顶置线程启动
     */
    @SuppressWarnings("deprecation")
    private void startTopThread() {
        // stopTopThread sets the field to null, so a start after a stop creates a new thread
        // rather than reusing the old one.
        if (mTopWatcher == null) {
            mTopWatcher = new TopWatchThread();
        }
        if (!mTopWatcher.isAlive()) {
            mTopWatcher.start();
        }
    }

    /**
     * 顶置线程停止
     */
    private void stopTopThread() {
        if (mTopWatcher != null) {
            try {
                // This only sets the flag; the thread exits after its current sleep, up to about
                // one second later.
                mTopWatcher.requestStop();
                mTopWatcher = null;
            } catch (Exception e) {
                SupportLog.logError("SystemMessageMgr", e.toString());
            }
        }
    }

    /**
     * 顶置线程类
     * 
     *
     */
    private class TopWatchThread extends Thread {
        /**
         * volatile so the watcher thread sees a stop requested from another thread.
         */
        private volatile boolean mStopped = false;

        public void requestStop() {
            mStopped = true;
        }

        @Override
        public void run() {
            // Broadcasts the foreground state every second whether or not it changed; the receiver
            // from registerTopReceiver reacts to each broadcast.
            while (!mStopped && mContext != null) {
                if (isAppOnTop()) {
                    Intent i = new Intent("action_app_on_top");
                    mContext.sendBroadcast(i);
                } else {
                    Intent i = new Intent("action_app_on_background");
                    mContext.sendBroadcast(i);
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    SupportLog.logError("SystemMessageMgr", e.toString());
                }
            }
        }
    }

    /**
     * 开始主动查询系统消息
     */
    public void startQuerySysMsg() {
        SupportLog.logDebug("SystemMessageMgr", "startQuerySysMsg Entry!");

        {
            // The receiver and watcher are set up on every call, even when a check below returns
            // early; each of them skips work that is already done.
            registerTopReceiver();          
            startTopThread();
        }

        if (mListShowing) {
            SupportLog.logDebug("SystemMessageMgr", 
                    "startQuerySysMsg list showing return!");
            return;
        }

        if (mQueryStarted) {
            SupportLog.logDebug("SystemMessageMgr", 
                    "startQuerySysMsg already started return!");
            return;
        }

        // When the config disables messages, polling does not start, but the watcher and receiver
        // set up above keep running.
        if (!SupportConfig.shouldShowMessage(mContext)) {
            return;
        }
     
        // The first start, before any query has finished, runs at once; later starts wait out the
        // rest of a fresh random interval, for example a last query 20000 ms ago with an interval
        // of 90000 ms waits 70000 ms.
        long startup = 0;
        if (mLastQueryTime != -1) {
            long now = System.currentTimeMillis();
            long lastQuery = now - mLastQueryTime;
            long interval = nextQueryInterval();
            if (lastQuery < interval) {
                startup = interval - lastQuery;
            }
        }
        
        // Cancels any queued query or popup but keeps pending messages, so this start does not add
        // to work already scheduled.
        doStopQuery(false);
        Message msg = new Message();
        msg.what = 1;
        sendDelayed(msg, startup);        
        mQueryStarted = true;      
    }


    /**
     * 上报已读消息
     * 
     * @param ids 消息id
     */
    public void reportReaded(Set ids) {
        if (mContext == null
                || ids == null
                || ids.isEmpty()) {
            return;
        }
        StringBuilder idsToReport = new StringBuilder();
        int count = 0;
        // Ids are sent in batches of up to 15, each comma-joined with a trailing comma; for
        // example 32 ids make requests of 15, 15 and 2.
        final int maxCountPerRequest = 15;

        for (Object obj : ids) {
            String id = (String)obj;
            if (!TextUtils.isEmpty(id)) {
                idsToReport.append(id).append(",");
                count++;
                if (count >= maxCountPerRequest) {
                    String ss = idsToReport.toString();
                    idsToReport.delete(0, idsToReport.length());
                    count = 0;
                    checkMessageReaded(mContext, ss);
                }
            }
        }
        if (idsToReport.length() > 0) {
            checkMessageReaded(mContext, idsToReport.toString());
        }
    }

    /**
     * 设置列表显示状态
     * 
     * @param showing
     */
    public void setListShowing(boolean showing) {
        // The flag is set before the calls because startQuerySysMsg returns early while
        // mListShowing is true; showing the list stops polling and drops pending messages.
        mListShowing = showing;        
        if (showing) {
            stopQuerySysMsg();
        } else {
            startQuerySysMsg();
        }
    }

    /**
     * 判断消息是否已读
     * 
     * @param msgId 消息id
     */
    public boolean isReaded(String msgId) {
        // Only the local cache is checked, and it holds read ids whose report has not yet
        // succeeded, so an id removed after a successful report returns false.
        Set oldIds = loadReadedMsgIds();
        return oldIds.contains(msgId);
    }

    /**
     * 中断查询消息
     */
    public void stopQuerySysMsg() {
        // Unlike the background path in the receiver, this also drops pending messages.
        doStopQuery(true);
    }   

    /**
     * 注册应用前后台状态接收器
     */
    public void registerTopReceiver() {
        SupportLog.logDebug("SystemMessageMgr", "regiterTaskOnTopReceiver entry!");
        
        // Registered only once; unregisterTopReceiver resets the field, so a later call registers
        // a new receiver.
        if (mTopReceiver == null) {
            mTopReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if ("action_app_on_top".equals(action)) {
                        // In the foreground with polling idle, pending messages are shown first
                        // and polling starts only when none are left; while polling runs, these
                        // once-per-second broadcasts change nothing.
                        if (!mQueryStarted && !mListShowing) {
                            if (!mPendingMessages.isEmpty()) {
                                Message msg = new Message();
                                msg.what = 2;
                                sendDelayed(msg, 0);
                            } else {
                                startQuerySysMsg();
                            }
                        }
                    } else if ("action_app_on_background"
                            .equals(action)) {
                        // Going to the background pauses timers and hides the popup but keeps
                        // pending messages for the next foreground broadcast.
                        doStopQuery(false);                        
                        mPopupWindow.dismiss();
                    } else if ("action_matrix_destroyed".equals(action)) {
                        SupportLog.logDebug("SystemMessageMgr",
                                "=== Matix destory ===");
                        // A matrix-destroyed broadcast shuts the cycle down: the helper is
                        // disabled, the watcher stops, and timers and pending messages are
                        // cleared, while this receiver stays registered.
                        MatrixHelper.getInstance(mContext).setEnabled(false);
                        stopTopThread();
                        doStopQuery(true);
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("action_app_on_top");
            iFilter.addAction("action_app_on_background");
            iFilter.addAction("action_matrix_destroyed");
            mContext.registerReceiver(mTopReceiver, iFilter);
        }
    }

    /**
     * 撤销应用前后台状态接收器
     */
    public void unregisterTopReceiver() {
        if (mTopReceiver != null) {
            mContext.unregisterReceiver(mTopReceiver);
            mTopReceiver = null;
        }        
    } 

    /**
     * 判断app是否顶置
     *  
     * @return true置顶，false在后台
     */
    private boolean isAppOnTop() {
        boolean onTop = false;
        if (mContext != null) {	        
	        ActivityManager am = (ActivityManager) mContext
	                .getSystemService(Context.ACTIVITY_SERVICE);
	        // Asks only for the top task; if the list is null or empty, the app counts as in the
	        // background.
	        List runningActivities = am.getRunningTasks(1);
	        if (runningActivities == null || runningActivities.isEmpty()) {
	            return false;
	        }
	        ActivityManager.RunningTaskInfo ar = (ActivityManager.RunningTaskInfo) runningActivities
	                .get(0);
	        ComponentName cn = ar.topActivity;
	        String topPkgName = cn.getPackageName();
	        String topActivity = cn.getClassName();
	        String pkgName = mContext.getPackageName();
	        
	        // The app counts as in front only when its own package owns the top activity and that
	        // activity is neither the named container activity nor a class containing the listed
	        // prefix; while one of those is on top, the app is treated as in the background.
	        if (pkgName.equals(topPkgName)) {
	            if (!"com.qihoo.gamecenter.sdk.activity.ContainerActivity"
	                    .equals(topActivity)
	                    && !topActivity.contains("com.zentero.qcoinpay.")) {
	                onTop = true;
	            }
	        }
        }
        return onTop;
    }
}
