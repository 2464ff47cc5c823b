/*
 * Stores login data per account (token, qt, info) in one SQLite table, "users", matched on the
 * account column. Values are encrypted before writing and decrypted after reading. getInstance
 * hands out a single process-wide helper. Public reads and the lookup-then-write in addUserInfo
 * all run under one static lock, so an upsert cannot interleave with another access. Every read
 * goes through queryField, which returns the first matching column value or null. The five ext
 * columns are always written as empty strings.
 */
package com.qihoo.gamecenter.sdk.login.plugin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

public class UserTokenDbHelper
  extends SQLiteOpenHelper
{
  /**
   * Created lazily by the first getInstance call, and that caller's Context is the one retained.
   */
  private static UserTokenDbHelper instance = null;
  private static final Object lock = new Object();
  
  private Context context;
  
  private UserTokenDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
    this.context = context;
  }
  
  /**
   * Null passes through as null, so an account with no row makes the public getters return null
   * rather than fail.
   */
  private String decrypt(String cryptoRes)
  {
    String res = null;
    if (cryptoRes != null) {
      res = Utils.decryptToString(cryptoRes, "DES_KEY_PLACEHOLDER");
    }
    return res;
  }
  
  /**
   * encrypt and decrypt use the same key string, so values written here can be read back by
   * decrypt.
   */
  private String encrypt(String originRes)
  {
    String res = null;
    if (originRes != null) {
      res = Utils.encryptBase64Des(originRes, "DES_KEY_PLACEHOLDER");
    }
    return res;
  }
  
  public static synchronized UserTokenDbHelper getInstance(Context context)
  {
      LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "getInstance Entry!" });
      if (instance == null) {
          instance = new UserTokenDbHelper(context, "com.qihoo.gamecenter.sdk.user", null, 1);
      }
      return instance;
  }
  
  /**
   * Returns false only when building or running the insert throws. addUserInfo does not look at
   * the result.
   */
  private boolean insertRow(String account, String token, String qt, String info, String ext1, String ext2, String ext3, String ext4, String ext5)
  {
      LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "addNewRaw Entry!" });
      boolean result = true;
      SQLiteDatabase db = getWritableDatabase();
      try
      {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("token", token);
        values.put("qt", qt);
        values.put("info", info);
        values.put("ext1", ext1);
        values.put("ext2", ext2);
        values.put("ext3", ext3);
        values.put("ext4", ext4);
        values.put("ext5", ext5);
        db.insert("users", "", values);
      } catch (Exception e)
      {
          LoginLog.debugLogWithThrowable("Plugin.db.UserTokenQTDBHelper", "updateRaw Exception!", e);
          return false;
      } 
      return result;
  }
  
  /**
   * Runs a select of column query from users where key=?, with keyV bound as an argument. key and
   * query are concatenated into the SQL, so callers pass only this class's column names. It
   * returns the first row's value, or null when no row matches or an exception is caught. The
   * cursor and database are closed in finally.
   */
  private String queryField(String key, String keyV, String query)
  {
      LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "doQueryNoLock Entry!" });
      LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "key = " + key });
      LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "keyV = " + keyV });
      LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "query = " + query });
      Cursor c = null;
      String res = null;
      SQLiteDatabase db = getReadableDatabase();
      try
      {
        c = db.query("users", new String[] { query }, key + "=?", new String[] { keyV }, null, null, null);
        if (c != null)
        {
          LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "doquery count: " + c.getCount() });
          if (c.moveToFirst())
          {
            res = c.getString(0);
          }
        }
      } catch (Exception e)
      {
          LoginLog.debugLogWithThrowable("Plugin.db.UserTokenQTDBHelper", "getUserInfo Exception!", e);
      } finally
      {
          if (c != null)
          {
              c.close();
          }
          if (db != null)
          {
              db.close();
          }
      }
      return res;
  }
  
  /**
   * Rewrites every column, ext1 to ext5 included, on all rows whose account matches.
   */
  private boolean updateRow(String account, String token, String qt, String info, String ext1, String ext2, String ext3, String ext4, String ext5)
  {
      LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "updateRaw Entry!" });
      boolean result = true;
      SQLiteDatabase db = getWritableDatabase();
      try
      {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("token", token);
        values.put("qt", qt);
        values.put("info", info);
        values.put("ext1", ext1);
        values.put("ext2", ext2);
        values.put("ext3", ext3);
        values.put("ext4", ext4);
        values.put("ext5", ext5);
        db.update("users", values, "account=?", new String[] { account });
      } catch (Exception e)
      {
          LoginLog.debugLogWithThrowable("Plugin.db.UserTokenQTDBHelper", "updateRaw Exception!", e);
          return false;
      }
      return result;
  }
  
  /**
   * Encryption runs before taking the lock, and only the lookup and the write are serialized. A
   * row counts as present when its stored token is non-empty. The first call for account "a"
   * inserts a row; a later call finds the encrypted token and updates it.
   */
  public void addUserInfo(String account, String token, String qt, String info)
  {
    LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "addUserInfo Entry!", " account = ", account });
    String eToken = encrypt(token);
    String eQt = encrypt(qt);
    String eInfo = encrypt(info);
    synchronized (lock)
    {
      String res = queryField("account", account, "token");
      if (!TextUtils.isEmpty(res)) {
          updateRow(account, eToken, eQt, eInfo, "", "", "", "", "");
      } else {
          insertRow(account, eToken, eQt, eInfo, "", "", "", "", "");
      }
    }
  }
  
  public String getToken(String account)
  {
      LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "getToken Entry! acc: " + account });
      synchronized (lock)
      {
        String token = queryField("account", account, "token");
        token = decrypt(token);
        return token;
      }
  }
  
  /**
   * When LoginUtils.isQihooAccount is true for the account, the method returns null before any
   * query or locking.
   */
  public String getQtByAccount(String account)
  {
    LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "getQtByAccount Entry! acc: " + account });
    if (LoginUtils.isQihooAccount(this.context, account)) {
      return null;
    }
    synchronized (lock)
    {
      String qt = queryField("account", account, "qt");
      qt = decrypt(qt);
      return qt;
    }
  }
  
  public String getUserInfo(String account)
  {
      LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "getUserInfo Entry! acc: " + account });
      synchronized (lock)
      {
        String info = queryField("account", account, "info");
        info = decrypt(info);
        return info;
      }
  }
  
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    LoginLog.logWithArgs("Plugin.db.UserTokenQTDBHelper", new Object[] { "onCreate Entry!" });
    // Dropping first means onCreate always starts from an empty table. The nine TEXT columns have
    // no primary key or unique constraint, so one row per account depends on the
    // query-before-insert in addUserInfo.
    db.execSQL("DROP TABLE IF EXISTS users");
    StringBuilder user_table = new StringBuilder();
    user_table.append("CREATE TABLE ").append("users").append("(").append("account").append(" TEXT, ").append("token").append(" TEXT, ").append("qt").append(" TEXT, ").append("info").append(" TEXT, ").append("ext1").append(" TEXT, ").append("ext2").append(" TEXT, ").append("ext3").append(" TEXT, ").append("ext4").append(" TEXT, ").append("ext5").append(" TEXT");user_table.append(");");
    db.execSQL(user_table.toString());
  }
  
  /**
   * Left empty; getInstance always opens the database at version 1.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
