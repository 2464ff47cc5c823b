/*
 * Keeps a capped list of up to ten remembered login accounts, ordered oldest first and newest
 * last. Accounts loaded from preferences (localRecords) are merged with the usernames given at
 * construction, which get the password marker "auto", into mergedRecords, and every public lookup
 * reads that merged list. saveUser and deleteUser edit localRecords, autoNames and mergedRecords
 * together and write localRecords back to preferences, so the stored copy and the in-memory lists
 * stay in step. The constructor runs reload before any lookup, since the lists start empty.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsStore;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 账号管理器
 */
public class UserManager {

    private static final String TAG_USER_LIST = "USER_LIST";
    /**
     * Cap shared by the lists: loading, merging and saving each drop the oldest entries beyond
     * ten.
     */
    private static final int USER_MAX_NUM = 10;
    /**
     * Password marker given to usernames that come only from the constructor list and have no
     * stored password.
     */
    private static final String PASSWORD_AUTO = "auto";

    private Context context;
    private LinkedList initialUsers = new LinkedList();                 // 构造时传入的账号
    private LinkedList autoNames = new LinkedList();                    // 自动填充的账号+保存过的账号
    private LinkedList localRecords = new LinkedList();                 // 本地账号列表(最近在后)
    private LinkedList mergedRecords = new LinkedList();                // 自动填充账号+本地账号(最近在后)

    /**
     * 账号记录
     */
    public static class AccountRecord {
        private String username;
        private String password;

        public AccountRecord(String username, String password) {
            this.username = username;
            this.password = password;
        }

        /**
         * True unless the password is null, empty or the marker "none"; the "auto" marker still
         * counts as valid.
         */
        public boolean hasValidPassword() {
            return !TextUtils.isEmpty(this.password) && !this.password.equals("none");
        }

        /**
         * Stricter than hasValidPassword: it also rejects "auto" and requires exactly 32
         * characters.
         */
        public boolean isHashPassword() {
            return !TextUtils.isEmpty(this.password) && !this.password.equals("none")
                    && !this.password.equals("auto") && 32 == this.password.length();
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * Copies the caller's list so later changes to it do not affect isInitialUser, then builds all
     * record lists from preferences and that list.
     */
    public UserManager(Context context, LinkedList initialUsers) {
        this.context = context;
        if (initialUsers != null) {
            this.initialUsers.addAll(initialUsers);
        }
        reload(initialUsers);
    }

    /**
     * Logs the list size, the usernames joined by "|" and one "***" per record, so passwords never
     * reach the log; does nothing when logging is off.
     */
    private static void logUserList(String title, LinkedList list) {
        if (!LoginLog.isLogEnabled())
            return;
        String names = "";
        String passwords = "";
        if (list != null) {
            LoginLog.logWithArgs(TAG_USER_LIST, new Object[]{title + " list size=" + list.size()});
            if (list.size() > 0) {
                for (AccountRecord accountRecord : (LinkedList<AccountRecord>) list) {
                    // AccountRecord does not override equals, so the match is by identity and only
                    // the first element gets the leading space.
                    String separator = list.getFirst().equals(accountRecord) ? " " : "|";
                    // 记录用户名
                    names += separator + accountRecord.getUsername();
                    // 密码不写入日志
                    passwords += separator + "***";
                }
                LoginLog.logWithArgs(TAG_USER_LIST, new Object[]{title + names});
                LoginLog.logWithArgs(TAG_USER_LIST, new Object[]{title + passwords});
            }
        } else {
            LoginLog.logWithArgs(TAG_USER_LIST, new Object[]{title + " list==null"});
        }
    }

    /**
     * Local records take priority: when any exist, constructor names not already stored fill the
     * remaining slots ahead of them; otherwise the last ten constructor names alone make up the
     * merged list.
     */
    private void reload(LinkedList initialUsers) {
        // 读取本地账号
        loadLocal();
        autoNames.clear();
        mergedRecords.clear();
        // 以本地记录为main
        if (localRecords.size() > 0) {
            int localRecordsNum = localRecords.size();
            // Example: 7 local records leave 3 slots; with 5 new constructor names, begin = 5 - 3
            // = 2, so indexes 2 to 4 are kept and the first two are dropped.
            int maxAutoNum = USER_MAX_NUM - localRecordsNum;
            if (initialUsers != null && initialUsers.size() > 0 && maxAutoNum > 0) {
                // 计算实际自动添加的量(排除重复)
                LinkedList initialUsersWithoutDuplicate = new LinkedList();
                if (localRecordsNum > 0) {
                    // 排除本地记录中已存在的
                    for (Object anInitialUsers : initialUsers) {
                        String name = (String) anInitialUsers;
                        if (!containsName(localRecords, name)) {
                            initialUsersWithoutDuplicate.add(name);
                        }
                    }
                }
                // 自动添加没有重复的起始用户
                int initialUserNum = initialUsersWithoutDuplicate.size();
                if (initialUserNum > 0) {
                    int begin = initialUserNum > maxAutoNum ? (initialUserNum - maxAutoNum) : 0;
                    for (int index = begin; index < initialUserNum; index++) {
                        String name = (String) initialUsersWithoutDuplicate.get(index);
                        autoNames.add(name);
                        // Auto entries go in first so the local records added below stay at the
                        // end as the most recent.
                        addRecord(mergedRecords, name, PASSWORD_AUTO);
                    }
                }
            }
            // 把本地记录加入到合并的记录
            if (localRecordsNum > 0 && localRecordsNum <= USER_MAX_NUM) {
                mergedRecords.addAll(localRecords);
            }
        } else if (initialUsers != null) {
            // 以起始用户为main
            int initialUsersNum = initialUsers.size();
            if (initialUsersNum > 0) {
                // Example: 13 names give begin = 3, keeping the last ten; fewer than ten names
                // make begin negative, which is clamped to 0.
                int begin = (initialUsers.size() - USER_MAX_NUM);
                if (begin < 0) {
                    begin = 0;
                }
                for (int index = begin; index < initialUsersNum; index++) {
                    String name = (String) initialUsers.get(index);
                    autoNames.add(name);
                    addRecord(mergedRecords, name, PASSWORD_AUTO);
                }
            }
        }
        // 打印日志
        logUserList("本地列表(最近在后)", localRecords);
        logUserList("组合列表(最近在后)", mergedRecords);
    }

    /**
     * 按用户名删除记录
     * @param list 指定列表
     * @param name 移除用户名
     * @return true:有移除,false:无移除
     */
    private static boolean removeByName(LinkedList list, String name) {
        // Scans from the newest end and removes only the newest match; older duplicates stay.
        for (int i = list.size() - 1; i >= 0; i--) {
            AccountRecord r = (AccountRecord) list.get(i);
            if (r.getUsername().equals(name)) {
                return list.remove(r);
            }
        }
        return false;
    }

    /**
     * 添加记录
     * @return true:成功加入记录,false:否则
     */
    private static boolean addRecord(LinkedList list, String username, String password) {
        return list.add(new AccountRecord(username, password));
    }

    /**
     * 是否包含用户名
     * @return true: 包含，false: 否则
     */
    private static boolean containsName(LinkedList list, String name) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (((AccountRecord) list.get(i)).getUsername().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查找记录用户密码
     * @return 用户名对应的密码
     */
    private static String findPassword(LinkedList list, String name) {
        // Scans from the newest end, so the newest match wins when a name appears more than once.
        for (int i = list.size() - 1; i >= 0; i--) {
            AccountRecord r = (AccountRecord) list.get(i);
            if (r.getUsername().equals(name)) {
                return r.getPassword();
            }
        }
        return null;
    }

    /**
     * 从SDK保存的用户信息中获取用户列表和密码列表
     */
    private void loadLocal() {
        // Usernames and passwords are stored as two parallel "|"-joined strings; position i in one
        // pairs with position i in the other.
        localRecords.clear();
        String usernamesJoined = PrefsStore.getMemoryUsername(context);
        String passwordJoined = PrefsStore.getMemoryPassword(context);
        if (!TextUtils.isEmpty(usernamesJoined)) {
            LoginLog.logWithArgs(TAG_USER_LIST, new Object[]{"读取本地用户(最近在后):" + usernamesJoined});
            String[] names = usernamesJoined.split("\\|");
            // The -1 limit keeps trailing empty passwords so positions still line up with names;
            // pairing stops at the shorter array, and only the last ten pairs are kept.
            String[] pwds = passwordJoined.split("\\|", -1);
            int total = Math.min(names.length, pwds.length);
            int begin = total > USER_MAX_NUM ? (total - USER_MAX_NUM) : 0;
            for (int i = begin; i < total; i++) {
                addRecord(localRecords, names[i], pwds[i]);
            }
        }
    }

    /**
     * Writes localRecords back, oldest first, as the same two "|"-joined strings that loadLocal
     * parses.
     */
    private void saveLocal() {
        StringBuilder usernames = new StringBuilder();
        StringBuilder passwords = new StringBuilder();
        for (AccountRecord r : (LinkedList<AccountRecord>) localRecords) {
            // The separator is chosen from the username builder so both strings get the same
            // separators, even when a password is empty.
            String separator = usernames.length() == 0 ? "" : "|";
            usernames.append(separator + r.getUsername());
            passwords.append(separator + r.getPassword());
        }
        LoginLog.logWithArgs(TAG_USER_LIST, new Object[]{"保存本地用户(最近在后):" + usernames.toString()});
        PrefsStore.setMemoryUsername(context, usernames.toString());
        PrefsStore.setMemoryPassword(context, passwords.toString());
    }

    /**
     * 获取最新保存的一条合并账号记录
     * @return 账号记录
     */
    public AccountRecord getLatestRecord() {
        int totalNum = mergedRecords.size();
        // The newest record is the last element; returns null when nothing is remembered.
        return totalNum > 0 ? (AccountRecord) mergedRecords.getLast() : null;
    }

    /**
     * 返回用户对应的密码
     * @return 密码:null,没找到
     */
    public String getPassword(String username) {
        // Looks in the merged list, so a name that came only from the constructor returns "auto".
        return findPassword(mergedRecords, username);
    }

    /**
     * 保存用户账号信息
     * @param username 用户名
     * @param password 密码
     */
    public void saveUser(String username, String password) {
        // step a: 本地用户
        removeByName(localRecords, username);
        // Removing first and then appending moves an existing account to the newest end instead of
        // duplicating it.
        addRecord(localRecords, username, password);
        int overflow = localRecords.size() - USER_MAX_NUM;
        if (overflow > 0) {
            // Removes indexes overflow-1 down to 0, which are the oldest entries; going downward
            // keeps the lower indexes from shifting. Example: 11 records give overflow 1, so only
            // index 0 goes.
            for (int i = overflow - 1; i >= 0; i--) {
                localRecords.remove(i);
            }
        }
        // step b: 自动用户
        for (Object autoName : autoNames) {
            // Breaking right after the removal stops the iteration over a list that was just
            // changed.
            if (((String) autoName).equals(username)) {
                autoNames.remove(autoName);
                break;
            }
        }
        // The saved name is appended last, so it ends up as the newest entry in autoNames as well.
        autoNames.add(username);
        // step c: 合并后用户
        removeByName(mergedRecords, username);
        addRecord(mergedRecords, username, password);
        overflow = mergedRecords.size() - USER_MAX_NUM;
        if (overflow > 0) {
            for (int i = overflow - 1; i >= 0; i--) {
                mergedRecords.remove(i);
            }
        }
        // Only localRecords is persisted; autoNames and mergedRecords are rebuilt by reload the
        // next time a manager is constructed.
        saveLocal();
        // 打印日志
        logUserList("本地列表(最近在后)", localRecords);
        logUserList("合并列表(最近在后)", mergedRecords);
    }

    /**
     * 删除本地账号记录
     * @param isFromAutoLogin 是否同时从自动填充账号中移除
     * @param userName 待删除记录
     */
    public void deleteUser(boolean isFromAutoLogin, String userName) {
        // step .a : 是否是删除自动填充账号
        if (isFromAutoLogin) {
            // autoNames holds Strings, so this removes the first entry equal to userName.
            autoNames.remove(userName);
        }
        removeByName(mergedRecords, userName);
        // Preferences are rewritten only when a stored local record was actually removed.
        if (removeByName(localRecords, userName)) {
            saveLocal();
            LoginLog.logWithArgs("Plug.UserManager", new Object[]{"delete username = " + userName});
        }
        logUserList("本地列表(最近在后)", localRecords);
        logUserList("合并列表(最近在后)", mergedRecords);
    }

    /**
     * 获取最新账号记录
     * @return 用户名非空且不满足LoginUtils.isQihooAccount的最新账号
     */
    public AccountRecord getLatestValidRecord() {
        int size = mergedRecords.size();
        if (size > 0) {
            // Walks from newest to oldest and returns the first record whose username is non-empty
            // and not flagged by the LoginUtils account check; null if none qualifies.
            for (int i = size - 1; i >= 0; i--) {
                AccountRecord r = (AccountRecord) mergedRecords.get(i);
                if (r != null) {
                    String userName = r.getUsername();
                    if (!TextUtils.isEmpty(userName) && !LoginUtils.isQihooAccount(context, userName)) {
                        return (AccountRecord) mergedRecords.get(i);
                    }
                }
            }
        }
        return null;
    }

    public boolean isInitialUser(String userName) {
        // Checks the constructor's copied list, which saves and deletes never change.
        for (int i = initialUsers.size() - 1; i >= 0; i--) {
            if (((String) initialUsers.get(i)).equals(userName)) {
                return true;
            }
        }
        return false;
    }

    public AccountRecord findRecord(String userName) {
        int size = mergedRecords.size();
        // Unlike findPassword this scans oldest first, so with duplicates it returns the oldest
        // match.
        for (int i = 0; i < size; i++) {
            AccountRecord accountRecord = (AccountRecord) mergedRecords.get(i);
            if (accountRecord != null && accountRecord.getUsername().equals(userName)) {
                return accountRecord;
            }
        }
        return null;
    }

    /**
     * 判断是否还有账号记录
     * @return true: 至少存在一个账号记录 false: 否则
     */
    public boolean hasRecords() {
        return mergedRecords.size() > 0;
    }

    /**
     * 获取所有账号的用户名(最近在前)
     * @return 用户名列表, 没有时返回null
     */
    public String[] getNames() {
        int totalNum = mergedRecords.size();
        if (totalNum > 0) {
            List<String> names = new ArrayList<String>();
            // Walks backward so the returned array lists the newest name first; returns null
            // rather than an empty array when there are no records.
            for (int i = totalNum - 1; i >= 0; i--) {
                AccountRecord record = (AccountRecord) mergedRecords.get(i);
                if (record != null) {
                    names.add(record.getUsername());
                }
            }
            int size = names.size();
            if (size > 0) {
                String[] arr = new String[size];
                for (int i = 0; i < size; i++) {
                    arr[i] = names.get(i);
                }
                return arr;
            }
        }
        return null;
    }

    public LinkedList getLocalRecords() {
        // Returns the internal list itself, not a copy; edits made through it reach preferences
        // only when a later saveLocal call writes them.
        return localRecords;
    }
}
