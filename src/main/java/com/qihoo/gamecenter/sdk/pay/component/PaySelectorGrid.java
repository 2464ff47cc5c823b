/*
 * A LinearLayout that arranges string items as a grid of equal-width cells, drawing separator
 * lines by letting its background colour show through cell margins. The caller sets a
 * SelectorFactory and then calls bindData, which copies the items and runs buildGrid. During the
 * build the factory creates or reuses each cell view; afterwards clicks go through onClick, which
 * tracks one selected cell and tells the factory of each deselect and select. An optional extra
 * row under the grid comes from getSelectedInfo and getExtraView. Column, padding and separator
 * settings are read on the next buildGrid.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

public final class PaySelectorGrid extends LinearLayout implements View.OnClickListener {
    /**
     * Maps each old position to its previous cell view so buildGrid can offer it to createItemView
     * for reuse; detachItemViews empties and refills it.
     */
    private SparseArray viewCache;

    /**
     * Supplies cell views and reacts to selection; createItemView must return non-null, and
     * getSelectedInfo and getExtraView are queried at the end of every buildGrid.
     */
    public interface SelectorFactory {

        /**
         * 当创建子项组件时，本方法将被调用
         *
         * @param boundChild 如果本参数非NULL，创建时可复用之。
         * @param itemName   子项名称
         * @param position   子项位置
         * @return 创建好的子项组件
         */
        View createItemView(View boundChild, String itemName, int position);

        /**
         * 当子项组件选中时将被调用
         *
         * @param itemView 子项组件
         * @param itemName 子项名称
         * @param position 子项位置
         * @return 处理结果
         */
        boolean onItemSelected(View itemView, String itemName, int position);
        
		/**
		 * 获取额外项信息
		 * @return (额外项组件, 额外项标识)；任一为空时不显示额外项。
		 */
        Pair getSelectedInfo();
		
		/**
		 * 获取额外项组件
		 * @return 饱含额外组件的View。
		 */
		View getExtraView();

        /**
         * 当子项组件反选时将被调用
         *
         * @param itemView 子项组件
         * @param itemName 子项名称
         * @param position 子项位置
         * @return 处理结果
         */
        boolean onItemDeselected(View itemView, String itemName, int position);
    }


    // ---------------------------------------------------------------------------------
    // INSTANCES MATTER. -----------------------------------------------------------------
    // ---------------------------------------------------------------------------------
    private SelectorFactory factory;
    // 选中的子项
    private View selectedView;
    // 列数
    private int columns = 4;
    // 条目内部填充
    private int itemPadding = DeviceInfoUtil.dip2px(getContext(), 9.0F);
    // 分割线尺寸
    private int separatorSize = 1;
    // 分割线颜色
    private int separatorColor = Color.LTGRAY;
    // 分割线边框
    private boolean separatorBorderEnabled = true;

    /**
     * Private copy of the array last given to bindData.
     */
    private String[] items;
    /**
     * Cell views by item position; blank filler cells are not stored, so its length equals the
     * item count.
     */
    private View[] itemViews;

    // ---------------------------------------------------------------------------------
    // METHODS. --------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------
    public PaySelectorGrid(Context context) {
        super(context, null);
        setOrientation(VERTICAL);
    }

    private LayoutParams createLayoutParams(float weight, int wh) {
        return createLayoutParams(weight, wh, 0);
    }

    // wh: 65281 宽高均填满，65282 宽填满，65283 高填满，其他均为包裹内容
    private LayoutParams createLayoutParams(float weight, int wh, int margin) {
        LayoutParams params;
        switch (wh) {
            case 65281:
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                break;
            case 65282:
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                break;
            case 65283:
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                break;
            default:
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // Negative weights are clamped to 0, and the margin goes only on the right and bottom;
        // together with the grid's top-left padding this exposes each separator line once.
        params.weight = Math.max(0.f, weight);
        params.rightMargin = margin;
        params.bottomMargin = margin;
        return params;
    }

    /**
     * 分离itemViews中的子项
     */
    private void detachItemViews() {
        // Clears the current selection through the factory, then removes every cell from its row
        // and caches it by position; cached positions beyond the new item count are simply never
        // requested.
        if (viewCache == null) {
            viewCache = new SparseArray();
        } else {
            viewCache.clear();        // 通过clear()实现缓存的释放
        }
        if (itemViews != null && itemViews.length > 0) {
            clearSelection();        // 清除选中的项
            for (int pos = 0; pos < itemViews.length; pos++) {
                View child = itemViews[pos];
                ViewParent parent = child.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(child);
                }
                viewCache.append(pos, child);    // 记录要缓存的项...
            }
        }
    }

    private void buildGrid(String[] items) {
        if (separatorBorderEnabled) {
            setPadding(separatorSize, separatorSize, 0, 0);
        }
        setBackgroundColor(separatorColor);

        // Uses the measured width, which is 0 before the first layout pass; for example 400px with
        // 4 columns gives 100px cells.
        int itemWidth = getMeasuredWidth() / columns;
        LinearLayout holder = createRow(VERTICAL);
        LinearLayout row = null;

        // Rows round up: 10 items in 4 columns gives 10/4 = 2 plus one for the remainder 2, so 3
        // rows and 12 cells, the last 2 being blank fillers.
        int appendRowCount = items.length % columns;
        int rowCount = items.length / columns;
        if (appendRowCount != 0) ++rowCount;

        // remove all item views first for reuse.
        detachItemViews();
        this.itemViews = new View[items.length];

        // rebuild all item views then.
        for (int i = 0; i < (columns * rowCount); ++i) {
            // Each cell gets weight 1/columns, fills its row's height and has right and bottom
            // margins of separatorSize.
            LayoutParams params = createLayoutParams(1f / columns, 65283, separatorSize);
            params.width = itemWidth;
            // Without the outer border the last column drops its right margin and the last row its
            // bottom margin; with 3 rows of 4, cells 8 to 11 satisfy 12 - i <= 4.
            if (!separatorBorderEnabled) {
                if (((i + 1) % columns) == 0) {
                    params.rightMargin = 0;
                }
                if ((columns * rowCount - i) <= columns) {
                    params.bottomMargin = 0;
                }
            }

            if ((i % columns) == 0) {
                row = createRow(HORIZONTAL);
                holder.addView(row, createLayoutParams(0.f, 65282));
            }

            if (i < items.length) {
                // The cached view may be null; the factory either reuses it or creates a new one.
                View child = (View) this.viewCache.get(i);
                child = this.factory.createItemView(child, items[i], i);
                if (child == null) {
                    throw new IllegalArgumentException("@SelectorGridLayout: selector view can't be null, ISelectorFactory must return non-null view.");
                } else {
                    ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
                    if (childLayoutParams != null) {
                        // A height the child already set overrides the fill-height from
                        // createLayoutParams.
                        params.height = childLayoutParams.height;
                    }
                    child.setPadding(0, itemPadding, 0, itemPadding);
                    child.setLayoutParams(params);
                }
                child.setOnClickListener(this);
                // The tag pairs name and position; onClick and clearSelection cast it back, so it
                // must keep this shape.
                child.setTag(new Pair(items[i], i));
                this.itemViews[i] = child;
                row.addView(child);
            } else {
                TextView psvChild = new TextView(getContext());
                psvChild.setText("");
                psvChild.setPadding(0, this.itemPadding, 0, this.itemPadding);
                // Colour 0 is fully transparent, so filler cells stay transparent too; any other
                // separator colour gives them a fixed light grey.
                if (this.separatorColor == 0) {        // 填充时，同样的颜色
                    psvChild.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    psvChild.setBackgroundColor(Color.parseColor("#efefef"));
                }
                psvChild.setLayoutParams(params);
                row.addView(psvChild);
            }
        }

        // Old rows are removed only after every cell has been detached and placed in the new
        // holder.
        removeAllViews();
        /**
         * 加入条目区域
         */
        addView(holder, 0, createLayoutParams(0f, 65282));
        /**
         * 加入额外项
         */
        Pair extraSelected = this.factory.getSelectedInfo();
        // The extra row appears only when the pair, its first element and getExtraView are
        // non-null and the second element is a non-blank String other than "null" or "NULL".
        if(extraSelected != null){
        	String extState = (String) extraSelected.second;
        	View extView = this.factory.getExtraView();
        	if(extView != null && (extraSelected.first != null) && (!TextUtils.isEmpty(extState) && !TextUtils.isEmpty(extState.trim()) && !"null".equals(extState) && !"NULL".equals(extState))){
	        		// 占满一行
	        		LinearLayout extRowCont = createRow(HORIZONTAL);
	        		// Index 1 puts the extra row directly below the grid holder.
	        		addView(extRowCont, 1, createLayoutParams(0f, 65282));
	        		// 外壳
	        		LayoutParams params = createLayoutParams(1f / columns, 65283, separatorSize);
	                params.width = itemWidth;
	                // 内容
	                ((View)extraSelected.first).setPadding(0, itemPadding, 0, itemPadding);
	                extRowCont.addView((View)extraSelected.first, params);
	                
	                // The extra view spans the remaining columns plus their separators: 4 columns
	                // of 100px with size 1 give 300 + 3 = 303px.
	                params = createLayoutParams((columns - 1) * 1f / columns, 65283, separatorSize);
	                params.width = itemWidth * (columns - 1) + (separatorSize * (columns - 1));
	                extRowCont.addView(extView, params);
        	}
        }
    }

    private LinearLayout createRow(int orientation) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(orientation);
        return row;
    }

    /**
     * Clamps the position, so -3 becomes 0 and 20 becomes the last index, then simulates a click
     * so the factory callbacks fire; it requires bindData to have run.
     */
    public PaySelectorGrid selectItem(int position) {
        if (itemViews != null) {
            if (position < 0) {
                position = 0;
            } else if (position >= itemViews.length) {
                position = itemViews.length - 1;
            }
            onClick(itemViews[position]);
            return this;
        }
        throw new IllegalArgumentException("@SelectorGridLayout: bindData(...) wasn't called, please exeucte it be first!");
    }

    public PaySelectorGrid setSelectorFactory(SelectorFactory factory) {
        if (factory != null) {
            this.factory = factory;
            return this;
        }
        throw new IllegalArgumentException("@SelectorGridLayout: your must give a selector factory.");
    }
    
    /**
     * Needs a factory first and rejects null or empty arrays; copying keeps later edits to the
     * caller's array out of the grid.
     */
    public PaySelectorGrid bindData(String[] items) {
        if (this.factory != null) {
            if ((items != null) && (items.length > 0)) {
                this.items = new String[items.length];
                System.arraycopy(items, 0, this.items, 0, items.length);
                buildGrid(this.items);
                return this;
            }
            throw new IllegalArgumentException("@SelectorGridLayout: selectable item's count must greater than zero(0).");
        }
        throw new IllegalArgumentException("@SelectorGridLayout: your must give a selector factory.");
    }
    /**
     * Does nothing when no cell is selected; otherwise the factory is told before the reference is
     * dropped.
     */
    public void clearSelection() {
        if (this.selectedView != null) {
            Pair selected = (Pair) this.selectedView.getTag();
            this.factory.onItemDeselected(this.selectedView, (String)selected.first, (Integer)selected.second);
            this.selectedView = null;
        }
    }

    public PaySelectorGrid setColumnCount(int columns) {
        // Clamps to 1..10, so 0 becomes 1 and 12 becomes 10.
        this.columns = columns >= 1 ? columns > 10 ? 10 : columns : 1;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Clicking the selected cell deselects and reselects it; padding is reset after each
        // factory callback, overwriting any padding the factory set.
        if(this.selectedView != null){
            Pair selected = (Pair) this.selectedView.getTag();
            this.factory.onItemDeselected(this.selectedView, (String) selected.first, (Integer) selected.second);
            this.selectedView.setPadding(0, this.itemPadding, 0, this.itemPadding);
        }
        Pair selected = (Pair)v.getTag();
        this.selectedView = v;
        this.factory.onItemSelected(v, (String)selected.first, (Integer)selected.second);
        this.selectedView.setPadding(0, this.itemPadding, 0, this.itemPadding);
    }

    public void setItemPadding(int padding) {
        // Takes dp with a floor of 2 and stores pixels; for example 1 becomes 2dp.
        this.itemPadding = DeviceInfoUtil.dip2px(this.getContext(), Math.max(padding, 2));
    }

    public void setSeparatorBorderEnable(boolean enable) {
        this.separatorBorderEnabled = enable;
    }

    public void setSeparatorLineColor(int color) {
        this.separatorColor = color;
        // Applied to the background at once as well as on the next build.
        this.setBackgroundColor(this.separatorColor);
    }

    public void setSeparatorLineSize(int size) {
        // At least 1 pixel; used both as cell margin and as border padding.
        this.separatorSize = Math.max(1, size);
    }
}
