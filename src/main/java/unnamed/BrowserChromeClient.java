/*
 * Handles browser events that come from the page's chrome for the browser fragment. Whenever a
 * title arrives it saves a history entry. For a titled page without '#', it resets the shared
 * PlayList and starts a new media search whose results refill it. It also mirrors load progress
 * into the host activity's bar. Popup windows are never shown themselves; their URL is loaded in
 * the main WebView, behind a toast tap when popup blocking is on. JavaScript dialogs are all
 * suppressed, and bookmarks are added from the main WebView's current page.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.PremiumActivity;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.WebBrowser;

import java.util.ArrayList;
import java.util.Vector;

public class BrowserChromeClient extends WebChromeClient {

    private BaseFragment fragment;
    private WebView webView;
    /**
     * previousUrl and lastUrl are compared when search results arrive; lastUrl is also set on each
     * titled page.
     */
    private String previousUrl;
    private String lastUrl;



    /**
     * Saves the main WebView's title and URL with the current time. Without premium or bookmark
     * purchase, three stored bookmarks is the cap: with 3 saved, a fourth call shows a toast whose
     * action opens PremiumActivity and saves nothing. A null WebView yields an empty title and
     * URL.
     */
    public void addBookmark() {
        if (PurchaseChecker.isPremiumOrBookmarks() == false) {
            ArrayList<BookmarkStore.Bookmark> list = new BookmarkStore().getAll();
            // A null list counts as no bookmarks, so the limit is not applied.
            if (list != null && list.size() >= 3) {
                ToastUtils.showActionToast(webView, R.string.boo_limit, fragment.getString(R.string.get_premium), new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.startActivity(new Intent(fragment.getActivity(), PremiumActivity.class));
                    }
                });
                return;
            }
        }
        BookmarkStore store = new BookmarkStore();
        BookmarkStore.Bookmark bookmark = new BookmarkStore.Bookmark();
        bookmark.setTime(System.currentTimeMillis());
        bookmark.setTitle(webView == null ? "" : webView.getTitle());
        bookmark.setUrl(webView == null ? "" : webView.getUrl());
        // Duplicates are rejected as decided by store.contains, not by comparing here.
        if (store.contains(bookmark)) {
            ToastUtils.show(R.string.boo_exists);
        } else {
            store.add(bookmark);
            ToastUtils.show(R.string.boo_added);
        }
    }

    public BrowserChromeClient(BaseFragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    public void hideBrowserMenu() {
        if (fragment != null && fragment.getActivity() instanceof WebBrowser) {
            ((WebBrowser) fragment.getActivity()).dismissResults();
        }
    }

    /**
     * newProgress runs from 0 to 100. The bar hides from 95 up, so 94 keeps it visible and 95
     * hides it before the load completes.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (fragment != null && fragment.getActivity() instanceof WebBrowser) {
            ProgressBar progressBar = ((WebBrowser) fragment.getActivity()).getProgressBar();
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                if (newProgress >= 95) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Reached for new-window requests because WebViewFragment enables multiple windows. A detached
     * WebView is handed back through the transport message. Its client catches the first page
     * start and loads that URL in the main webView instead. Returning true reports that a window
     * was created.
     */
    @Override
    public boolean onCreateWindow(WebView view,
                                  boolean isDialog,
                                  boolean isUserGesture,
                                  Message resultMsg) {
        final WebView newWebView = new WebView(fragment.getActivity());
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                // With blocking on, the popup's URL loads only if the toast action is tapped;
                // otherwise it loads at once.
                if (PopupBlockHolder.getInstance().isEnabled()) {
                    ToastUtils.showActionToast(fragment, R.string.popup_blocked, MyApplication.getAppContext()
                            .getResources().getString(R.string.tap_to_open), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.loadUrl(url);
                        }
                    });
                }else{
                    webView.loadUrl(url);
                }
            }
        });


        // Without a message and transport object the new WebView is never connected and receives
        // no navigation.
        if (resultMsg != null && resultMsg.obj != null) {
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
            resultMsg.sendToTarget();
        }
        return true;
    }


    /**
     * A history entry is saved for every title, built from the view's title and URL, not from the
     * title argument.
     */
    @Override
    public void onReceivedTitle(final WebView view, String title) {
        super.onReceivedTitle(view, title);

        HistoryItem item = new HistoryItem();
        item.setTitle(view.getTitle());
        item.setUrl(view.getUrl());
        new HistoryStore().saveHistory(item);

        if (view != null && view.getUrl() != null && title != null) {
            // URLs with '#' stop here, so they change neither the address bar nor the playlist.
            if (view.getUrl().contains("#"))
                return;
            if (fragment != null && fragment.getActivity() instanceof WebBrowser) {
                ((WebBrowser) fragment.getActivity()).setAddressText(view.getUrl());
            }
            PlayList.getInstance().clear();
            VideoUrlResolver.getInstance().cancel();
            performSearch(view.getUrl(), title);
            lastUrl = view.getUrl();
        }
    }
    /**
     * Results come back through the callback given to deliver. Only a non-empty list acts: the
     * PlayList is replaced even if the fragment is gone. Only while the fragment is active are the
     * address bar set to the WebView's current URL and watchCheckEnabled cleared. status is not
     * read.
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
                    if (fragment == null || !fragment.isActive())
                        return;
                    ((WebBrowser) fragment.getActivity()).setAddressText(webView.getUrl());
                    lastUrl = webView.getUrl();
                    ((WebBrowser) fragment.getActivity()).watchCheckEnabled = false;
                    if (lastUrl != null && lastUrl.equals(previousUrl)) {
                        return;
                    }
                    previousUrl = lastUrl;
                }
            }
        });

    }

    /**
     * Overrides Javascript Alert,Confirm,Prompt dialogs of WebView
     **/
    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        // Cancelling returns null to the page's prompt, and returning true keeps WebView from
        // showing its own dialog.
        result.cancel();
        return true;
    }


    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        // Alerts are dismissed without being shown.
        result.cancel();
        return true;
    }


    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               JsResult result) {
        // A cancelled confirm reads as false, so every confirm counts as declined.
        result.cancel();
        return true;
    }
}
