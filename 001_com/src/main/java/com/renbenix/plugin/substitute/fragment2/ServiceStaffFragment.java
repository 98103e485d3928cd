/*
 * Shows a four-page pager: pages 0 to 2 list orders of status 2, 3 and 4, fetched from
 * "/app/user/getorderlist" five rows per page with pull-to-refresh and load-more, and page 3 is a
 * form for placing an order. A row of tab labels and an animated underline follow the selected
 * page through PageChangeListener, moveIndicator and highlightTab. The order form waits for a card
 * read delivered as a message to a Handler published in the host's global map under "NFCHandler".
 * It shows goods and services taken from the "SelGoods" and "SelService" entries and sends them to
 * "/app/user/addOrder" with the customer id stored under "ppid". Each time the fragment is shown
 * it loads the avatar and profile name, starts location uploads, and consumes a "finishPay" flag
 * by rebuilding the pager and jumping to page 1.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.LocationHelper;
import com.renbenix.plugin.substitute.common.NFCCardInfo;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.OrderAccpetOrderAddReqInfo;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.entity.OrderServicePackageInfo;
import com.renbenix.plugin.substitute.entity.PeopleCard;
import com.renbenix.plugin.substitute.entity.Product;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.view.ChildViewPager;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.MyListView;
import com.renbenix.plugin.substitute.view.XListView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.tencent.map.geolocation.TencentLocation;
import com.yyzzt.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 工单
 */
public class ServiceStaffFragment extends BaseFragment implements OnClickListener {
    private CircleImageView contactAvatar;
    MyListView goodsList;
    MyListView serviceList;
    private TextView serviceAppText;
    private TextView orderCountText;
    private ChildViewPager pager;
    private ImageView orderTipIcon;
    private TextView orderSentTab, orderCompleteTab, orderUndoTab, addOrderText;
    private OrderPagerAdapter pagerAdapter;
    private ImageView bottomLine;
    /**
     * Underline width in pixels, taken back from the layout params in setupIndicator, so it equals
     * a quarter of the screen width.
     */
    private int underlineWidth;
    /**
     * Page index where the underline currently rests. moveIndicator animates from this tab's
     * offset and then overwrites it, so it must only change there.
     */
    private int currentTab;
    /**
     * Underline x offsets for tabs 1 to 4, as multiples of a quarter of the screen width; a 1080
     * px screen gives 270, 540, 810 and 1080.
     */
    private int quarterWidth, halfWidth, threeQuarterWidth, fullWidth;
    private Animation indicatorAnimation = null;
    private int currentPosition = 0;
    private LocationHelper locationHelper;
    /**
     * Holds whichever page view instantiateItem built most recently; each new page overwrites it.
     */
    private View currentPageView;
    /**
     * The handler this fragment published under "NFCHandler", kept so onDestroyView can tell
     * whether the global entry is still its own.
     */
    private Handler nfcHandler;
    /**
     * Filled from the global "SelGoods" list by loadSelectedItems; the same list objects back the
     * page-3 adapters and are read by the order button, so they are cleared and refilled rather
     * than replaced.
     */
    List<Product> selectedGoods = new ArrayList<>();
    List<OrderServicePackageInfo> selectedServices = new ArrayList<>();

    /**
     * Inflates the layout, binds the views and wires the tab labels to pages. setupPager runs last
     * because it needs both the pager and the underline view.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_service_staff, container, false);

        pager = (ChildViewPager) view.findViewById(R.id.my_view_pager);
        orderSentTab = (TextView) view.findViewById(R.id.tv_order_had_send);
        orderCompleteTab = (TextView) view.findViewById(R.id.tv_order_had_complete);
        orderUndoTab = (TextView) view.findViewById(R.id.tv_order_had_undo);
        serviceAppText = (TextView) view.findViewById(R.id.tv_master_service_app);
        orderCountText = (TextView) view.findViewById(R.id.tv_master_order_count);
        bottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
        contactAvatar = (CircleImageView) view.findViewById(R.id.civ_master_contact_myphoto);
        orderTipIcon = (ImageView) view.findViewById(R.id.iv_master_order_tip);
        addOrderText = (TextView) view.findViewById(R.id.tv_addOrder);

        contactAvatar.setOnClickListener(this);
        orderTipIcon.setOnClickListener(this);
        orderSentTab.setOnClickListener(new TabClickListener(0));
        orderCompleteTab.setOnClickListener(new TabClickListener(1));
        orderUndoTab.setOnClickListener(new TabClickListener(2));
        // The "add order" label opens page 3, the order form, which has no underlined tab of its
        // own.
        addOrderText.setOnClickListener((new TabClickListener(3)));

        setupPager();
        return view;
    }

    /**
     * Fetches page 1 of status-2 orders only to read the server's totalCount and show it as a
     * badge; the list rows in the reply are ignored here.
     */
    public void refreshOrderCount() {
        OrderInfo info = new OrderInfo();
        info.setOrder_status(2);
        info.setPageNo(1);

        // The reply is handled in the callback; processMessage updates the badge and onError does
        // nothing.
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getorderlist", "orderInfo", info, new ResultCallback() {

            @Override
            public void processMessage(String result) {
                // Empty text, "[]" and "{}" are treated as "no data", and the badge keeps its
                // previous state.
                if (!TextUtils.isEmpty(result) && !result.equals("[]")) {
                    if (!result.equals("{}")) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            try {
                                // JSONObject.get throws a JSONException when "totalCount" is
                                // missing rather than returning null, so that case ends in the
                                // catch below and the badge is left unchanged.
                                if (resultJson.get("totalCount") != null) {
                                    int count = Integer.valueOf(resultJson.get("totalCount").toString());
                                    if (count > 0) {
                                        orderCountText.setVisibility(View.VISIBLE);
                                        orderCountText.setText(count + "");
                                    } else {
                                        orderCountText.setVisibility(View.GONE);
                                        orderCountText.setText("");
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            L.e(e.toString());
                        }
                    }
                }
            }

            // Errors are ignored, so a failed request leaves the badge as it was.
            @Override
            public void onError(int errCode) {

            }

        });

    }

    /**
     * Installs the adapter, the page listener and the underline geometry. This must run after the
     * pager and bottomLine fields are bound.
     */
    private void setupPager() {
        List<String> payAmountWithEvaluationTag = new ArrayList<>();
        payAmountWithEvaluationTag.add("0");
        payAmountWithEvaluationTag.add("1");
        payAmountWithEvaluationTag.add("2");
        payAmountWithEvaluationTag.add("3");
        pagerAdapter = new OrderPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Only the current page and one neighbour on each side stay alive. Pages farther away are
        // destroyed and later rebuilt by instantiateItem, which starts their list again from page
        // 1.
        pager.setOffscreenPageLimit(1);
        pager.setClipChildren(false);
        pager.setOnPageChangeListener(new PageChangeListener());
        setupIndicator();
    }

    /**
     * Sizes the underline to one tab (a quarter of the screen) and works out the offsets
     * moveIndicator uses. It needs the fragment to be attached, because it reads the display
     * through getActivity().
     */
    private void setupIndicator() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Width is a quarter of the screen and height is 4 px; on a 1080 px screen this gives 270
        // px.
        layoutParams.width = (int) (screenWidth / 4.0);
        layoutParams.height = 4;
        bottomLine.setLayoutParams(layoutParams);
        underlineWidth = bottomLine.getLayoutParams().width;

        // Insets the drawn line by a quarter of its width on each side; with a width of 270 the
        // padding is 67 on each side (integer division of 67.5).
        int paddingUnit = underlineWidth / 4;
        bottomLine.setPadding(paddingUnit, 0, paddingUnit, 0);
        // Recomputed from the screen width rather than from underlineWidth, but both equal the
        // same integer quarter.
        quarterWidth = (int) (screenWidth / 4.0);
        halfWidth = quarterWidth * 2;
        threeQuarterWidth = quarterWidth * 3;
        fullWidth = quarterWidth * 4;
    }

    /**
     * Handles the avatar, which opens the settings fragment, and the order tip icon, which
     * rebuilds the pager on its first tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.civ_master_contact_myphoto:
                FragmentSwitcher.getInstance().chgFragment(MasterSettingFragment.class.getName());
                break;

            case R.id.iv_master_order_tip:
                // Removing every page and setting the same adapter again makes the pager build its
                // pages anew, so the list pages load from page 1 again. The underline and the tab
                // colours are then set to tab 0 directly.
                pager.removeAllViews();
                pager.setAdapter(pagerAdapter);
                moveIndicator(0);
                highlightTab(0, orderSentTab, orderCompleteTab, orderUndoTab);
                pagerAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Does the same rebuild as the tip icon, but only when the pager already shows page 0; on any
     * other page it does nothing.
     */
    public void resetToFirstTab() {
        if (pager.getCurrentItem() == 0) {
            pager.removeAllViews();
            pager.setAdapter(pagerAdapter);
            moveIndicator(0);
            highlightTab(0, orderSentTab, orderCompleteTab, orderUndoTab);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the pages, parks the underline on tab 0 and then moves to page 1, the status-3
     * list. That move goes through onPageSelected, so the underline animates from tab 0 to tab 1.
     */
    public void showOrderListAfterPay() {
        pager.removeAllViews();
        pager.setAdapter(pagerAdapter);
        moveIndicator(0);
        highlightTab(0, orderSentTab, orderCompleteTab, orderUndoTab);
        pagerAdapter.notifyDataSetChanged();
        // Because currentTab was set to 0 just above, moveIndicator here animates from offset 0 to
        // quarterWidth.
        pager.setCurrentItem(1);
    }

    /**
     * Keeps the underline, the tab colours and currentPosition in step with swipes and with
     * setCurrentItem calls.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            moveIndicator(position);
            highlightTab(position, orderSentTab, orderCompleteTab, orderUndoTab);
            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Animates the underline from the offset of currentTab to the offset of the new position. For
     * example, on a 1080 px screen, moving from tab 0 to tab 2 slides it from 0 to 540 px over 300
     * ms.
     */
    private void moveIndicator(int position) {
        indicatorAnimation = null;
        // Selecting the tab it already rests on starts no animation, so nothing moves.
        if (position != currentTab) {
            int movePos = 0;
            if (position == 0) {
                movePos = 0;
            } else if (position == 1) {
                movePos = quarterWidth;
            } else if (position == 2) {
                movePos = halfWidth;
            } else if (position == 3) {
                movePos = threeQuarterWidth;
            } else if (position == 4) {
                movePos = fullWidth;
            }

            // The start offset comes from the previous tab, so the slide continues from where the
            // last animation left the line.
            int fromPos = 0;
            if (currentTab == 0) {
                fromPos = 0;
            } else if (currentTab == 1) {
                fromPos = quarterWidth;
            } else if (currentTab == 2) {
                fromPos = halfWidth;
            } else if (currentTab == 3) {
                fromPos = threeQuarterWidth;
            } else if (position == 4) {
                fromPos = fullWidth;
            }

            // A TranslateAnimation only shifts where the line is drawn, so the offsets are
            // relative to its laid-out position at tab 0.
            indicatorAnimation = new TranslateAnimation(fromPos, movePos, 0, 0);
            currentTab = position;
            // fillAfter keeps the line drawn at the end offset after the 300 ms; without it the
            // line would jump back to tab 0.
            indicatorAnimation.setFillAfter(true);
            indicatorAnimation.setDuration(300);
            bottomLine.startAnimation(indicatorAnimation);
        }
    }

    /**
     * Unpublishes the card-read handler when this view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Compares by identity, so an "NFCHandler" entry that another screen registered later is
        // left in place. Only this fragment's own handler is removed.
        if (nfcHandler != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCHandler") == nfcHandler) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("NFCHandler");
        }
        nfcHandler = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs each time the fragment is shown: it refreshes the avatar and title, starts location
     * uploads, and acts on a pending "finishPay" flag.
     */
    @Override
    public void onShow() {
        super.onShow();
        AvatarLoader.load(contactAvatar, HostInterfaceManager.getHostApplicationItf().get_me());
        // Fetches the user's own profile to build the title shown in serviceAppText.
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getselfpeopleinfo", null, null,
                new ResultCallback() {

                    @Override
                    public void processMessage(String result) {
                        PeopleInfoApp appInfo = JsonUtils.jsonToBean(result,
                                PeopleInfoApp.class);
                        // The title defaults to the service_app string, is replaced by the
                        // person's name when that is present, and gets "-" plus the merchant name
                        // appended when it is non-empty. For example, "Ann" with merchant "Shop"
                        // gives "Ann-Shop".
                        String appName = StringResolver.getString(R.string.service_app);
                        if(appInfo.getPpl_name() != null) {
                            appName = appInfo.getPpl_name();
                        }
                        if (appInfo.getPpl_merchant_info() != null && !appInfo.getPpl_merchant_info().equals("")) {
                            if (appInfo.getPpl_merchant_info().getPpl_name() != null && !appInfo.getPpl_merchant_info().getPpl_name().equals("")) {
                                appName += "-" + appInfo.getPpl_merchant_info().getPpl_name();
                            }
                        }
                        serviceAppText.setText(appName);
                    }

                    // On failure the label is only made visible; its text is not changed.
                    @Override
                    public void onError(int errCode) {
                        serviceAppText.setVisibility(View.VISIBLE);
                    }

                });

        // Called on every show; startLocationUpload itself skips starting again while the helper
        // is running.
        startLocationUpload();

        // A "1" under "finishPay" is removed before it is acted on, so one flag triggers only one
        // jump to the list. The value is cast to String, so any other type there would throw.
        Object finishPay = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("finishPay");
        if (finishPay != null && ((String) finishPay).equals("1")) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("finishPay");
            showOrderListAfterPay();
        }
    }

    /**
     * Returns the fixed name "ServiceStaff" for this fragment.
     */
    @Override
    public String getRealName() {
        return "ServiceStaff";
    }

    // Highlight the selected tab, dim the rest
    private void highlightTab(int selectedIndex, TextView... tabs) {
        // A tab whose index matches gets the highlight colour and every other tab is set to black.
        // Callers pass three tabs, so index 3 (the order form) leaves all three black.
        for (int i = 0; i < tabs.length; i++) {
            TextView tv = tabs[i];
            if (selectedIndex == i) {
                tv.setTextColor(Color.parseColor("#e62a29"));
            } else {
                tv.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    /**
     * Creates the location helper the first time only, then starts it unless it is already
     * running. The callback given to start uploads the last known coordinates.
     */
    private void startLocationUpload() {
        // The helper is built with the switcher's owner and kept for the fragment's life, so later
        // calls reuse the same instance and its started state.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(
                    FragmentSwitcher.getInstance().getOwner());
        }

        // While the helper reports that it has started, this call only logs and does not register
        // another callback.
        if (locationHelper.isStarted()) {
            Log.e("sub", "正在定位");
        } else {
            Log.e("sub", "开始定位");
            locationHelper.start(new Runnable() {
                @Override
                public void run() {
                    TencentLocation loc = locationHelper.getLastLocation();
                    // With no location available yet, nothing is uploaded and the case is only
                    // logged.
                    if (loc != null) {
                        C2SMethod.uploadLocation(loc.getLatitude(),
                                loc.getLongitude(), locationHelper);
                    } else {
                        Log.e("sub", "loc == null");
                    }
                }
            });
        }
    }

    /**
     * Refreshes the goods and services lists of the order form from the global selections. It acts
     * only while the pager's current item is page 3; on other pages it only logs.
     */
    public void loadSelectedItems() {
        Log.e("sub", "getCurrentItem=" + pager.getCurrentItem());
        // goodsList and serviceList are assigned when page 3 is built, so they are set whenever
        // this branch runs after that page exists.
        if (pager.getCurrentItem() == 3) {
            Object goods = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelGoods");
            // Clearing first means a missing "SelGoods" entry leaves the list empty rather than
            // showing stale items.
            selectedGoods.clear();
            if (goods != null) {
                // The map entry must be an ArrayList of Product; any other type makes this cast
                // throw.
                selectedGoods.addAll((ArrayList<Product>) goods);
            }

            Object service = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelService");
            selectedServices.clear();
            if (service != null) {
                selectedServices.addAll((ArrayList<OrderServicePackageInfo>) service);
            }

            // Each goods row shows the product id, the name, and the current price after a "￥"
            // sign.
            BaseListAdapter goodsAdapter = new BaseListAdapter(getOwner(),
                    selectedGoods, R.layout.item_addordr_choice) {
                @Override
                public void convert(ViewHolder holder, Object item) {
                    bind(holder, (Product) item);
                }

                public void bind(ViewHolder holder, Product info) {
                    TextView tv_cid = (TextView) holder.getView(R.id.tv_cid);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    TextView tv_price = (TextView) holder.getView(R.id.tv_price);

                    tv_cid.setText(info.getId() + "");
                    tv_name.setText(info.getName());
                    tv_price.setText("￥" + info.getNowPrice());
                }
            };
            goodsList.setAdapter(goodsAdapter);

            // Service rows reuse the same row layout, filling the three text fields in the same
            // order.
            BaseListAdapter serviceAdapter = new BaseListAdapter(getOwner(),
                    selectedServices, R.layout.item_addordr_choice) {
                @Override
                public void convert(ViewHolder holder, Object item) {
                    bind(holder, (OrderServicePackageInfo) item);
                }

                public void bind(ViewHolder holder, OrderServicePackageInfo info) {
                    TextView tv_cid = (TextView) holder.getView(R.id.tv_cid);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    TextView tv_price = (TextView) holder.getView(R.id.tv_price);

                    // For services, the three columns hold the order number, the product name and
                    // the service package name.
                    tv_cid.setText(info.getOrder_no() + "");
                    tv_name.setText(info.getProduct_name());
                    tv_price.setText(info.getService_package_name() + "");
                }
            };
            serviceList.setAdapter(serviceAdapter);
        }

    }

    /**
     * Always reports four pages. Pages 0 to 2 are status lists built on demand, and page 3 is the
     * order form; every page is a freshly inflated view, and that view is also the page's key.
     */
    public class OrderPagerAdapter extends PagerAdapter {
        private List<View> pageViews = new ArrayList<>();
        /**
         * dateTimeFormat parses the server's time strings and dateMinuteFormat re-prints them
         * without seconds; priceFormat always shows two decimals, so 12.5 becomes "12.50".
         */
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DecimalFormat priceFormat = new DecimalFormat("#0.00");
        /**
         * Not used for paging; each list tab keeps its own page counter in instantiateItem.
         */
        private int currentPage = 1;
        /**
         * Maps order status (2, 3 or 4) to the latest totalCount the server returned.
         * requestOrderList fills it; onLoadMore and the status-2 badge read it.
         */
        private Map<Integer, Integer> totalCountByStatus = new HashMap<>();

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * Exceptions from removal are printed and otherwise ignored.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Removes the page's own view and drops it from the list of created views.
                ((ViewPager) container).removeView((View) object);
                pageViews.remove(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the view for one page and adds it to the container. Each call creates a new list,
         * adapter and page counter, so a rebuilt page always starts again from page 1.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
                // Positions 0 to 2 are order lists; only position 3 takes the else branch and
                // builds the order form.
                if (position != 3) {
                    currentPageView = LayoutInflater.from(getOwner()).inflate(
                            R.layout.viewpage_item_multimedia, null);
                    final XListView listView = (XListView) V.f(currentPageView, R.id.lv_multi);
                    // The row list and the page counter belong to this one page. They are captured
                    // by both the adapter and the pull listener, so refresh and load-more always
                    // work on the same list.
                    final List<OrderBasicInfoWeb> list = new ArrayList<>();
                    // This is a one-element array so the anonymous listener can change the
                    // counter; it holds the last page number requested.
                    final int[] tabPage = {1};
                    final BaseListAdapter adapter = new BaseListAdapter(getOwner(),
                            list, R.layout.item_work_order_style_circle) {
                        @Override
                        public void convert(ViewHolder holder, Object item) {
                            bind(holder, (OrderBasicInfoWeb) item);
                        }

                        public void bind(ViewHolder holder, final OrderBasicInfoWeb web) {
                            // Rows are filled only when the backing list holds data.
                            if (list != null && list.size() > 0) {
                                View adapterItemView = holder.getConvertView();
                                TextView tv_item_order_name = (TextView) adapterItemView.findViewById(R.id.tv_item_order_name);
                                TextView tv_item_order_price = (TextView) adapterItemView.findViewById(R.id.tv_item_order_price);
                                TextView tv_item_order_state = (TextView) adapterItemView.findViewById(R.id.tv_item_order_state);
                                TextView tv_item_order_create_time = (TextView) adapterItemView.findViewById(R.id.tv_item_order_create_time);
                                TextView tv_item_service_time = (TextView) adapterItemView.findViewById(R.id.tv_item_service_time);
                                TextView tv_item_time =  (TextView) adapterItemView.findViewById(R.id.tv_item_time);
                                TextView tv_item_order_price_title = (TextView) adapterItemView.findViewById(R.id.tv_item_order_price_title);
                                TextView tv_item_order_price_num = (TextView) adapterItemView.findViewById(R.id.tv_item_order_price_num);
                                CircleImageView iv_item_order_icon = (CircleImageView) adapterItemView.findViewById(R.id.iv_item_order_icon);
                                tv_item_order_name.setText(safeText(web.getProduct_name()));
                                // With a quantity of 2 and a price of 12.5, the line reads "数量:2
                                // 单价:¥12.50"; a null price leaves the unit-price part blank.
                                Double price = web.getProduct_price();
                                tv_item_order_price_num.setText( "数量:" + safeText(String.valueOf(web.getProduct_num())) + "        单价:" +
                                        ((price != null) ? "\u00a5"+priceFormat.format(price) : "") );
                                // A null amount shows the "¥" sign alone.
                                tv_item_order_price.setText("\u00a5"
                                        + ((web.getAmount() == null) ? "" : priceFormat.format(web.getAmount())));
                                // Expects a non-null status; values 1 to 4 map to labels through
                                // statusLabel, and any other value shows an empty label.
                                tv_item_order_state.setText(""
                                        + statusLabel(web.getOrder_status().intValue()));
                                try {
                                    // Drops the seconds from "yyyy-MM-dd HH:mm:ss", e.g. 14:30:15
                                    // becomes 14:30. Blank or unparsable text throws
                                    // ParseException here and shows the label alone.
                                    tv_item_order_create_time.setText( "下单时间:" +
                                            dateMinuteFormat.format(dateTimeFormat.parse(safeText(web.getCreate_time_str()))));
                                } catch (ParseException e) {
                                    tv_item_order_create_time.setText("下单时间:");
                                }
                                // Uses the same seconds-dropping conversion for the planned
                                // service time, and shows blank text when parsing fails.
                                try {
                                    tv_item_service_time.setText(
                                            dateMinuteFormat.format(dateTimeFormat.parse(safeText(web.getService_plan_time_str()))));
                                } catch (ParseException e) {
                                    tv_item_service_time.setText("");
                                }
                                // Status-2 rows draw their times and price in red; every other
                                // status uses black54, so recycled rows get their colours reset
                                // here.
                                if (web.getOrder_status().intValue() == 2) {
                                    tv_item_service_time.setTextColor(mContext.getResources().getColor(R.color.red));
                                    tv_item_time.setTextColor(mContext.getResources().getColor(R.color.red));
                                    tv_item_order_price_title.setTextColor(mContext.getResources().getColor(R.color.red));
                                    tv_item_order_price.setTextColor(mContext.getResources().getColor(R.color.red));
                                } else {
                                    tv_item_service_time.setTextColor(mContext.getResources().getColor(R.color.black54));
                                    tv_item_time.setTextColor(mContext.getResources().getColor(R.color.black54));
                                    tv_item_order_price_title.setTextColor(mContext.getResources().getColor(R.color.black54));
                                    tv_item_order_price.setTextColor(mContext.getResources().getColor(R.color.black54));
                                }
                                // Status-3 rows additionally show the state label in green_h.
                                if (web.getOrder_status().intValue() == 3) {
                                    tv_item_order_state.setTextColor(mContext.getResources().getColor(R.color.green_h));
                                }
                                String url = "http://"
                                        + mContext.getResources().getString(R.string.store_img)
                                        + web.getProduct_picture();
                                com.squareup.picasso.Picasso.with(mContext).load(url)
                                        .error(R.drawable.work_order_balck).into(iv_item_order_icon);

                                // Tapping a row opens the order detail fragment and passes the
                                // whole order as JSON under the key "OrderBasicInfoWeb".
                                adapterItemView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("OrderBasicInfoWeb",
                                                JsonUtils.objectToJson(web));
                                        FragmentSwitcher.getInstance().chgFragment(
                                                OrderDetailFragment.class.getName(), bundle);
                                    }
                                });
                            }
                        }

                    };
                    // Enables both pull directions. Refresh restarts from page 1, and load-more
                    // asks for the next page only while the total allows it.
                    listView.setAdapter(adapter);
                    listView.setPullLoadEnable(true);
                    listView.setPullRefreshEnable(true);
                    listView.setXListViewListener(new XListView.XListViewListener() {
                        @Override
                        public void onRefresh() {
                            // Pull-to-refresh resets the counter, so the reply replaces the list
                            // instead of adding to it.
                            tabPage[0] = 1;
                            loadTabData(list, listView, adapter, position, tabPage[0]);
                        }

                        @Override
                        public void onLoadMore() {
                            try {
                                // Maps the page to the same status loadTabData uses: 0 to 2, 1 to
                                // 3 and 2 to 4.
                                int status = 0;
                                switch (position) {
                                    case 0:
                                        status = 2;
                                        break;
                                    case 1:
                                        status = 3;
                                        break;
                                    case 2:
                                        status = 4;
                                        break;
                                }
                                // Loads another page only while the rows already requested (five
                                // per page) are fewer than the server's total for this tab's
                                // status. For example, with a total of 12, pages 2 and 3 are
                                // fetched (5 < 12, 10 < 12) and then it stops (15 ≥ 12). If no
                                // total has arrived for that status yet, nothing is loaded and
                                // the footer is stopped.
                                Integer total = totalCountByStatus.get(status);
                                if (total != null && tabPage[0] * 5 < total) {
                                    tabPage[0]++;
                                    loadTabData(list, listView, adapter, position, tabPage[0]);
                                } else {
                                    listView.stopLoadMore();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // First load of a new page; since the page number is 1, a loading dialog is
                    // shown until the reply arrives.
                    tabPage[0] = 1;
                    loadTabData(list, listView, adapter, position, tabPage[0]);
                } else {
                    // Order form: step1 asks for a card read, the two lists show the selections,
                    // and the button submits the order.
                    currentPageView = LayoutInflater.from(getOwner()).inflate(R.layout.layout_place_an_order, null);
                    final LinearLayout stepOneLayout = (LinearLayout) V.f(currentPageView, R.id.step1);
                    // While step1 is visible, the page is waiting for a card; the handler below
                    // ignores card messages once it is hidden.
                    stepOneLayout.setVisibility(View.VISIBLE);
                    // Clears any customer id left from an earlier card read, so a new form never
                    // sends an old ppid.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ppid");

                    final TextView nameText = (TextView) V.f(currentPageView, R.id.tv_name);
                    final TextView cardNumberText = (TextView) V.f(currentPageView, R.id.tv_card_number);
                    final TextView balanceText = (TextView) V.f(currentPageView, R.id.tv_balance);
                    TextView addService = (TextView) V.f(currentPageView, R.id.add_service);
                    TextView addGoods = (TextView) V.f(currentPageView, R.id.add_goods);
                    // Both links only switch to the selection fragments; the lists here are
                    // refilled from the global map by loadSelectedItems.
                    addService.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentSwitcher.getInstance().chgFragment(ChoiceServiceFragment.class.getName());
                        }
                    });
                    addGoods.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentSwitcher.getInstance().chgFragment(ChoiceGoodsFragment.class.getName());
                        }
                    });

                    // These fields must be set before loadSelectedItems runs, because it installs
                    // adapters on them.
                    goodsList = (MyListView) V.f(currentPageView, R.id.goods_listview);
                    serviceList = (MyListView) V.f(currentPageView, R.id.service_listview);
                    // Fills the lists only if the pager is already on page 3; otherwise they stay
                    // empty until loadSelectedItems is called again.
                    loadSelectedItems();

                    // Handles card-read messages for this form. Message code 11014 carries the
                    // card's internal id in msg.obj, and other codes are ignored.
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                // Acts only while step1 is visible, so once a card has been
                                // resolved further reads do nothing until the form is rebuilt.
                                case 11014:
                                    if (stepOneLayout.getVisibility() == View.VISIBLE) {
                                        Log.e("sub", "nfcId=" + (String) msg.obj);
                                        // A null id sends no request.
                                        if (msg.obj != null) {
                                            String nfcId = (String) msg.obj;
                                            NFCCardInfo info = new NFCCardInfo();
                                            info.setNfc_internal_id(nfcId);
                                            HostInterfaceManager.getHostNetItf()
                                                    .c2s_cmd("/app/user/getPeopleCard", "cardInfo",
                                                            info, new ResultCallback() {

                                                        @Override
                                                        public void processMessage(String data) {
                                                            // Hides step1 as soon as any reply arrives, which
                                                            // stops further card messages from being handled.
                                                            stepOneLayout.setVisibility(View.GONE);
                                                            com.google.gson.Gson gson = new com.google.gson.Gson();
                                                            Log.e("sub", "data=" + data);
                                                            PeopleCard pCard = gson.fromJson(data, PeopleCard.class);
                                                            // Stores the person's id for the order button, which
                                                            // casts it to Long when it builds each goods row.
                                                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ppid", pCard.getId());
                                                            // A card without NFC data leaves the card-number
                                                            // field unchanged instead of failing the whole
                                                            // reply.
                                                            try {
                                                                cardNumberText.setText(pCard.getPpl_nfccard().getNfc_card_number());
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            nameText.setText(pCard.getPpl_name());
                                                            // The balance is parsed as a double and shown with
                                                            // two decimals, so 35 becomes "35.00"; a missing or
                                                            // non-numeric balance leaves the field unchanged.
                                                            try {
                                                                balanceText.setText(priceFormat.format(Double.valueOf(pCard.getPpl_trans_summary().getBalance())));
                                                            } catch (Exception e) {
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(int errCode) {
                                                            // Only error code 111 shows the "card not found"
                                                            // toast; every other code is silent.
                                                            if (errCode == 111) {
                                                                HostInterfaceManager.getHostApplicationItf()
                                                                        .toast(StringResolver.getString(R.string.no_found_nfc));
                                                            }
                                                        }
                                                    });
                                        }
                                    }

                                    break;
                            }
                            // Returning false lets the Handler's own handleMessage run after this
                            // callback as well.
                            return false;
                        }
                    });
                    // Publishes the handler under "NFCHandler" and remembers it, so onDestroyView
                    // can unpublish it only while it is still the registered one.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCHandler", handler);
                    nfcHandler = handler;

                    // Builds one request holding goods orders and service entries, and sends it
                    // only when at least one item is selected.
                    Button btn = (Button) V.f(currentPageView, R.id.btn_addOrder);
                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ResultCallback callback = new ResultCallback() {
                                @Override
                                public void processMessage(String data) {
                                    // On success the global selections are replaced by new empty
                                    // lists and the local copies are cleared. The pager is then
                                    // rebuilt on tab 0, so the new order appears in a reloaded
                                    // list.
                                    HostInterfaceManager.getHostApplicationItf().toast("下单成功");
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelGoods", new ArrayList<Product>());
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelService", new ArrayList<OrderServicePackageInfo>());
                                    selectedGoods.clear();
                                    selectedServices.clear();
                                    pager.removeAllViews();
                                    pager.setAdapter(pagerAdapter);
                                    moveIndicator(0);
                                    highlightTab(0, orderSentTab, orderCompleteTab, orderUndoTab);
                                    pagerAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(int errCode) {
                                    L.e("error i=" + errCode);
                                    // Error 120 is handled like a success with a "some records
                                    // failed" toast, clearing the selections and rebuilding the
                                    // pager; other codes are only logged.
                                    if (errCode == 120) {
                                        HostInterfaceManager.getHostApplicationItf().toast("部分记录操作失败");
                                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelGoods", new ArrayList<Product>());
                                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelService", new ArrayList<OrderServicePackageInfo>());
                                        selectedGoods.clear();
                                        selectedServices.clear();
                                        pager.removeAllViews();
                                        pager.setAdapter(pagerAdapter);
                                        moveIndicator(0);
                                        highlightTab(0, orderSentTab, orderCompleteTab, orderUndoTab);
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                }
                            };
                            // goodsWebInfoList becomes the request's orderList and
                            // serviceWebInfoList becomes its accpetList.
                            OrderAccpetOrderAddReqInfo info = new OrderAccpetOrderAddReqInfo();
                            List<OrderBasicInfoWeb> goodsWebInfoList = new ArrayList<>();
                            List<OrderBasicInfoWeb> serviceWebInfoList = new ArrayList<>();
                            Object ppid = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ppid");
                            // Each selected product becomes one order row with quantity 1 and
                            // pay_way 3, using its current price as both the amount and the unit
                            // price.
                            if (selectedGoods != null && selectedGoods.size() > 0) {
                                for (Product p : selectedGoods) {
                                    OrderBasicInfoWeb web = new OrderBasicInfoWeb();
                                    web.setProduct_id(Long.valueOf(p.getId()));
                                    // The customer id is attached only when a card was read on
                                    // this form.
                                    if(ppid != null){
                                        web.setPpl_id((Long) ppid);
                                    }
                                    web.setService_item_name(p.getParentCatalogName());
                                    web.setService_type_name(p.getCatalogName());
                                    // A null or empty price becomes "0" and a "￥" sign is
                                    // stripped, so "￥25" is sent as 25.0; text that still isn't a
                                    // number makes Double.valueOf throw inside this click handler.
                                    String nowPrice = p.getNowPrice();
                                    if (nowPrice == null || nowPrice.equals("")) {
                                        nowPrice = "0";
                                    }
                                    if (nowPrice.contains("￥")) {
                                        nowPrice = nowPrice.replace("￥", "");
                                    }
                                    web.setAmount(Double.valueOf(nowPrice));
                                    web.setPay_way(3);
                                    web.setProduct_num(1);
                                    web.setProduct_name(p.getName());
                                    web.setProduct_price(Double.valueOf(nowPrice));
                                    goodsWebInfoList.add(web);
                                }
                            }
                            // Services are sent by id alone; no other field is set on these
                            // entries.
                            if (selectedServices != null && selectedServices.size() > 0) {
                                for (OrderServicePackageInfo w : selectedServices) {
                                    OrderBasicInfoWeb web = new OrderBasicInfoWeb();
                                    web.setId(w.getId());
                                    serviceWebInfoList.add(web);
                                }
                            }
                            // When neither list has items, a toast asks the user to choose at
                            // least one item and no request is sent.
                            if (serviceWebInfoList.size() == 0 && goodsWebInfoList.size() == 0) {
                                HostInterfaceManager.getHostApplicationItf().toast("请您至少选择一种商品或服务!");
                            } else {
                                info.setAccpetList(serviceWebInfoList);
                                info.setOrderList(goodsWebInfoList);
                                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/addOrder", "orderInfo", info, callback);
                            }
                        }
                    });
                }
            // Every built page is recorded and attached, and the view itself is returned as the
            // page's key, which isViewFromObject matches by identity.
            pageViews.add(currentPageView);
            ((ViewPager) container).addView(currentPageView);
            return currentPageView;
        }

        /**
         * Turns null or empty text into "", so labels never show "null".
         */
        private String safeText(String s) {
            return TextUtils.isEmpty(s) ? "" : s;
        }

        /**
         * Turns an order status into its label string; statuses outside 1 to 4 give an empty
         * string.
         */
        private String statusLabel(int status) {
            String state = "";
            switch (status) {
                case 1:
                    state = StringResolver.getString(R.string.no_send_order);
                    break;
                case 2:
                    state = StringResolver.getString(R.string.had_send_order);
                    break;
                case 3:
                    state = StringResolver.getString(R.string.complete);
                    break;
                case 4:
                    state = StringResolver.getString(R.string.had_revocation);
                    break;
            }
            return state;
        }

        /**
         * The page object is the page view itself, so identity is the whole test.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * The inherited result is POSITION_UNCHANGED, so notifyDataSetChanged alone does not
         * rebuild existing pages; the removeAllViews and setAdapter calls are what force that.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Position 0 gets an empty title; positions 1 to 4 reuse the labels that statusLabel gives
         * statuses 1 to 4.
         */
        public CharSequence getPageTitle(int position) {
            String tab = "";
            switch (position) {
                case 0:
                    break;
                case 1:
                    tab = StringResolver.getString(R.string.no_send_order);
                    break;
                case 2:
                    tab = StringResolver.getString(R.string.had_send_order);
                    break;
                case 3:
                    tab = StringResolver.getString(R.string.complete);
                    break;
                case 4:
                    tab = StringResolver.getString(R.string.had_revocation);
            }
            return tab;
        }


        /**
         * Requests one page of rows for a list page, with position 0, 1 and 2 mapped to statuses
         * 2, 3 and 4.
         */
        private void loadTabData(List<OrderBasicInfoWeb> list, XListView listView, BaseListAdapter adapter, int position, int pageNo) {
            // Only the first page shows the loading dialog; both callbacks in requestOrderList
            // dismiss it.
            if (pageNo == 1) {
                LoadingDialog.show("");
            }
            // Position 3 has no case, so no request is sent for it.
            switch (position) {
                case 0:
                    requestOrderList(list, adapter, "/app/user/getorderlist", 2, pageNo, listView);
                    break;
                case 1:
                    requestOrderList(list, adapter, "/app/user/getorderlist", 3, pageNo, listView);
                    break;
                case 2:
                    requestOrderList(list, adapter, "/app/user/getorderlist", 4, pageNo, listView);
                    break;
            }
        }

        /**
         * Sends the status and page number, then merges the reply into the page's list and ends
         * whichever pull gesture is running.
         */
        public void requestOrderList(final List<OrderBasicInfoWeb> list, final BaseListAdapter adapter, String CMD_id,
                                     final int order_state, final int pageNo, final XListView listView) {
            L.e("发送获取工单列表请求");
            ResultCallback callback = new ResultCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void processMessage(String data) {
                    Log.e("sub", "工单列表=" + data);
                    LoadingDialog.dismiss();
                    // Empty text, "[]" and "{}" are treated as no data, and the list is left as it
                    // was.
                    if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
                        if (!data.equals("{}")) {
                            try {
                                JSONObject orderlistJson = new JSONObject(data);
                                List<OrderBasicInfoWeb> orderlist = JsonUtils.jsonToList(
                                        orderlistJson.getString("result"),
                                        new com.google.gson.reflect.TypeToken<List<OrderBasicInfoWeb>>() {
                                        }.getType());
                                // Page 1 replaces the rows and later pages append, so a refresh
                                // after loading three pages drops back to five rows.
                                if (pageNo == 1) {
                                    list.clear();
                                }
                                // The reply is expected as an object with a "result" array of
                                // orders and a "totalCount" number.
                                list.addAll(orderlist);
                                try {
                                    // Records the total for this status, which onLoadMore uses to
                                    // decide whether another page exists.
                                    totalCountByStatus.put(order_state, Integer.valueOf(orderlistJson.get("totalCount").toString()));
                                    // The badge always shows the status-2 total, whichever tab's
                                    // list was just loaded, and is hidden when that total is zero
                                    // or unknown.
                                    if (totalCountByStatus.get(2) != null && totalCountByStatus.get(2) > 0) {
                                        orderCountText.setVisibility(View.VISIBLE);
                                        orderCountText.setText(totalCountByStatus.get(2) + "");
                                    } else {
                                        orderCountText.setVisibility(View.GONE);
                                        orderCountText.setText("");
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                L.e(e.toString());
                            }
                        }
                    }
                    // Runs even when the reply was empty or failed to parse, so the spinner always
                    // stops and the list shows its current contents.
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                    // The page number tells which gesture is running: page 1 ends a refresh, and
                    // any other page ends load-more.
                    if (pageNo == 1) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                }

                // On failure the rows already loaded stay in place and the running pull gesture is
                // ended.
                @Override
                public void onError(int errCode) {
                    L.e("error i=" + errCode);
                    LoadingDialog.dismiss();
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                    if (pageNo == 1) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                }
            };

            // The request body carries only the status and the 1-based page number.
            OrderInfo info = new OrderInfo();
            info.setOrder_status(order_state);
            info.setPageNo(pageNo);

            HostInterfaceManager.getHostNetItf().c2s_cmd(CMD_id, "orderInfo", info, callback);
        }
    }

    /**
     * Each label keeps the page index it was built with and moves the pager there; the page
     * listener then updates the underline and the colours.
     */
    public class TabClickListener implements OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        @Override
        public void onClick(View arg0) {
            // Index 3 opens the order form.
            pager.setCurrentItem(tabIndex);
        }
    }

}
