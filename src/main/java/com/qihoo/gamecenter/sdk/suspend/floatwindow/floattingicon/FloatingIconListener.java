package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.remote.RemoteApp;

import java.util.List;

/**
 * 悬浮菜单加载完成的通知(FloatWindowManager.start)
 */
public interface FloatingIconListener {

    /**
     * @param menus  菜单项(FloatingIconCallback.MenuData), 按显示顺序
     * @param remote 菜单所属的游戏
     */
    public void onMenuLoaded(List menus, RemoteApp remote);
}
