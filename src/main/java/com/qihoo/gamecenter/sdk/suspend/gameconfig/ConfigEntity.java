package com.qihoo.gamecenter.sdk.suspend.gameconfig;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One floating-menu configuration entry, built from one element of data.conf in the server reply.
 */
public class ConfigEntity {
	private String menuIcon;//自定义扩展菜单图标
	private String menuName;//自定义扩展菜单名
	private String itemParam;//自定义扩展菜单参数
	private String onClickAction;//自定义扩展菜单点击事件
	
	private String settingIcon;//自定义设置扩展菜单图标
	private String settingName;//自定义设置扩展菜单名
	
	private String key;//m_key
	private String value;//m_val
	private String extraValue;
	private int position;//pos
	private int uiLevel;
	private int uiType;
	private int index;
	private String activityName;
	
	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setUiType(int uiType) {
		this.uiType = uiType;
	}

	public void setSettingIcon(String settingIcon) {
		this.settingIcon = settingIcon;
	}

	public void setUiLevel(int uiLevel) {
		this.uiLevel = uiLevel;
	}

	public void setSettingName(String settingName) {
		this.settingName = settingName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getExtraValue() {
		return extraValue;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setExtraValue(String extraValue) {
		this.extraValue = extraValue;
	}

	public String getItemParam() {
		return itemParam;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getOnClickAction() {
		return onClickAction;
	}

	public void setItemParam(String itemParam) {
		this.itemParam = itemParam;
	}

	public void setOnClickAction(String onClickAction) {
		this.onClickAction = onClickAction;
	}
	

	public String getSettingIcon() {
		return settingIcon;
	}

	/**
	 * Null or empty content gives null rather than an empty list, so callers must handle both.
	 */
	public static ArrayList parseConfigList(String content) {
		ArrayList infos = null;
		if (!TextUtils.isEmpty(content)) {
			infos = parseConfigJson(content);
		}
		return infos;
	}
	
	/**
	 * An errno other than 0 gives null. A missing "data" or "conf", or an empty conf, gives an
	 * empty list. A JSONException stops parsing and returns the entries added so far.
	 */
	private static ArrayList parseConfigJson(String content) {
		LogUtil.debug("CurrgameConfigEntity", content);
        ArrayList configList = new ArrayList();
        
        JSONObject jsonObject = null;
        JSONObject data = null;
        JSONArray conf = null;

		JSONObject json;
		try {
			json = new JSONObject(content);
			// A missing errno reads as 0 and counts as success.
			int errno = json.optInt("errno");
			if (errno != 0) {
				configList = null;
			} else if (json.has("data")) {
				data = json.getJSONObject("data");
				if (data.has("conf")) {
					conf = data.getJSONArray("conf");

					ConfigEntity eachEntity;
					if (conf != null && conf.length() > 0) {
						for (int i = 0, count = conf.length(); i < count; i++) {
							// Each conf element must be a JSON object.
							jsonObject = (JSONObject) conf.get(i);
							eachEntity = new ConfigEntity();
							// optString and optInt give "" and 0 for missing keys, never null.
							eachEntity.setKey(jsonObject.optString("m_key"));
							eachEntity.setValue(jsonObject.optString("m_val"));
							eachEntity.setPosition(jsonObject.optInt("pos"));

							eachEntity.setUiLevel(jsonObject.optInt("ui_level"));
							eachEntity.setUiType(jsonObject.optInt("ui_type"));
							// Indices start at 257 and follow conf order: the first entry gets
							// 257, the third gets 259.
							eachEntity.setIndex(i + 256 + 1);

							// Without float_conf the menu fields stay null, unlike the "" that
							// optString gives for a missing key inside it.
							if (jsonObject.has("float_conf")) {
								JSONObject floatConf = jsonObject.getJSONObject("float_conf");
								eachEntity.setMenuIcon(floatConf.optString("menuIcon"));
								eachEntity.setMenuName(floatConf.optString("menuName"));
								eachEntity.setOnClickAction(floatConf.optString("onclick"));
								eachEntity.setActivityName(floatConf.optString("activityname"));
								eachEntity.setItemParam(floatConf.optString("itemParam"));
							}

							if (jsonObject.has("float_setting")) {
								JSONObject floatSetting = jsonObject.getJSONObject("float_setting");
								eachEntity.setSettingIcon(floatSetting.optString("menuIcon"));
								eachEntity.setSettingName(floatSetting.optString("menuName"));
							}

							// Entries are added one by one, so an exception in a later element
							// keeps the earlier ones.
							configList.add(eachEntity);
						}
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.error("CurrgameConfigEntity", e);
		}
		return configList;
	}
}
