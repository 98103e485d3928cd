/*
 * Shows a five-tab pager of multimedia message lists, with an animated underline under the active
 * tab and an edit/delete mode. initView inflates the layout and builds the pager and adapter,
 * which loads page 0. It then wires each tab to ViewPager.setCurrentItem, sizes the underline and
 * creates the delete dialog. Every page change, from a swipe or a tab tap, goes through
 * TabPageChangeListener, which slides the underline from currentPage to the new index and reloads
 * that page's messages. The edit button's label doubles as the mode flag: "编辑" enters select mode,
 * and any other label opens the confirm dialog, whose buttons both restore "编辑" and leave select
 * mode.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.adapter.MultiMediaPagerAdapter;
import com.renbenix.plugin.substitute.avatar.ConfirmDialog;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.entity.MultiMediaMsg;
import com.renbenix.plugin.substitute.view.PagerContainer;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

public class MultiMediaFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;
    private TextView titleText;
    private TextView editText;
    private ImageView backIcon;
    private ImageView bottomLine;
    private TextView tabAll;
    private TextView tabHealth;
    private TextView tabArt;
    private TextView tabMovie;
    private TextView tabOther;
    //ViewPager的容器
    private PagerContainer pagerContainer;
    private ViewPager viewPager;
    /**
     * Pixel sizes computed in initIndicator from the screen width; tabOffsetN is the left edge of
     * tab N, e.g. a 1080px screen gives tabWidth 216 and offsets 432, 648 and 864.
     */
    private int lineWidth;
    private int tabWidth;
    private int tabOffset2;
    private int tabOffset3;
    private int tabOffset4;
    //当前页码
    private int currentPage = 0;

    /**
     * Shared by the pager, loadPageData and both dialog buttons, so it must exist before any of
     * them run; initViewPager creates it.
     */
    private MultiMediaPagerAdapter adapter;

    private ConfirmDialog confirmDialog;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_multi_media, container, false);

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        editText = (TextView) rootView.findViewById(R.id.tv_ensure);
        backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
        bottomLine = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
        tabAll = (TextView) rootView.findViewById(R.id.tv_tab_all);
        tabHealth = (TextView) rootView.findViewById(R.id.tv_tab_health);
        tabArt = (TextView) rootView.findViewById(R.id.tv_tab_art);
        tabMovie = (TextView) rootView.findViewById(R.id.tv_tab_movie);
        tabOther = (TextView) rootView.findViewById(R.id.tv_tab_other);

        // The edit label text is compared exactly in onClick, so the string set here and in the
        // dialog buttons must stay identical.
        titleText.setText("消息");
        editText.setText("编辑");
        editText.setVisibility(View.VISIBLE);

        pagerContainer = (PagerContainer) rootView.findViewById(R.id.pager_container_multimedia);
        // Must run before the tab listeners are used, since they and loadPageData all go through
        // viewPager and adapter.
        initViewPager();

        //监听事件
        backIcon.setOnClickListener(this);
        editText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        // Each listener's index equals the pager position of its tab; the click only moves the
        // pager and leaves the underline and data to the page change listener.
        tabAll.setOnClickListener(new TabClickListener(0));
        tabHealth.setOnClickListener(new TabClickListener(1));
        tabArt.setOnClickListener(new TabClickListener(2));
        tabMovie.setOnClickListener(new TabClickListener(3));
        tabOther.setOnClickListener(new TabClickListener(4));
        //初始化移动的横线
        initIndicator();
        // One dialog instance is built here and reused for every delete request.
        initDeleteDialog();
        return rootView;
    }

    private void initDeleteDialog() {
        confirmDialog = new ConfirmDialog(getOwner());
        confirmDialog.setMessageText("确定删除选中的消息?");
        confirmDialog.setTitleText("提示");
        confirmDialog.setButtons(StringResolver.getString(R.string.ensure), "#0078ff", StringResolver.getString(R.string.cancel_),
                "#0078ff");
        confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Confirm resets the label and select mode, then rebuilds the current page's list
                // through loadPageData.
                editText.setText("编辑");
                adapter.setSelectMode(false);
                confirmDialog.dismiss();
                loadPageData(currentPage);
            }

            @Override
            public void onCancel() {
                // Cancel resets the same state but keeps the list as it is.
                editText.setText("编辑");
                adapter.setSelectMode(false);
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * 初始化viewPager和页面列表
     */
    private void initViewPager() {
        viewPager = pagerContainer.getViewPager();
        // The five entries give the adapter its page count; each value matches its page index.
        List<String> dataList = new ArrayList<>();
        dataList.add("0");
        dataList.add("1");
        dataList.add("2");
        dataList.add("3");
        dataList.add("4");
        adapter = new MultiMediaPagerAdapter(getOwner(), dataList);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count (5) keeps every page alive, so switching tabs does not
        // recreate pages.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        //设置两个页面间的间隔
        viewPager.setPageMargin(50);
        // Lets children draw outside the pager's bounds, together with the 50px gap between pages
        // set just above.
        viewPager.setClipChildren(false);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
        // Loaded directly because setting the adapter does not call onPageSelected for the first
        // page.
        loadPageData(0);
    }

    /**
     * 初始化移动的横线
     */
    private void initIndicator() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getActivity() is used while the view is being created, so the fragment is attached at
        // this point.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        final int screenWidth = outMetrics.widthPixels;

        // 横线初始位置，这里设置横线的宽度为一个Tab的宽度
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The underline is one tab wide and 4px high, e.g. 1080 / 5.0 = 216px.
        param.width = (int) (screenWidth / 5.0);
        param.height = 4;
        bottomLine.setLayoutParams(param);
        lineWidth = bottomLine.getLayoutParams().width;
        // Insets the underline's content by a quarter of its width on each side, e.g. 54px of 216.
        int padding = lineWidth / 4;
        bottomLine.setPadding(padding, 0, padding, 0);
        tabWidth = (int) (screenWidth / 5.0);
        tabOffset2 = tabWidth * 2;
        tabOffset3 = tabWidth * 3;
        tabOffset4 = tabWidth * 4;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 左上角返回按钮
            case R.id.iv_back:
                CommonUtils.xjbBackToHome();
                break;
            case R.id.tv_ensure:
                // The label decides the action: "编辑" switches to "删除" and turns on selection;
                // pressing it again shows the confirm dialog.
                if(editText.getText().toString().equals("编辑")){
                    editText.setText("删除");
                    adapter.setSelectMode(true);
                }else {
                    confirmDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 页面改变监听器
     */
    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Holds the animation last started; it is reset to null at the start of every
         * slideIndicator call.
         */
        Animation currentAnimation = null;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // slideIndicator must run first, because it still reads currentPage as the old page
            // before updating it.
            slideIndicator(position);
            loadPageData(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * 动画开始，移动横线到对应位置的tab
         * @param position  当前所处的页码，从0开始
         */
        private void slideIndicator(int position) {
            currentAnimation = null;
            // Selecting the page already shown does nothing, so no animation runs from a position
            // to itself.
            if (position == currentPage) {
                return;
            }
            int offset2 = 0;
            // Maps the target page to its left offset; any value outside 0–4 falls back to 0.
            int toOffset1 = position==0?0:(position == 1) ? tabWidth : (position == 2) ? tabOffset2 : (position == 3)?tabOffset3 : (position == 4) ? tabOffset4:0;
            // Maps the old page to its offset, e.g. going from page 1 to page 3 on a 1080px screen
            // animates from 216 to 648.
            if (currentPage == 0) {
                offset2 = 0;
            } else if (currentPage == 1) {
                offset2 = tabWidth;
            } else if (currentPage == 2) {
                offset2 = tabOffset2;
            } else if(currentPage == 3){
                offset2 = tabOffset3;
            }else if (currentPage ==4){
                offset2 = tabOffset4;
            }

            // 动画
            currentAnimation = new TranslateAnimation(offset2, toOffset1, 0, 0);
            // currentPage changes only here, and only when the page actually differs.
            currentPage = position;
            currentAnimation.setFillAfter(true);// True:横线停在动画结束位置
            currentAnimation.setDuration(300);
            //动画开始
            bottomLine.startAnimation(currentAnimation);
        }
    }

    /**
     * 页签点击监听器
     */
    public class TabClickListener implements View.OnClickListener {
        /**
         * Fixed when the listener is built; each tab gets its own instance.
         */
        private int pageIndex = 0;

        public TabClickListener(int i) {
            pageIndex = i;
        }

        @Override
        public void onClick(View v) {
            // ViewPager reports onPageSelected only when the index differs from the current item,
            // so tapping the active tab does nothing.
            viewPager.setCurrentItem(pageIndex);
        }
    }

    /**
     * 根据页面位置生成示例消息，填充到MultiMediaPagerAdapter中
     * @param position 页面位置
     */
    private void loadPageData(int position) {
        // Builds four messages from the position alone, e.g. position 2 gives date "2月" and titles
        // "第2页第一个" to "第2页第四个".
        MultiMediaMsg msg1 = new MultiMediaMsg();
        msg1.setDate(position + "月");
        msg1.setTitle("第" + position + "页第一个");
        MultiMediaMsg msg2 = new MultiMediaMsg();
        msg2.setDate(position + "月");
        msg2.setTitle("第" + position + "页第二个");
        MultiMediaMsg msg3 = new MultiMediaMsg();
        msg3.setDate(position + "月");
        msg3.setTitle("第" + position + "页第三个");
        MultiMediaMsg msg4 = new MultiMediaMsg();
        msg4.setDate(position + "月");
        msg4.setTitle("第" + position + "页第四个");
        ArrayList<MultiMediaMsg> msgList = new ArrayList<>();
        msgList.add(msg1);
        msgList.add(msg2);
        msgList.add(msg3);
        msgList.add(msg4);
        // Replaces the adapter's message list with these four on every page change and after a
        // confirmed delete.
        adapter.setMsgs(msgList);
    }

    @Override
    public String getRealName() {
        return "MultiMedia";
    }
}
