package com.renbenix.plugin.substitute.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.entity.BtmPicBean;
import com.yyzzt.R;

import java.util.List;

/**
 * A row of picture buttons at the bottom of the screen; a tap goes to the listener with the
 * button's position.
 */
public class ItemMenuDialog extends Dialog {

    public ItemMenuDialog(Activity activity, List<BtmPicBean> items, AdapterView.OnItemClickListener listener) {
        super(activity, R.style.MyDialog);
        setContentView(R.layout.dialog_item_menu);
        getWindow().setGravity(Gravity.BOTTOM);
        GridView grid = (GridView) findViewById(R.id.gv_item_menu);
        grid.setNumColumns(items.size());
        grid.setAdapter(new BaseListAdapter<BtmPicBean>(activity, items, R.layout.item_menu_pic) {
            @Override
            public void convert(ViewHolder holder, BtmPicBean item) {
                ((ImageView) holder.getView(R.id.iv_menu_pic)).setImageResource(item.getResId());
            }
        });
        grid.setOnItemClickListener(listener);
    }
}
