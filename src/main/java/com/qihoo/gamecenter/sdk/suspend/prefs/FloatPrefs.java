/*
 * Static accessors over one private SharedPreferences file holding the float icon flag, game-union
 * state, per-qid values, the hidden-games flag and login content. Each call fetches the
 * preferences from the Context. Writers commit synchronously, and most of them return commit's
 * success result. Getters fall back to defaults when a key is absent, so callers such as
 * ConfigTask get "" or false for unset keys.
 */
package com.qihoo.gamecenter.sdk.suspend.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Suppresses lint warnings about world-readable or world-writable modes and newer APIs; every
 * method shown opens the file with MODE_PRIVATE.
 */
@SuppressLint({ "WorldReadableFiles", "InlinedApi", "WorldWriteableFiles" })
public class FloatPrefs {
	
	private static final String HIDE_SUSPEND_ON_GAME = "flag_hidde_floatshow_on_games";//隐藏浮标游戏
	
    private static final String SHARED_PREFERENCE_NAME = "float_sdk_share_preference";
    private static final String KEY_LABEL_LOGIN_CONTENT = "logined_content";
    /**浮标是否显示*/
    private final static String FLAG_IS_SHOW_FLOAT_ICON = "flag_is_show_float";
    // QID and QT are suffixes appended to a caller's qid, so each qid gets its own pair of keys.
    private static final String QID = "qid_floatsdk";
    private static final String QT = "qt_floatsdk";
    private static final String KEY_IS_GAMEUNION = "com.qihoo.gameunion";
    private static final String KEY_GAMEUNION_VERSON = "com.qihoo.gameunion_verson_code";
    
    /**浮标是否显示*/
	public static void setFloatShowFlag(Context context,String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor ed = sharedPreferences.edit();
		ed.putString(FLAG_IS_SHOW_FLOAT_ICON, value);
		ed.commit();
	}
	// Returns "" when the flag was never set, so callers must treat empty as unset rather than as
	// a boolean.
	public static String getFloatShowFlag(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getString(FLAG_IS_SHOW_FLOAT_ICON, "");
	}
	
    public static boolean saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        ed.putBoolean(key, value);
        return ed.commit();
    }

    // Any key never saved reads as true, so a flag stored through saveBoolean stays on until it is
    // explicitly set false.
    public static boolean getBooleanOrTrue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, true);
    }
	
    public static boolean setGameUnion(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        ed.putBoolean(KEY_IS_GAMEUNION, value);
        return ed.commit();
    }
    
    public static void setGameUnionVersion(Context context, String versionCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        // The commit result is dropped here, unlike setGameUnion, so callers cannot tell whether
        // the write failed.
        ed.putString(KEY_GAMEUNION_VERSON, versionCode).commit();
    }

    public static String getGameUnionVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_GAMEUNION_VERSON, "");
    }
    
    // Defaults to false until setGameUnion stores a value; ConfigTask sends this as the gameunion
    // field.
    public static boolean isGameUnion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_IS_GAMEUNION, false);
    }
    
    public static boolean saveQidValue(Context context, String qid, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        // For qid "123" the key is "123qid_floatsdk"; a null qid gives "nullqid_floatsdk" through
        // string concatenation.
        ed.putString(qid + QID, value);
        return ed.commit();
    }
    
    public static String getQidValue(Context context, String qid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(qid + QID, "");
    }
    
    public static boolean saveQtValue(Context context, String qid, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        ed.putString(qid + QT, value);
        return ed.commit();
    }
    
    public static String getQtValue(Context context, String qid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(qid + QT, "");
    }
    
    public static String getHiddenGamesFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
        		Context.MODE_PRIVATE);
        // Defaults to ":" rather than "" when nothing has been stored.
        return sharedPreferences.getString(HIDE_SUSPEND_ON_GAME, ":");
    }
    
    public static String getLoginContent(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
    			Context.MODE_PRIVATE);
    	return sharedPreferences.getString(KEY_LABEL_LOGIN_CONTENT, "");
    }
    
    // There is a single login-content slot, so each call replaces whatever was stored before.
    public static boolean setLoginContent(Context context, String content) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        ed.putString(KEY_LABEL_LOGIN_CONTENT, content);
        return ed.commit();
    }

}
