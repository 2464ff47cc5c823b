package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

/**
 * 悬浮菜单的操作回调(展示统计, 菜单项点击), 由悬浮图标调用
 */
public interface FloatingIconCallback {

    /**
     * 菜单展开后上报展示的菜单项
     *
     * @param type 1 展开菜单(前4项, 不超过5项时全部), 4 点击"更多"(第5项起)
     */
    public void reportShownItems(int type);

    public void onMenuItemClick(MenuData menuData);

    /**
     * 一个菜单项
     */
    public static class MenuData {
        /** 菜单项序号 */
        public int index;
        /** 图标地址 */
        public String iconUrl;
        /** 菜单项的配置(ConfigEntity) */
        public Object objParam;
        /** 标题 */
        public String title;
    }
}
