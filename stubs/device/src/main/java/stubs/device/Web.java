// Stand-in for the phone's web engine behind WebView: a page the app loads is fetched over HTTP when it is on
// this machine (127.0.0.1; the phone here has no other network), and the app's WebViewClient hears what a real
// engine tells it: onPageStarted, then onPageFinished, or onReceivedError first when the page cannot be had; its
// WebChromeClient hears the page's title. The screen shows a web view's address and the title of its page. Needs
// this shadow in the Robolectric config (Shell has it).
package stubs.device;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class Web extends ShadowWebView {
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    @RealObject private WebView real;
    private volatile String title;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        title = null;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String page = fetch(url);
            main.post(() -> {
                WebViewClient client = getWebViewClient();
                if (client == null) client = new WebViewClient();
                client.onPageStarted(real, url, (Bitmap) null);
                if (page == null) {
                    client.onReceivedError(real, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
                } else {
                    Matcher m = TITLE.matcher(page);
                    title = m.find() ? m.group(1).trim() : "";
                    if (getWebChromeClient() != null) getWebChromeClient().onReceivedTitle(real, title);
                }
                client.onPageFinished(real, url);
            });
        }, "web " + url).start();
    }

    /** The page's title, once it is in. */
    @Implementation
    protected String getTitle() {
        return title;
    }

    /** The page's text; null when it cannot be had (not on this machine, or not there). */
    private static String fetch(String url) {
        try {
            URL u = new URL(url);
            if (!"http".equals(u.getProtocol()) || !"127.0.0.1".equals(u.getHost())) return null;
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
