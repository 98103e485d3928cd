/*
 * Builds the "about us" screen: the host application's icon, the platform version from the package
 * versionName, the plugin version from the host's global map, and an underlined agreement link.
 * Feature flags from CommonUtils.judgeFunction and PluginCommon.start_mode decide which of the
 * agreement link and the extra back text are shown. Three taps on a dedicated area open
 * IceServerFragment.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.yyzzt.R;

public class AboutusFragment extends BaseFragment {
    private ImageView backButton;
    private TextView agreeText;
    private TextView platformVersionText;
    private TextView pluginVersionText;
    private TextView platformText;
    private TextView pluginText;
    private ImageView logoImage;
    private View rootView;
    private Context appContext;
    private LinearLayout clickView;
    /**
     * Counts taps on click_view. It is never reset by time, so taps far apart still add up.
     */
    int clickCount = 0;
    /**
     * Handles both the back icon and the agreement link. The link navigates only when neither the
     * "nb" nor the "txcx" feature is enabled.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    FragmentSwitcher.getInstance().chgFragment("back");
                    break;
                case R.id.tv_aboutus_agree:
                    if (!CommonUtils.judgeFunction("nb"))
                        if (!CommonUtils.judgeFunction("txcx"))
                            FragmentSwitcher.getInstance().chgFragment(AgreementFragment.class.getName());
                    break;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps run in a fixed order: bindViews needs rootView, and fillInfo needs both
        // appContext and the bound views.
        rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        appContext = HostInterfaceManager.getHostApplicationItf().getApplication();
        bindViews();
        fillInfo();
        clickView = (LinearLayout) V.f(rootView, R.id.click_view);
        // Reset each time the view is built, so a recreated screen always needs three fresh taps.
        clickCount = 0;
        // Three taps on this area open the hidden ICE server screen.
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                // For example, after taps one and two the count is 2; the third makes it 3, which
                // resets it to 0 and switches screens.
                if (clickCount >= 3) {
                    clickCount = 0;
                    FragmentSwitcher.getInstance().chgFragment(IceServerFragment.class.getName());
                }
            }
        });
        return rootView;

    }

    private void bindViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        agreeText = (TextView) rootView.findViewById(R.id.tv_aboutus_agree);
        platformVersionText = (TextView) rootView.findViewById(R.id.tv_aboutus_version_platform);
        pluginVersionText = (TextView) rootView.findViewById(R.id.tv_aboutus_version_plugin);
        logoImage = (ImageView) rootView.findViewById(R.id.iv_aboutus_logo);
        platformText = (TextView) rootView.findViewById(R.id.tv_platform);
        pluginText = (TextView) rootView.findViewById(R.id.tv_plugin);
        backButton.setOnClickListener(clickListener);

        // The extra text back button appears only in the "substitute.sub" and "obtenix.device"
        // start modes and behaves like the back icon.
        TextView back =
                (TextView) V.f(rootView, R.id.tv_back);
        if (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitcher.getInstance().chgFragment("back");
                }
            });
        } else {
            back.setVisibility(View.GONE);
        }

        // The agreement link is visible only when the "about" feature is enabled.
        if (CommonUtils.judgeFunction("about")) {
            agreeText.setVisibility(View.VISIBLE);
        } else {
            agreeText.setVisibility(View.GONE);
        }
    }

    private void fillInfo() {
        // Shows the host application's launcher icon, taken from its ApplicationInfo.
        logoImage.setImageDrawable(HostInterfaceManager.getHostApplicationItf().getApplication().getResources().getDrawable(HostInterfaceManager.getHostApplicationItf().getApplication().getApplicationInfo().icon));
        PackageInfo pi = null;
        try {
            // If the package can't be found, pi stays null.
            pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        platformText.setText(HostMethodUtils.get_app_name() + StringResolver.getString(R.string.platform));
        pluginText.setText(HostMethodUtils.get_app_name() + StringResolver.getString(R.string.plugin));
        String platformVersion = pi.versionName;
        // String concatenation turns a missing "plugin_verion" entry into the text "null" instead
        // of throwing.
        String pluginVersion = "" + HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion");
        platformVersionText.setText(StringResolver.getString(R.string.version_) + platformVersion);
        pluginVersionText.setText(StringResolver.getString(R.string.version_) + pluginVersion);
        // Wraps the agreement title in 《》 brackets and underlines it to look like a link.
        agreeText.setText(Html.fromHtml("《<u>" + StringResolver.getString(R.string.agreement_) + "</u>》"));
        agreeText.setOnClickListener(clickListener);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public String getRealName() {
        // BaseFragment uses this name in its onShow and onDestroy log lines.
        return "Aboutus";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
