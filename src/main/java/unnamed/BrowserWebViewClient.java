/*
 * Handles navigation events for the browser fragment. Each page start and finish goes through
 * onUrlChanged, which starts a media search only for a URL differing from lastUrl. URLs without
 * '#' are also shown in the address bar. Every loaded resource refreshes the back and forward
 * buttons and is passed to ResourceFetcher, whose callback runs the same search for that URL.
 * Requests AdBlocker flags get its empty response, and SSL errors go to a warning dialog while the
 * fragment is active.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrator.cast.xcast.WebBrowser;

import java.util.Vector;

public class BrowserWebViewClient extends WebViewClient {

    private WebView webView;
    private BaseFragment fragment;
    private String lastUrl;
    private String previousUrl;

    public BrowserWebViewClient(WebView webView, BaseFragment fragment) {
        this.webView = webView;
        this.fragment = fragment;
    }

    private boolean isFragmentReady(){
        return fragment != null && fragment.isActive();
    }

    public void hideBrowserMenu() {
        if (fragment != null && fragment.getActivity() instanceof WebBrowser) {
            ((WebBrowser) fragment.getActivity()).dismissResults();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        onUrlChanged(url, view.getTitle());
        if (fragment != null && fragment.getActivity() instanceof WebBrowser) {
            if (url != null && !url.contains("#"))
                ((WebBrowser) fragment.getActivity()).setAddressText(url);
        }
    }

    /**
     * Finish repeats the start handling. A page that starts and finishes at A searches once, since
     * lastUrl already equals A; a finish at a different URL B starts a new search.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        onPageStarted(view, url, null);
    }

    /**
     * Both overloads keep the default, so links load inside this WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Request-based overload for Lollipop and later; the String overload below serves older
     * versions. Returning super's result lets WebView load the request normally.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (AdBlocker.getInstance().isBlocked(request.getUrl().toString())) {
            return AdBlocker.getInstance().emptyResponse();
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (AdBlocker.getInstance().isBlocked(url)) {
            return AdBlocker.getInstance().emptyResponse();
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Runs for every resource, so navigation buttons are refreshed often. The search uses the page
     * title at callback time.
     */
    @Override
    public void onLoadResource(final WebView view, String url) {
        super.onLoadResource(view, url);

        updateNavigationState();

        new ResourceFetcher().fetch(url, new ResourceFetcher.ResourceCallback() {
            @Override
            public void onFetched(String url) {
                performSearch(url, view.getTitle());
            }
        });
    }

    /**
     * While the fragment is active, the handler is passed to the warning dialog with the activity.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if(!isFragmentReady())
            return;

        DialogHelper.showSslWarningDialog(fragment.getActivity(), handler);
    }

    /**
     * Same flow as BrowserChromeClient.performSearch: a non-empty result replaces the PlayList.
     * Only while the fragment is active do the address bar take the WebView's current URL and
     * watchCheckEnabled get cleared.
     */
    private void performSearch(String url, String pageTitle) {
        if (url == null)
            return;

        VideoUrlResolver resolver = VideoUrlResolver.getInstance();
        VideoUrlResolver.Source source = new VideoUrlResolver.Source(url, pageTitle);

        resolver.resolve(source).deliver(new SearchCallback() {
            @Override
            public void onResult(SearchStatus status, Vector<WebMediaItem> items) {
                if (items != null && items.size() > 0) {
                    PlayList.getInstance().clear();
                    PlayList.getInstance().addItems(items);
                    if (!isFragmentReady())
                        return;
                    WebBrowser activity = (WebBrowser) fragment.getActivity();
                    activity.setAddressText(webView.getUrl());
                    lastUrl = webView.getUrl();
                    activity.watchCheckEnabled = false;
                    if (lastUrl != null && lastUrl.equals(previousUrl)) {
                        return;
                    }
                    previousUrl = lastUrl;
                }
            }
        });
    }

    /**
     * Back and forward follow the WebView history; refresh is always enabled here.
     */
    private void updateNavigationState() {
        if (webView == null)
            return;

        if (fragment != null && fragment.getActivity() instanceof WebBrowser) {
            ((WebBrowser) fragment.getActivity()).setGoBackEnabled(webView.canGoBack());
            ((WebBrowser) fragment.getActivity()).setGoForwardEnabled(webView.canGoForward());
            ((WebBrowser) fragment.getActivity()).setRefreshEnabled(true);
        }
    }

    private void onUrlChanged(String url, String title) {
        // Only a URL other than the last one resets the playlist and starts a new search.
        if (lastUrl != null && lastUrl.equals(url))
            return;
        PlayList.getInstance().clear();
        VideoUrlResolver.getInstance().cancel();
        performSearch(url, title);
        // Search results also overwrite lastUrl with the WebView's current URL, so a later event
        // for that URL is skipped as well.
        lastUrl = url;
    }

}
