/*
 * Shows a web page in an embedded WebView with a title bar and back controls. initView inflates
 * the layout and wires the views. loadContent then reads the URL and title from the fragment
 * arguments, configures the WebView and starts loading. A loading dialog is shown next, and the
 * page client dismisses it when a page finishes. Links with non-http schemes are handed to other
 * apps, and back first walks the WebView history before leaving the fragment.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.yyzzt.R;

public class WebShowFragment extends BaseFragment
{
	private WebView webView;
	private ImageView backView;
	private TextView titleView;
	
	private Context context;
	private String webUrl;
	private String webTitle;
	
	private View rootView;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_webview,container,false);
		context = HostInterfaceManager.getHostApplicationItf().getApplication();
		initViews();
		loadContent();
		// The dialog is shown after loadUrl has already been called; it stays up until
		// onPageFinished in UrlWebViewClient dismisses it.
		LoadingDialog.show("");
		return rootView;
	}

	private void initViews()
	{
		backView = (ImageView)rootView.findViewById(R.id.iv_back);
		titleView = (TextView)rootView.findViewById(R.id.tv_webview_title);
		webView = (WebView)rootView.findViewById(R.id.webview);
		backView.setOnClickListener(backClickListener);
        TextView tv_back = (TextView) V.f(rootView, R.id.tv_back);
        // The text back button appears only in these two start modes, and it leaves the fragment
        // directly without touching WebView history, unlike iv_back.
        if(PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")){
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitcher.getInstance().chgFragment("back");
                }
            });
        }else {
            tv_back.setVisibility(View.GONE);
        }
    }
	
	private void initWebView()
	{
        WebSettings webSettings = webView.getSettings();             //得到webview的设置信息

        //支持javascript
        webSettings.setJavaScriptEnabled(true);

        //设置文件访问权限
        webSettings.setAllowFileAccess(true);

        //设置是否显示缩放钮
        webSettings.setBuiltInZoomControls(true);

        // The arguments must carry webUrl and webTitle; loadContent relies on initWebView having
        // filled both before it sets the title and calls loadUrl.
        Bundle bundle = getArguments();
		webUrl = bundle.getString("webUrl");
		webTitle = bundle.getString("webTitle");
	
	}
	
	private void loadContent()
	{
		initWebView();

		titleView.setText(webTitle);
		
		webView.getSettings().setJavaScriptEnabled(true);
		 
		// 重载shouldOverrideUrlLoading()方法，在internal loading被打开的时候，不启动web浏览器 
		WebViewClient webViewClient = new UrlWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(webUrl);
    }
	
	private class UrlWebViewClient extends WebViewClient 
	{
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			boolean overrided_url_flag = false;
			
			// A URL such as tel:123 has neither an http nor an https scheme, so it goes to an
			// ACTION_VIEW intent and true is returned to stop the WebView loading it. http and
			// https URLs return false and load in this WebView. If no app handles the scheme, the
			// exception is only printed and the URL still counts as handled.
			if (!url.startsWith("http:") && !url.startsWith("https:")) 
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	try {
	        		startActivity(intent);
	        	} catch (ActivityNotFoundException e) {
	        		e.printStackTrace();
	        	}
	        	overrided_url_flag = true;
			}
			
			return overrided_url_flag;
		}
		
		@Override
        public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		        LoadingDialog.dismiss();
		}
	}
	
	
	@Override
	public void onShow()
	{
		super.onShow();
	}

	@Override
	public String getRealName()
	{
		return "WebShow";
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.iv_back:
				// Back pops a page from the WebView history while one exists; only when that
				// history is exhausted does the fragment switcher go back.
				if (webView.canGoBack())
	        	{
					webView.goBack();
	        	} else {
	        		FragmentSwitcher.getInstance().chgFragment("back");
				}
				break;
			default:
				break;
			}
		}
	};
	
}
