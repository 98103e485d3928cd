/*
 * Embeds a web shop in a WebView and keeps its own back stack of loaded URLs, so the back controls
 * walk the shop pages before leaving the fragment. Links followed in the page are pushed onto
 * urlHistory, the page title fills the header, and the order bar appears only on detail pages,
 * where it calls the page's addOrder() script. The service icon takes a product id from the
 * current URL, fetches an operator list and sends each operator a check notification. A 10-second
 * timer then reports that every service is busy if no operator has answered through the host's
 * global map.
 */
package com.renbenix.plugin.substitute.fragment3;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.CheckNotification;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ShopFragment2 extends BaseFragment implements View.OnClickListener {


    private View rootView;
    private ImageView backView;
    private ImageView onlineIcon;
    private WebView webView;
    private TextView titleView;//标题
    private LinearLayout buttonLayout;//加入订单布局
    private ImageView addOrderView;//加入订单按钮
    /**
     * This is the fragment's own page stack. Index 0 is the store entry URL, and each link the
     * page follows is appended.
     */
    private List<String> urlHistory = new ArrayList<>();
    /**
     * This value is replaced by the store_url resource before any page is loaded.
     */
    String storeUrl = "http://shop.vendor.example:28057/shop/catalog/first.html";
    /**
     * This holds the first non-empty title the page reports. A page whose title matches it counts
     * as the start page, and back then leaves the fragment.
     */
    private String firstTitle = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree, the WebView and its history are built only once. Later initView calls
        // reuse them, and only the iswitchtime entry below is written again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_shop, container, false);
            backView = (ImageView) rootView.findViewById(R.id.iv_back);
            TextView take_back = (TextView) V.f(rootView, R.id.tv_back);
            final View.OnClickListener backClickLsn = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With at least two entries, back either leaves the fragment (the title
                    // matches the start page) or pops the current URL and loads the one before it.
                    // For example, with history [store, A, B] and B's title not equal to
                    // firstTitle, B is removed and A is loaded.
                    if (urlHistory.size() >= 2) {
                        if (firstTitle.equals(titleView.getText().toString())) {
                            FragmentSwitcher.getInstance().chgFragment("back");
                        } else {
                            urlHistory.remove(urlHistory.size() - 1);
                            String lastUrl = urlHistory.get(urlHistory.size() - 1);
                            Log.e("sub", "back=" + lastUrl);
                            webView.loadUrl(lastUrl);
                        }
                    } else {
                        FragmentSwitcher.getInstance().chgFragment("back");
                    }
                }
            };
            take_back.setOnClickListener(backClickLsn);
            onlineIcon = (ImageView) rootView.findViewById(R.id.iv_service_online);
            webView = (WebView) rootView.findViewById(R.id.webview_shop);
            titleView = (TextView) rootView.findViewById(R.id.tv_shop_title);
            buttonLayout = (LinearLayout) V.f(rootView, R.id.btn_layout);
            addOrderView = V.f(rootView, R.id.iv_add_order);
            // The online-service icon is shown only in the "substitute.sub" and "obtenix.device"
            // start modes.
            if (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) {
                onlineIcon.setVisibility(View.VISIBLE);
            } else {
                onlineIcon.setVisibility(View.GONE);
            }
            backView.setOnClickListener(this);
            addOrderView.setOnClickListener(this);
            onlineIcon.setOnClickListener(this);
            setupWebView();
            storeUrl = StringResolver.getString(R.string.store_url);
            // The entry URL carries the service provider flag, the account identity and the Base64
            // of the password's bytes as query parameters.
            storeUrl += "?e.service_provider_flag=" + HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag();
            storeUrl += "&e.account=" + PreferenceUtil.getInstance().getIdentity();
            storeUrl += "&e.password=" + CommonUtils.base64Encode(PreferenceUtil.getInstance().getPassword().getBytes());
            // The regex replaces the password value up to the next '&' with ***, so the logged URL
            // keeps the other parameters.
            Log.e("sub", "url=" + storeUrl.replaceAll("e\\.password=[^&]*", "e.password=***"));
            urlHistory.add(storeUrl);
            webView.loadUrl(storeUrl);
        }
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (urlHistory.size() >= 2) {
                    if (firstTitle.equals(titleView.getText().toString())) {
                        FragmentSwitcher.getInstance().chgFragment("back");
                    } else {
                        urlHistory.remove(urlHistory.size() - 1);
                        String lastUrl = urlHistory.get(urlHistory.size() - 1);
                        Log.e("sub", "back=" + lastUrl);
                        webView.loadUrl(lastUrl);
                    }
                } else {
                    FragmentSwitcher.getInstance().chgFragment("back");
                }
                break;
            case R.id.iv_add_order:
                // Runs the page's addOrder() function. This needs the JavaScript setting enabled
                // in setupWebView.
                webView.loadUrl("javascript:addOrder()");
                break;
            case R.id.iv_service_online:
                // When the lowest bit of the user's option is set, a no-service toast is shown and
                // no request is sent.
                if ((HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 1) == 1) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_service));
                    return;
                }
                Log.e("sub", "curUrl=" + currentUrl);
                // This takes the text between "product/" and the next ".html". For example,
                // ".../product/123.html?is_detail=true" gives "123"; a URL without either marker
                // gives "".
                int productStart = currentUrl.indexOf("product/");
                int productEnd = productStart < 0 ? -1 : currentUrl.indexOf(".html", productStart);
                String curId = productEnd < 0 ? "" : currentUrl.substring(productStart + "product/".length(), productEnd);
                Log.e("sub", "curId=" + curId);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", curId);
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getoperatorlist", null, null, friendCallback);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Handles the operator list. It stores the list for other screens, pings each operator and
     * starts the no-answer timeout.
     */
    private ResultCallback friendCallback = new ResultCallback() {
        @Override
        public void processMessage(String json) {
            if (!isFinished() && json != null) {
                FriendListResult friendlst2 = JsonUtils.jsonToBean(json, FriendListResult.class);
                List<FriendInfo> friendinfoLst = friendlst2.getFriendlst();
                if (friendinfoLst != null) {
                    // The comparator compares the user_online values as strings in descending
                    // order, so with values 1 and 0 the online operators come first. The order is
                    // lexicographic, so "9" sorts ahead of "10".
                    Collections.sort(friendinfoLst, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareOnline((FriendInfo) o1, (FriendInfo) o2);
                        }

                        public int compareOnline(FriendInfo friendInfo1, FriendInfo friendInfo2) {
                            return String.valueOf(friendInfo2.getUser_online()).compareTo(String.valueOf(friendInfo1.getUser_online()));
                        }
                    });
                }
                // This is stored even when the list is null.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", friendinfoLst);
                if (friendinfoLst != null && friendinfoLst.size() > 0) {//发送在线查询
                    // "1" marks a call as pending. The timeout below reports busy only while this
                    // flag is still "1".
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "1");
                    for (FriendInfo user : friendinfoLst) {
                        // Only operators with a topic_tome receive the notification, which carries
                        // this user's id and topics. dev_status is set only when the BLE state
                        // equals 3.
                        if (user.getTopic_tome() != null) {
                            CheckNotification checkNotification = new CheckNotification();
                            checkNotification.setNotify_type(1012);
                            checkNotification.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                            checkNotification.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                            checkNotification.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                            if (BleConnectManager.getInstance().getBleState() == 3) {
                                checkNotification.setDev_status("xjb");
                            }
                            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(user.getTopic_tome(), checkNotification);
                        }
                    }
                    LoadingDialog.show("");
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startTime", new Date());
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runs 10 seconds later. It reads the operator replies collected
                            // under "ogServices" and skips everything if the call_in or call_out
                            // screen is current.
                            List<FriendInfo> ret = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                            if ((ret == null || ret.size() == 0) && (FragmentSwitcher.getInstance().currentTag == null || !FragmentSwitcher.getInstance().currentTag.equals("call_in") && !FragmentSwitcher.getInstance().currentTag.equals("call_out"))) {
                                Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyCall");
                                if (obj != null && ((String) obj).equals("1")) {//超过无响应
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ogServices");
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "0");
                                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.whole_service_busy));
                                    CommonUtils.uploadAgencyMissed();
                                }
                                // The loading dialog is dismissed here only in the no-answer case.
                                // Otherwise it is left for whatever handles the answer.
                                LoadingDialog.dismiss();
                            }
                        }
                    }, 10000);
                } else {
                    HostInterfaceManager.getHostApplicationItf().addlog("Get Organization null!");
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
                }
            }
        }

        @Override
        public void onError(int arg0) {
            HostInterfaceManager.getHostApplicationItf().addlog("Get Organization failed!");
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
        }
    };

    /**
     * This configures the WebView once: JavaScript on, wide viewport and overview mode, plus a
     * client that records navigation, updates the order bar and title, and keeps touch events
     * inside the page.
     */
    private void setupWebView() {
        webView.setFocusable(true);
        WebSettings webSettings = webView
                .getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                Log.e("sub", "url=" + url);
                urlHistory.add(url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This records the URL the service button parses, and shows the order bar only
                // when the URL contains "is_detail=true".
                currentUrl = url;
                if (url.contains("is_detail=true")) {
                    buttonLayout.setVisibility(View.VISIBLE);//显示加入订单按钮
                } else {
                    buttonLayout.setVisibility(View.GONE);//隐藏加入订单按钮
                }
                super.onPageFinished(view, url);
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                ((WebView) v)
                        .requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("sub", "title==" + title);
                // Only the first non-empty title is kept as the start-page marker. Every title
                // still updates the header.
                if (firstTitle.equals("")) {
                    firstTitle = title;
                }
                titleView.setText(title);
            }
        };
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * This is "" until the first page finishes, so the service button sends an empty product id
     * before then.
     */
    private String currentUrl = "";

    @Override
    public String getRealName() {
        return "SubShop";
    }

}
