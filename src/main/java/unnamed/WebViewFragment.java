/*
 * Hosts the browser's WebView. It configures the view, attaches BrowserWebViewClient and
 * BrowserChromeClient, and loads the extraUrl argument or typed input, turning non-URL text into a
 * Google search. With no URL given, it shows a recent-history list that hides once the input has
 * text. Between onResume and onPause it receives the activity's toolbar clicks and back presses.
 * Between onAttach and onDetach it observes PlayList changes, which dismiss the results menu, and
 * bookmark requests, which go to the chrome client.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import com.renrator.cast.xcast.NoWebViewActivity;
import com.renrator.cast.xcast.R;
import org.greenrobot.eventbus.Subscribe;
import com.renrator.cast.xcast.WebBrowser;
import com.renrator.cast.xcast.view.KeyboardVisibilityDetector;
import com.renrator.cast.xcast.view.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class WebViewFragment extends BaseFragment implements BackPressListener, TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener,
        Observer {

    private WebView webView;
    private KeyboardVisibilityDetector keyboardDetector;
    private RecyclerView recyclerView;
    private AutoCompleteTextView searchInput;

    private BrowserWebViewClient webViewClient;
    private BrowserChromeClient chromeClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onPrepareOptionsMenu run so feedback is shown while this page is on screen.
        setHasOptionsMenu(true);
    }

    /**
     * onDetach undoes both registrations; the pair must stay balanced or a detached fragment keeps
     * receiving calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PlayList.getInstance().addObserver(this);
        BookmarkEventHolder.getSharedInstance().register(this);
    }

    /**
     * Called on each PlayList change. An inactive fragment ignores it; otherwise both clients
     * dismiss the activity's results menu.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (isActive() == false)
            return;
        if (chromeClient != null) {
            chromeClient.hideBrowserMenu();
        }
        if (webViewClient != null) {
            webViewClient.hideBrowserMenu();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PlayList.getInstance().deleteObserver(this);
        BookmarkEventHolder.getSharedInstance().unregister(this);
    }

    /**
     * Receives AddBookmarkToken events while registered, and the chrome client saves the current
     * page. Before onViewCreated the client is null and the request is dropped.
     */
    @Subscribe
    public void addBookmark(BookmarkEventHolder.AddBookmarkToken token) {
        if (chromeClient != null) {
            chromeClient.addBookmark();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If inflation throws and, after KitKat, neither WebView package is enabled,
        // NoWebViewActivity replaces the host activity. Every failure returns null, so the
        // fragment has no view.
        try {
            return inflater.inflate(R.layout.web_view, container, false);
        } catch (Exception ex) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
                    && AppUtils.isPackageEnabled(getActivity(), "com.android.webview") == false
                    && AppUtils.isPackageEnabled(getActivity(), "com.google.android.webview") == false) {
                startActivity(new Intent(getActivity(), NoWebViewActivity.class));
                getActivity().finish();
            }
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.webview);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        RecentAdapter adapter = new RecentAdapter(this);
        recyclerView.setAdapter(adapter);
        final ArrayList<HistoryItem> history = new HistoryStore().listHistory(2);
        adapter.setItems(history);
        adapter.setItemClickListener(new ClickableListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Position 0 is not a history entry and does nothing. Position n opens entry n -
                // 1, so position 1 loads history.get(0).
                if (pos == 0)
                    return;
                recyclerView.setVisibility(View.GONE);
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof WebBrowser) {
                    ((WebBrowser) activity).setInputVisible(false);
                    ((WebBrowser) activity).setAddressText(history.get(pos - 1).getUrl());
                    loadInputUrl(history.get(pos - 1).getUrl());
                }
            }
        });

        // These settings are applied before any page loads.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Multiple windows plus automatic window opening route new-window requests to
        // BrowserChromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Mixed content mode exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Both clients keep this WebView and fragment and drive the activity's address bar,
        // progress bar and buttons.
        webViewClient = new BrowserWebViewClient(webView, this);
        webView.setWebViewClient(webViewClient);
        chromeClient = new BrowserChromeClient(this, webView);
        webView.setWebChromeClient(chromeClient);

        // onTouch returns false, so touches still reach the WebView after the input closes.
        webView.setOnTouchListener(this);

        // A non-empty extraUrl loads at once with the recent list hidden; otherwise the list is
        // shown.
        Bundle bundle = getArguments();
        if (bundle != null && TextUtils.isEmpty(bundle.getString("extraUrl")) == false) {
            recyclerView.setVisibility(View.GONE);
            loadInputUrl(bundle.getString("extraUrl"));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The input belongs to the activity; the listeners added here are removed in onDestroy.
        // The keyboard is shown 300 ms later through the input's queue.
        final FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            searchInput = ((WebBrowser) activity).getUrlInput();
            if (searchInput != null) {
                searchInput.addTextChangedListener(this);
                searchInput.setOnFocusChangeListener(this);
                searchInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((WebBrowser) activity).setKeyboardVisible(true);
                    }
                }, 300);
            }
        }

        keyboardDetector = new KeyboardVisibilityDetector();
        keyboardDetector.attachToFragment(this);
        keyboardDetector.setKeyboardListener(new KeyboardVisibilityDetector.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible) {
                // When the keyboard hides, the input hides too. With no WebView or no URL loaded,
                // the activity returns to the home fragment.
                if (visible == false) {
                    ((WebBrowser) getActivity()).setInputVisible(false);
                    if (webView == null ||
                            webView.getUrl() == null) {
                        ((WebBrowser) getActivity()).showHomeFragment();
                    }
                }
            }
        });
    }

    private void loadInputUrl(String inputUrl) {
        if (TextUtils.isEmpty(inputUrl))
            return;
        Log.i("inputurl__", inputUrl);
        String url = UrlFixer.fixUrl(inputUrl, true, inputUrl + UrlFixer.searchFormat);
        Log.i("inputurl__", url);
        if (url.startsWith("www")) {
            url = "https://" + url;
            Analytics.logEvent("WebPage", "load_url/" + url);
        } else if (!url.startsWith("http")) {
            Analytics.logEvent("WebPage", "search/keyword" + url);
            url = "https://www.google.com/search?q=" + Uri.encode(inputUrl);
        }
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        // The current load is stopped before the new URL starts.
        webView.stopLoading();
        webView.loadUrl(url);
    }

    /**
     * Called after back and forward clicks so the toolbar matches the WebView history.
     */
    private void updateNavigationState() {
        if (webView == null)
            return;

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            ((WebBrowser) activity).setGoBackEnabled(webView.canGoBack());
            ((WebBrowser) activity).setGoForwardEnabled(webView.canGoForward());
            ((WebBrowser) activity).setRefreshEnabled(true);
        }

    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Toolbar clicks arrive only while resumed, since onResume adds this listener and onPause
        // removes it.
        switch (v.getId()) {
            case R.id.refresh:
                Analytics.logEvent("WebPage", "refresh");
                reloadPage();
                break;
            case R.id.go_back:
                Analytics.logEvent("WebPage", "backward");
                goBack();
                updateNavigationState();
                break;
            case R.id.forward:
                Analytics.logEvent("WebPage", "forward");
                goForward();
                updateNavigationState();
                break;
            case R.id.home:
                // Home clears the PlayList and cancels any running resolve before leaving,
                // dropping media found on this page.
                PlayList.getInstance().clear();
                VideoUrlResolver.getInstance().cancel();
                Analytics.logEvent("WebPage", "home");
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof WebBrowser) {
                    ((WebBrowser) activity).showHomeFragment();
                }
                break;
            case R.id.back:
                closeSearchBar();
                break;
        }
    }

    /**
     * Returns true only if the input was visible and has been hidden with the keyboard.
     */
    private boolean closeSearchBar() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            WebBrowser browser = (WebBrowser) activity;
            if (browser.isInputVisible()) {
                browser.setInputVisible(false);
                browser.setKeyboardVisible(false);
                return true;
            }
        }
        return false;
    }

    /**
     * goBack and goForward return whether the WebView actually moved.
     */
    private boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private boolean goForward() {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
            return true;
        }
        return false;
    }

    /**
     * Reload Current WebPage
     */
    public void reloadPage() {
        if (webView == null)
            return;
        webView.reload();
    }


    /**
     * Stops and pauses the WebView and stops taking toolbar clicks and back presses; onResume
     * reverses each step.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            WebBrowser browser = ((WebBrowser) activity);
            browser.removeClickListener(this);
            browser.removeBackListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof WebBrowser) {
            WebBrowser browser = ((WebBrowser) activity);
            browser.addBackListener(this);
            // Shows the source control and bookmark button that WebHomeFragment hides.
            browser.addClickListener(this);
            ((WebBrowser) activity).setSourceVisibility(View.VISIBLE);
            ((WebBrowser) activity).setHideBookmark(false);
        }
    }

    /**
     * Destroys the WebView and removes the listeners on the activity's input and the keyboard
     * detector, so they no longer call into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        if (searchInput != null) {
            searchInput.removeTextChangedListener(this);
            searchInput.setOnFocusChangeListener(null);
        }
        if (keyboardDetector != null) {
            keyboardDetector.detachFromFragment(this);
            keyboardDetector.setKeyboardListener(null);
        }
    }

    /**
     * Returns true when the WebView stepped back; otherwise the home fragment is shown and false
     * is returned.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack())
            return goBack();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            ((WebBrowser) activity).showHomeFragment();
        }
        return false;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the page hides the input and keyboard.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            ((WebBrowser) activity).setInputVisible(false);
            ((WebBrowser) activity).setKeyboardVisible(false);
        }
        return false;
    }


    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Empty input shows the recent list; any text hides it.
        if (TextUtils.isEmpty(s)) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Losing focus with an empty input hides the keyboard and recent list. In other cases the
     * keyboard is shown only while the input is visible.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity instanceof WebBrowser == false)
            return;
        if (hasFocus == false && view instanceof AppCompatAutoCompleteTextView
                && TextUtils.isEmpty(((AppCompatAutoCompleteTextView) view).getText())) {
            ((WebBrowser) activity).setKeyboardVisible(false);
            if (recyclerView != null)
                recyclerView.setVisibility(View.GONE);
            return;
        }
        WebBrowser browser = (WebBrowser) activity;
        if (browser.isInputVisible() == false)
            return;
        browser.setKeyboardVisible(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // WebHomeFragment hides feedback in its own onPrepareOptionsMenu; here it is shown again.
        if (isActive()) {
            ((WebBrowser) getActivity()).setFeedbackVisible(true);
        }
    }


}
