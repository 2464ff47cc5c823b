/*
 * Feeds an array of amount strings to a list widget. Each row is built in code as a RelativeLayout
 * with single-line text on the left and an 18.5dp icon pinned to the right. Rows are built once
 * and then recycled through an ItemHolder kept in the view tag, so later getView calls only rebind
 * the text and the icon. One selected position, set from outside, decides which row shows the
 * pressed icon, and changing it redraws the visible rows.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 这个适配器使用了holder模式，简单有效
 */
public final class AmountAdapter extends BaseAdapter {
    private Activity activity;
    private String[] amounts;
    /**
     * Starts at 0, so the first row shows the pressed icon until setSelectedIndex is called; a
     * value outside 0..count-1 leaves every row unpressed.
     */
    private int selectedIndex;

    private DrawableLoader imageLoader;

    public AmountAdapter(Activity activity, String[] amounts) {
        this.activity = activity;
        this.amounts = amounts;
        imageLoader = DrawableLoader.getInstance(activity);
    }

    public final void setSelectedIndex(int index) {
        selectedIndex = index;
        // Needed so visible rows are rebound and their icons swap; without it a row keeps its old
        // icon until it is scrolled and rebound.
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A null array is treated as an empty list of zero rows.
        return amounts == null ? 0 : amounts.length;
    }

    @Override
    public final Object getItem(int position) {
        return amounts[position];
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id because the array has no other key.
        return position;
    }

    @Override
    //当使用的时候，系统会自动调用这个方法
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemHolder holder;

        //如果没有初始过，就重新初始化，否则重用已经存在的对象
        if (convertView == null) {
            //得到包装后的整个item
            //使用RelativeLayout对控件的位置进行布局
            RelativeLayout layout = new RelativeLayout(activity);
            int dp_10 = PPUtils.dpToPx(activity, 10.0f);
            layout.setPadding(dp_10, dp_10, dp_10, dp_10);
            int dp_18 = PPUtils.dpToPx(activity, 18.5f);

            //创建显示文本的TextView
            TextView textView = new TextView(activity);
            //设置颜色
            textView.setTextColor(0xff333333);
            //单行模式
            textView.setSingleLine();
            textView.setTextSize(14);
            //设置相关位置
            RelativeLayout.LayoutParams linearParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The right margin equals the icon width, so long text stops before it runs under the
            // icon at the right edge.
            linearParams.rightMargin = dp_18;
            linearParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layout.addView(textView, linearParams);

            //创建显示Image的imageview
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams linearParams2 =
                    new RelativeLayout.LayoutParams(dp_18, dp_18);
            linearParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE);
            linearParams2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layout.addView(imageView, linearParams2);

            //初始化ViewHolder，将两个控件付给holder的两个成员变量textView、iconView
            holder = new ItemHolder();
            holder.textView = textView;
            holder.iconView = imageView;
            //将这个holder绑定到layout上，然后layout把这个holder返回给convertView
            layout.setTag(holder);
            view = layout;
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }
        // Set on every bind, not only on creation, because a recycled row may still carry the icon
        // of the position it showed before.
        if (position == selectedIndex) {
            imageLoader.setImage(holder.iconView, "img_amount_press.png");
        } else {
            imageLoader.setImage(holder.iconView, "img_amount_nor.png");
        }
        holder.textView.setText(amounts[position]);
        return view;
    }
}
