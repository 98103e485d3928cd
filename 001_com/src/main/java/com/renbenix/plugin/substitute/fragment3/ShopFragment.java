/*
 * Hosts a web page in a WebView, loading the URL found under the host global map key "h5url". It
 * also starts a customer-service request from that page. The view is built once, and all links
 * stay inside the WebView. The last finished page URL is kept so the service button can extract a
 * product id from it. The button stores that id, asks the server for the operator list, and
 * agencyCallback sorts the list and sends a notification to each operator that has a topic. After
 * 10 seconds it reports busy if no operator has answered.
 */
package com.renbenix.plugin.substitute.fragment3;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.CheckNotification;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ShopFragment extends BaseFragment implements OnClickListener {

    private View rootView;
    private TextView titleView;
    private ImageView backButton, onlineButton, addOrderButton;
    private WebView shopWebView;
    /**
     * Receives the start URL and every link URL passed to shouldOverrideUrlLoading.
     */
    private List<String> visitedUrls = new ArrayList<String>();
    /**
     * Stays "" when the host map has no "h5url", and then no page is loaded.
     */
    String shopUrl = "";
    private LinearLayout buttonLayout;
    private String lastUrl = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only on the first call; later calls return the same rootView, so the
        // WebView keeps its page and back history.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_shop, container, false);
            backButton = (ImageView) rootView.findViewById(R.id.iv_back);
            ((TextView) V.f(rootView, R.id.tv_back)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Steps back through the WebView history first, and leaves the fragment only
                    // when there is no earlier page.
                    if (shopWebView.canGoBack()) {
                        shopWebView.goBack();
                    } else {
                        FragmentSwitcher.getInstance().chgFragment("back");
                    }
                }
            });
            onlineButton = (ImageView) rootView.findViewById(R.id.iv_service_online);
            shopWebView = (WebView) rootView.findViewById(R.id.webview_shop);
            titleView = (TextView) rootView.findViewById(R.id.tv_shop_title);
            buttonLayout = (LinearLayout) V.f(rootView, R.id.btn_layout);
            addOrderButton = (ImageView) V.f(rootView, R.id.iv_add_order);
            backButton.setOnClickListener(this);
            addOrderButton.setOnClickListener(this);
            onlineButton.setOnClickListener(this);
            setupWebView();
            Object url = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("h5url");
            if (url != null) {
                // The cast requires the "h5url" entry to be a String; any other type throws
                // ClassCastException here.
                shopUrl = (String) url;
            }
            if (!shopUrl.equals("")) {
                    visitedUrls.add(shopUrl);
                    shopWebView.loadUrl(shopUrl);
            }
            titleView.setText(StringResolver.getString(R.string.multimedia_message));
            buttonLayout.setVisibility(View.GONE);
        }
        // Runs on every initView, reused view or not, setting "iswitchtime" to 1000; each in-page
        // navigation later sets it to 3.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (shopWebView.canGoBack())
                    shopWebView.goBack();
                else
                    FragmentSwitcher.getInstance().chgFragment("back");
                break;
            case R.id.iv_service_online:
                FriendInfo friendInfo = HostInterfaceManager.getHostApplicationItf().get_me();
                // When bit 0 of the user's option is set, only the no_service toast is shown and
                // no request goes out.
                if ((friendInfo.getOption() & 1) == 1) { // 不能提供服务
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_service));
                } else {
                    Log.e("sub", "curUrl=" + currentUrl);
                    String id = "";
                    // The product id is the text between "product/" and ".html" in the last
                    // finished URL, e.g. ".../product/123.html" gives "123". Before any page
                    // finishes, or when the URL lacks those parts, "" is stored.
                    int start = currentUrl.indexOf("product/");
                    int end = start < 0 ? -1 : currentUrl.indexOf(".html", start + "product/".length());
                    if (!currentUrl.equals("") && start >= 0 && end >= 0)
                        id = currentUrl.substring(start + "product/".length(), end);
                    Log.e("sub", "curId=" + id);
                    // Written even when id is "", so the value from an earlier tap is always
                    // overwritten.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", id);
                    // The operator list reply is handled in agencyCallback.processMessage, and a
                    // failure in its onError.
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getoperatorlist", null, null,
                            agencyCallback);
                }
                break;
            case R.id.iv_add_order:
                // Runs the page's addOrder function through a javascript: URL; this works only
                // because setupWebView turns JavaScript on.
                shopWebView.loadUrl("javascript:addOrder()");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 配置Webview。
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        shopWebView.setFocusable(true);
        WebSettings s = shopWebView.getSettings();
        s.setUseWideViewPort(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setAllowFileAccess(true);
        s.setDefaultTextEncodingName("UTF-8");
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        // Needed for the javascript:addOrder() call and for scripts on the shop pages.
        s.setJavaScriptEnabled(true);
        s.setLoadWithOverviewMode(true);
        shopWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                Log.e("sub", "url=" + url);
                visitedUrls.add(url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Updated only when a page finishes, so the product id always comes from the last
                // fully loaded page.
                currentUrl = url;
                super.onPageFinished(view, url);
            }
        });
        shopWebView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WebView mWebView = (WebView) v;
                // Stops parent views from taking over the touch stream so the page can scroll.
                // Returning false leaves normal handling of the event to the WebView.
                mWebView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    private ResultCallback agencyCallback = new ResultCallback() {

        public void processMessage(String json) {
            // Drops a reply that arrives after the fragment has finished.
            if (isFinished())
                return;
            if (json != null) {
                List<FriendInfo> agencyList = (JsonUtils.jsonToBean(json,
                        FriendListResult.class).getFriendlst());
                if (agencyList != null) {
                    // Sorts by the online value's text in descending order, since rhs is compared
                    // to lhs: values 0, 1, 1 come out as 1, 1, 0.
                    Collections.sort(agencyList, new Comparator<FriendInfo>() {
                        @Override
                        public int compare(FriendInfo lhs, FriendInfo rhs) {
                            return compareOnline(lhs, rhs);
                        }

                        public int compareOnline(FriendInfo lhs, FriendInfo rhs) {
                            return String.valueOf(rhs.getUser_online()).compareTo(String.valueOf(lhs.getUser_online()));
                        }
                    });
                }
                // Stored even when null, replacing any earlier list.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", agencyList);
                if (agencyList != null && agencyList.size() > 0) {
                    // "1" marks a request in progress; the delayed check below acts only while it
                    // is still "1".
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "1");
                    for (FriendInfo friend : agencyList) {
                        // Only operators with a topic_tome are notified. Each gets a type 1012
                        // notice carrying the user's id and topics, with dev_status "xjb" when the
                        // BLE state is 3.
                        if (friend.getTopic_tome() != null) {
                            CheckNotification cm = new CheckNotification();
                            cm.setNotify_type(1012);
                            cm.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                            cm.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                            cm.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me()
                                    .getTopic_aboutme());
                            if (BleConnectManager.getInstance().getBleState() == 3) {
                                cm.setDev_status("xjb");
                            }
                            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(friend.getTopic_tome(), cm);
                        }
                    }
                    LoadingDialog.show("");
                    // 10秒后若仍无客服接听，则提示忙碌
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startTime", new Date());
                    // new Handler() binds to the looper of the calling thread, so this callback
                    // must run on a thread that has one.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            List<FriendInfo> ogservice = (List<FriendInfo>) HostInterfaceManager
                                    .getHostApplicationItf().getGlobalMap().get("ogServices");
                            // Acts after 10000 ms only if "ogServices" is missing or empty and the
                            // current tag is neither "call_in" nor "call_out". Then the dialog is
                            // dismissed. If "agencyCall" is still "1", it also resets to "0",
                            // clears "ogServices", shows the busy toast and uploads the missed
                            // call.
                            if (ogservice == null || ogservice.size() == 0) {
                                if (FragmentSwitcher.getInstance().currentTag == null
                                        || (!FragmentSwitcher.getInstance().currentTag.equals("call_in") && !FragmentSwitcher
                                                .getInstance().currentTag.equals("call_out"))) {
                                    Object inused = HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                            .get("agencyCall");
                                    if (inused != null && ((String) inused).equals("1")) {
                                        HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                                .remove("ogServices");
                                        HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                                .put("agencyCall", "0");
                                        HostInterfaceManager.getHostApplicationItf().toast(
                                                StringResolver.getString(R.string.whole_service_busy));// 无法通话
                                        CommonUtils.uploadAgencyMissed();
                                    }
                                    LoadingDialog.dismiss();
                                }
                            }
                        }
                    }, 10000);
                } else {
                    // A null or empty operator list logs, shows calling_fail, and shows no loading
                    // dialog.
                    HostInterfaceManager.getHostApplicationItf().addlog("Get Organization null!");
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
                }
            }
        }

        @Override
        public void onError(final int errorCode) {
            HostInterfaceManager.getHostApplicationItf().addlog("Get Organization failed!");
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
        }
    };

    /**
     * Holds "" until the first page finishes loading.
     */
    private String currentUrl = "";

    @Override
    public String getRealName() {
        return "SubShop";
    }
}
