/*
 * Supplies integer view IDs derived from fixed strings, each being the string's hashCode made
 * non-negative by toPositive. Java specifies String.hashCode, so the same string gives the same ID
 * on every run. Code can therefore refer to a view through these fields without a generated
 * resource table.
 */
package com.qihoo.gamecenter.sdk.suspend.res;

public class ResIds {

	/**
	 * These first fields are not final and can be reassigned at runtime; the fields further down
	 * are constants.
	 */
	public static int layoutFloating = toPositive("layout_floating".hashCode());
	public static int baseFloatingLayout = toPositive("base_floating_layout".hashCode());
	public static int rotateIconView = toPositive("rotate_icon_view".hashCode());
	public static int baseIconView = toPositive("base_icon_view".hashCode());
	public static int layoutFloatingMenu = toPositive("layout_floating_menu".hashCode());
	public static int iconListViewMenu = toPositive("icon_list_view_menu".hashCode());
	public static int baseFloatingLayoutMenu = toPositive("base_floating_layout_menu".hashCode());
	public static int moreMenuItem = toPositive("more_menu_item".hashCode());
	public static int menuItem1 = toPositive("menu_item_1".hashCode());
	public static int menuItem2 = toPositive("menu_item_2".hashCode());
	public static int menuItem3 = toPositive("menu_item_3".hashCode());
	public static int menuItem4 = toPositive("menu_item_4".hashCode());
	public static int menuItem5 = toPositive("menu_item_5".hashCode());
	
	public static final int floatingItemLayout = toPositive("floating_item_layout".hashCode());	
	public static final int imageIconView = toPositive("image_icon_view".hashCode());
	public static final int imageIconText = toPositive("image_icon_text".hashCode());
	
	// 设置
	public static final int settingLayout = toPositive("setting_layout".hashCode());	
	public static final int closeSettingView = toPositive("closeSettingView".hashCode());
	/**
	 * The ID comes from the literal "settingScollLayout", not from the field name. Renaming the
	 * field keeps the ID, while editing the string changes it.
	 */
	public static final int settingScrollLayout = toPositive("settingScollLayout".hashCode());
	public static final int hideAllLayout = toPositive("hideAllLayout".hashCode());	
	public static final int showRaiderText = toPositive("showRaiderTv".hashCode());
	public static final int hideTips = toPositive("hideTips".hashCode());
	public static final int showHideAllOn = toPositive("show_hide_all_on".hashCode());
	public static final int showHideAllOff = toPositive("show_hide_all_off".hashCode());
	public static final int settingItemIcon = toPositive("settingItemIcon".hashCode());
	public static final int settingItemText = toPositive("settingItemText".hashCode());
	public static final int settingItemCheckOn = toPositive("setting_item_check_on".hashCode());
	public static final int settingItemCheckOff = toPositive("setting_item_check_off".hashCode());

	// hashCode可能为负数，取绝对值作为ID
	private static int toPositive(int source) {
		// Negates negative values, so -1234 becomes 1234; zero and positive values pass through
		// unchanged.
		return source < 0 ? -source : source;
	}
}
