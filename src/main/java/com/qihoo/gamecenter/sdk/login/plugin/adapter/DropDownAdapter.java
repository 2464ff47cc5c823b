/*
 * Backs a drop-down list of strings and renders each row as a DropDownItemView. Each row receives
 * its text, the currently selected text and one shared action listener. Callers fill the adapter
 * with setItems and then adjust it with removeItem or setSelectedItem. Each of these calls
 * notifyDataSetChanged so the list redraws with the new selection.
 */
package com.qihoo.gamecenter.sdk.login.plugin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;

public class DropDownAdapter extends BaseAdapter {
    private DropDownItemView.ItemActionListener action;
    private Context context;
    private ArrayList itemsList;
    private String layoutFlag;
    private String selectedText;

    /**
     * The list starts empty, so getCount is 0 until setItems receives a non-empty array.
     */
    public DropDownAdapter(Context context, String layoutFlag,
            DropDownItemView.ItemActionListener action) {
        this.context = context;
        this.itemsList = new ArrayList();
        this.layoutFlag = layoutFlag;
        this.action = action;
    }

    public String getItemAt(int index) {
        return (String) this.itemsList.get(index);
    }

    /**
     * Removes the first equal entry. If that entry was the selection and items remain, the
     * selection moves to the new first item: ["a","b"] with "a" selected becomes ["b"] with "b"
     * selected. If the list empties, the old selection text stays, and the redraw runs even when
     * nothing matched.
     */
    public void removeItem(String text) {
        if (this.itemsList.remove(text) && this.selectedText != null) {
            if (this.selectedText.equals(text)) {
                if (this.itemsList.size() > 0) {
                    this.selectedText = (String) this.itemsList.get(0);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null or empty array is ignored, so the previous items and selection remain. Otherwise the
     * list is replaced, not appended to.
     */
    public void setItems(String[] items, String selected) {
        if (items != null && items.length != 0) {
            this.itemsList.clear();
            this.selectedText = selected;
            for (String item : items) {
                this.itemsList.add(item);
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectedItem(String text) {
        this.selectedText = text;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows carry their DropDownItemView in a ViewHolder tag, so only new rows
        // construct a view. Every row is rebound with the current text, selection and listener.
        ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            DropDownItemView itemView = new DropDownItemView(this.context, this.layoutFlag);
            vh.itemView = itemView;
            view = itemView;
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        vh.itemView.setItem((String) this.itemsList.get(position), this.selectedText, this.action);
        return view;
    }

    static class ViewHolder {
        DropDownItemView itemView;
    }
}
