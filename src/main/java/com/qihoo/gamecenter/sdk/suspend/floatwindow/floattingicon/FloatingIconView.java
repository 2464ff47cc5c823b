/*
 * Builds the floating icon as an overlay window: a round icon with a hidden horizontal menu strip
 * beside it, all created in code. onMenuLoaded stores a copy of the menu list and either adds or
 * removes the window. Tapping the icon toggles the strip, which showMenu fills from the list, and
 * createItemView takes each item's icon from ImageCache or uses a grey placeholder. Clicks go to
 * FloatingIconCallback, which is also told which items were shown. A HomeKeyWatcher, registered
 * while the view is attached, collapses the strip on Home or recent-apps.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.homekey.HomeKeyWatcher;
import com.qihoo.gamecenter.sdk.suspend.imageloader.cache.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.remote.RemoteApp;
import com.qihoo.gamecenter.sdk.suspend.res.ResIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮图标(窗口浮层): 菜单加载后显示在屏幕左侧, 点击展开/收起菜单. 菜单一屏至多5项, 超过5项时显示前4项和"更多",
 * 点"更多"显示其余各项; 点击菜单项收起菜单并交给 FloatingIconCallback. 按Home键或最近任务键时收起菜单.
 */
public class FloatingIconView extends LinearLayout implements FloatingIconListener, HomeKeyWatcher.HomeKeyListener {

    private static final String TAG = "FloatingIconView";

    /** 一屏的菜单项数 */
    private static final int PAGE_SIZE = 5;

    /**
     * Ids for the first-page slots; showMenu uses indices up to PAGE_SIZE-1 when the menu has
     * exactly five items, so it needs at least PAGE_SIZE entries.
     */
    private static final int[] ITEM_IDS = { ResIds.menuItem1, ResIds.menuItem2, ResIds.menuItem3, ResIds.menuItem4,
            ResIds.menuItem5 };

    private final FloatingIconCallback callback;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final LinearLayout menuLayout;
    private final HomeKeyWatcher homeKeyWatcher;
    /**
     * Raw list of MenuData; onMenuLoaded replaces it with a copy, so later changes to the caller's
     * list do not affect the view.
     */
    private List menus = new ArrayList();
    /**
     * True only while the view has been added to the window manager; it guards against adding or
     * removing it twice.
     */
    private boolean shown;

    public FloatingIconView(Context context, FloatingIconCallback callback) {
        super(context);
        this.callback = callback;
        setId(ResIds.layoutFloating);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int iconSize = DeviceInfoUtil.dip2px(context, 48);
        ImageView iconView = new ImageView(context);
        iconView.setId(ResIds.baseIconView);
        iconView.setContentDescription("悬浮菜单");
        GradientDrawable iconBackground = new GradientDrawable();
        iconBackground.setShape(GradientDrawable.OVAL);
        iconBackground.setColor(Color.rgb(36, 168, 82));
        iconBackground.setStroke(DeviceInfoUtil.dip2px(context, 3), Color.WHITE);
        iconView.setImageDrawable(iconBackground);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the strip's visibility; showMenu rebuilds the items from the current
                // list every time.
                if (menuLayout.getVisibility() == VISIBLE) {
                    hideMenu();
                } else {
                    showMenu();
                }
            }
        });
        addView(iconView, new LayoutParams(iconSize, iconSize));

        menuLayout = new LinearLayout(context);
        menuLayout.setId(ResIds.layoutFloatingMenu);
        menuLayout.setOrientation(HORIZONTAL);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable menuBackground = new GradientDrawable();
        menuBackground.setCornerRadius(DeviceInfoUtil.dip2px(context, 8));
        menuBackground.setColor(Color.argb(235, 255, 255, 255));
        menuLayout.setBackgroundDrawable(menuBackground);
        menuLayout.setVisibility(GONE);
        addView(menuLayout);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Apps on API 26 and above must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // versions use TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input stays with the game underneath and touches outside the
        // window pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window starts at the left edge, a third of the way down; for example, a screen 1920
        // px tall gives y = 640.
        layoutParams.y = context.getResources().getDisplayMetrics().heightPixels / 3;

        homeKeyWatcher = new HomeKeyWatcher(context);
        homeKeyWatcher.setListener(this);
    }

    /**
     * 新的菜单: 有菜单项时显示悬浮图标(已展开的菜单按新菜单重排), 没有时收起悬浮图标
     */
    @Override
    public void onMenuLoaded(List menus, RemoteApp remote) {
        // A null list becomes empty, which leads to dismiss below.
        this.menus = menus != null ? new ArrayList(menus) : new ArrayList();
        LogUtil.log(TAG, "menu of " + (remote != null ? remote.getPackageName() : null) + ": " + this.menus.size());
        if (this.menus.isEmpty()) {
            dismiss();
            return;
        }
        // Only an open strip is rebuilt, so a collapsed menu stays collapsed; the rebuild also
        // reports the shown items again as type 1.
        if (menuLayout.getVisibility() == VISIBLE) {
            showMenu();
        }
        // show returns early when the view is already added, so repeated loads only refresh the
        // data.
        show();
    }

    /**
     * 显示悬浮图标(需悬浮窗权限且应用在前台)
     */
    public void show() {
        // When canShowFloatView refuses, or addView throws, shown stays false, so a later call
        // tries again.
        if (shown || !DeviceInfoUtil.canShowFloatView(getContext())) {
            return;
        }
        try {
            windowManager.addView(this, layoutParams);
            shown = true;
        } catch (RuntimeException e) {
            LogUtil.error(TAG, e);
        }
    }

    /**
     * 收起悬浮图标
     */
    public void dismiss() {
        // The strip is collapsed even when the window was never added.
        hideMenu();
        if (shown) {
            shown = false;
            // Removing the view detaches it, which unregisters the home-key watcher in
            // onDetachedFromWindow.
            windowManager.removeView(this);
        }
    }

    private void showMenu() {
        menuLayout.removeAllViews();
        int size = menus.size();
        // Example: 7 items show items 0 to 3 plus "more"; 5 items show all five with no "more"; 3
        // items show three.
        int count = size > PAGE_SIZE ? PAGE_SIZE - 1 : size;
        for (int i = 0; i < count; i++) {
            menuLayout.addView(createItemView((FloatingIconCallback.MenuData) menus.get(i), ITEM_IDS[i]));
        }
        if (size > PAGE_SIZE) {
            // The "more" item gets its click handler here, because createItemView attaches none
            // when menuData is null.
            final View moreView = createItemView(null, ResIds.moreMenuItem);
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces "more" with the remaining items from index 4; with 7 items it
                    // appends indices 4, 5 and 6, all sharing the floatingItemLayout id.
                    menuLayout.removeView(moreView);
                    for (int i = PAGE_SIZE - 1; i < menus.size(); i++) {
                        menuLayout.addView(createItemView((FloatingIconCallback.MenuData) menus.get(i),
                                ResIds.floatingItemLayout));
                    }
                    // Type 4 reports the items shown after "more" was pressed.
                    callback.reportShownItems(4);
                }
            });
            menuLayout.addView(moreView);
        }
        menuLayout.setVisibility(VISIBLE);
        // Type 1 is reported on every showMenu, including rebuilds triggered by onMenuLoaded.
        callback.reportShownItems(1);
    }

    private void hideMenu() {
        menuLayout.setVisibility(GONE);
        // Removing the views lets their bitmaps be released; the next showMenu rebuilds
        // everything.
        menuLayout.removeAllViews();
    }

    /**
     * @param menuData 菜单项, null为"更多"
     */
    private View createItemView(final FloatingIconCallback.MenuData menuData, int id) {
        Context context = getContext();
        int padding = DeviceInfoUtil.dip2px(context, 6);
        int iconSize = DeviceInfoUtil.dip2px(context, 32);
        LinearLayout item = new LinearLayout(context);
        item.setId(id);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setId(ResIds.imageIconView);
        Bitmap bitmap = null;
        if (menuData != null) {
            // Icons come only from the local cache and are decoded on this thread; a missing or
            // undecodable file falls back to the placeholder.
            String path = ImageCache.getInstance().getCachedPath(menuData.iconUrl);
            bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        }
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            GradientDrawable placeholder = new GradientDrawable();
            placeholder.setCornerRadius(DeviceInfoUtil.dip2px(context, 6));
            placeholder.setColor(Color.rgb(221, 221, 221));
            icon.setImageDrawable(placeholder);
        }
        item.addView(icon, new LayoutParams(iconSize, iconSize));

        TextView title = new TextView(context);
        title.setId(ResIds.imageIconText);
        title.setTextColor(Color.rgb(51, 51, 51));
        title.setTextSize(12);
        // A null menuData is the "more" item.
        title.setText(menuData != null ? menuData.title : "更多");
        item.addView(title);

        if (menuData != null) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The strip is collapsed before the callback runs, so it is closed whatever
                    // the callback does.
                    hideMenu();
                    callback.onMenuItemClick(menuData);
                }
            });
        }
        return item;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so the watcher is active only while the
        // icon is in a window.
        homeKeyWatcher.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        homeKeyWatcher.unregister();
        super.onDetachedFromWindow();
    }

    @Override
    public void onHomeKey() {
        // Only the strip collapses; the icon stays on screen.
        hideMenu();
    }

    @Override
    public void onRecentApps() {
        hideMenu();
    }
}
