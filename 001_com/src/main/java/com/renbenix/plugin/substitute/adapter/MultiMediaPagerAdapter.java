/*
 * Shows the same list of multimedia messages on every ViewPager page and records which rows the
 * user has ticked. One list adapter is built in the constructor and set on the ListView of each
 * page that instantiateItem inflates. setMsgs gives that adapter new data. setSelectMode shows or
 * hides each row's tick area and empties the recorded selection. Row clicks add or remove
 * positions in selectedPositions, and bindItem reads the same list to draw each tick icon.
 */
package com.renbenix.plugin.substitute.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.entity.MultiMediaMsg;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

public class MultiMediaPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> pageTitles;
    /**
     * Starts empty and is handed to the list adapter; setMsgs replaces both this field and the
     * adapter's data.
     */
    private List<MultiMediaMsg> msgs = new ArrayList<>();
    private BaseListAdapter<MultiMediaMsg> adapter;
    private boolean selectMode;
    /**
     * Holds row positions rather than messages, as read from the row holder at click time;
     * setSelectMode empties it.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    public MultiMediaPagerAdapter(Context context, List<String> pageTitles) {

        this.pageTitles = pageTitles;
        this.context = context;

        adapter = new BaseListAdapter(context, msgs, R.layout.item_multi_media_msg) {
            @Override
            public void convert(ViewHolder holder, Object object) {
                bindItem(holder, (MultiMediaMsg) object);
            }

            public void bindItem(final ViewHolder holder, MultiMediaMsg multiMediaMsg) {
                // Reads the outer field at bind time, so after setMsgs the check looks at the new
                // list; with no messages the row is left unbound.
                if (msgs.size() > 0) {
                    TextView textViewTime = (TextView) holder.getView(R.id.tv_multimedia_time);
                    TextView textViewContent = (TextView) holder.getView(R.id.tv_multimedia_title);
                    final ImageView imageView = (ImageView) holder.getView(R.id.iv_select_multimedia);
                    RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_select_multimedia);
                    textViewTime.setText(multiMediaMsg.getDate());
                    textViewContent.setText(multiMediaMsg.getTitle());
                    if (selectMode) {
                        relativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        relativeLayout.setVisibility(View.GONE);
                    }
                    // Drawing the icon from the recorded positions lets a recycled row show the
                    // tick state of the position it now holds, not of the one it held before.
                    imageView.setImageResource(selectedPositions.contains(holder.getPosition())
                            ? R.drawable.img_select : R.drawable.img_select_none);
                    relativeLayout.setOnClickListener(new View.OnClickListener() {

                        // The flag lives in this listener, and every bind makes a new listener. A
                        // rebound row therefore starts from the recorded positions, as its icon does.
                        boolean selected = selectedPositions.contains(holder.getPosition());

                        @Override
                        public void onClick(View v) {
                            if (selected) {
                                selected = false;
                                imageView.setImageResource(R.drawable.img_select_none);
                                // Boxing matters here: List.remove(int) removes by index, so
                                // without Integer.valueOf position 3 would drop the fourth entry
                                // instead of the value 3.
                                selectedPositions.remove(Integer.valueOf(holder.getPosition()));
                            } else {
                                selected = true;
                                imageView.setImageResource(R.drawable.img_select);
                                selectedPositions.add(holder.getPosition());
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without a parent and added to the container by hand; returning the
        // view itself is what lets isViewFromObject match pages by identity.
        View view = LayoutInflater.from(context).inflate(R.layout.viewpage_item_multimedia, null);
        bindListView(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void bindListView(View view, int position) {
        ListView listView = (ListView) view.findViewById(R.id.lv_multi);
        listView.setAdapter(adapter);
    }

    @Override
    public int getCount() {
        // One page per title; a null title list yields no pages.
        return pageTitles != null ? pageTitles.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void setMsgs(List<MultiMediaMsg> msgs) {
        this.msgs = msgs;
        adapter.setData(msgs);
        adapter.notifyDataSetInvalidated();
    }

    public void setSelectMode(boolean selectMode) {
        // Clearing before the refresh makes every row redraw with its tick icon off, whether
        // select mode is turning on or off.
        selectedPositions.clear();
        this.selectMode = selectMode;
        adapter.notifyDataSetChanged();
    }
}
