package com.renbenix.plugin.substitute.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * One row of a BaseListAdapter: the row view, the row's current position and its looked-up child
 * views.
 */
public class ViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();
    int position;

    ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getConvertView() {
        return (T) convertView;
    }

    public View getItemView() {
        return convertView;
    }

    public View getView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public View findViewById(int id) {
        return getView(id);
    }

    public int getPosition() {
        return position;
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }
}
