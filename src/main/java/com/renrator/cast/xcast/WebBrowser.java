/*
 * Hosts whichever page fragment fills fragment_container and exposes the state that fragments
 * change: address text, progress bar, back, forward and reload enabled states, menu items and the
 * Videos button. Other objects receive back presses and bottom-bar taps by registering with
 * addBackListener and addClickListener. The toolbar has two faces, a read-only address text and an
 * editable AutoCompleteTextView; setInputVisible switches between them and setAddressText keeps
 * both in step. Typing filters history suggestions, and Go, Enter or a tapped suggestion ends in
 * go, which hides the input and opens the page. Each page or start page replaces the container's
 * fragment rather than stacking it.
 */
package com.renrator.cast.xcast;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.view.BlockerDialog;
import com.renrator.cast.xcast.view.BottomSheetPopupProvider;

import java.util.ArrayList;

import unnamed.BookmarkEventHolder;
import unnamed.BackPressListener;
import unnamed.CursorUtils;
import unnamed.DialogHelper;
import unnamed.HistoryItem;
import unnamed.HistoryStore;
import unnamed.WebHomeFragment;
import unnamed.WebMediaItem;
import unnamed.SuggestionAdapter;
import unnamed.ToastUtils;
import unnamed.WebVideoSheet;
import unnamed.WebViewFragment;

/**
 * The in-app web browser. Its address bar (with suggestions from the browsing history) opens pages
 * in WebViewFragment, or shows the start page of sites (WebHomeFragment); the bottom bar holds back,
 * forward, home and reload, which the page fragment handles, and the "Videos" button, which lists
 * the media the page loaded (WebVideoSheet). Picking one casts it to the connected device.
 * Started with an optional "extra_url" to open at once.
 */
public class WebBrowser extends BaseActivity implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener, SuggestionAdapter.OnSuggestionClickListener,
        WebVideoSheet.ItemClickListener, WebVideoSheet.CloseListener, WebPageLauncher.PlayListener {

    /**
     * Set to false by the page clients once the page's media have been found.
     */
    public boolean watchCheckEnabled = true;

    private TextView addressView;
    private View inputBar;
    private AutoCompleteTextView urlInput;
    private ProgressBar progressBar;
    private View goBackView;
    private View forwardView;
    private View refreshView;
    private View sourceView;
    /**
     * Null until onCreateOptionsMenu runs; the two menu setters check for that.
     */
    private Menu optionsMenu;
    /**
     * Kept so the options menu can apply these when it is built after the setters ran.
     */
    private boolean feedbackVisible;
    private boolean hideBookmark;
    private SuggestionAdapter suggestionAdapter;
    private BottomSheetPopupProvider sourceSheet;
    /**
     * Each listener is held at most once, since the add methods check contains; dispatch iterates
     * over copies, so a listener may remove itself while being called.
     */
    private final ArrayList<BackPressListener> backListeners = new ArrayList<>();
    private final ArrayList<View.OnClickListener> clickListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        addressView = (TextView) findViewById(R.id.address);
        inputBar = findViewById(R.id.input_bar);
        urlInput = (AutoCompleteTextView) findViewById(R.id.url_input);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        goBackView = findViewById(R.id.go_back);
        forwardView = findViewById(R.id.forward);
        refreshView = findViewById(R.id.refresh);
        sourceView = findViewById(R.id.source);

        addressView.setOnClickListener(this);
        sourceView.setOnClickListener(this);
        goBackView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        urlInput.setOnEditorActionListener(this);
        urlInput.addTextChangedListener(this);
        suggestionAdapter = new SuggestionAdapter(urlInput, loadSuggestions(), this);
        urlInput.setAdapter(suggestionAdapter);

        // Only on a fresh start: after recreation the FragmentManager restores the fragment that
        // was showing, and a new one would replace it.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra("extra_url");
            if (TextUtils.isEmpty(url)) {
                showHomeFragment();
            } else {
                // The address text is set before the page opens, so the bar shows the URL while
                // the fragment loads.
                setAddressText(url);
                openWebPage(url);
            }
        }
    }

    /**
     * The visited URLs, newest first (the history keeps each URL once).
     */
    private ArrayList<String> loadSuggestions() {
        ArrayList<String> urls = new ArrayList<>();
        // At most 50 entries; a null result leaves the suggestions empty. The list is read once
        // here, so pages visited later in this screen are not offered.
        ArrayList<HistoryItem> history = new HistoryStore().listHistory(50);
        if (history != null) {
            for (HistoryItem item : history) {
                urls.add(item.getUrl());
            }
        }
        return urls;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_browser, menu);
        optionsMenu = menu;
        // Applies flags that setFeedbackVisible and setHideBookmark may have set before the menu
        // existed.
        menu.findItem(R.id.feedback).setVisible(feedbackVisible);
        menu.findItem(R.id.add_bookmark).setVisible(!hideBookmark);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.add_bookmark) {
            // The page fragment saves the bookmark (WebViewFragment.addBookmark).
            BookmarkEventHolder.getSharedInstance().post(new BookmarkEventHolder.AddBookmarkToken());
            return true;
        } else if (id == R.id.blocker) {
            new BlockerDialog(this).showBlocker();
            return true;
        } else if (id == R.id.feedback) {
            // The feedback dialog gets the URL as the address text shows it now.
            DialogHelper.showWebFeedbackDialog(this, addressView.getText().toString());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.address) {
            // From the start page an empty page opens under the input, which lists the recent
            // history while nothing is typed.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WebHomeFragment) {
                openWebPage(null);
            }
            setInputVisible(true);
            // Selecting everything lets the first keystroke replace the whole current URL.
            urlInput.selectAll();
            setKeyboardVisible(true);
        } else if (id == R.id.source) {
            showSources();
        } else {
            // back, forward, home and reload belong to the page fragment.
            for (View.OnClickListener listener : new ArrayList<>(clickListeners)) {
                // Dispatching over a copy avoids ConcurrentModificationException if a listener
                // adds or removes listeners inside onClick.
                listener.onClick(v);
            }
            // The back button reaches the listeners first, then also closes the address input if
            // it was open.
            if (id == R.id.back && isInputVisible()) {
                setInputVisible(false);
                setKeyboardVisible(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in order: the video sheet, the address input, whatever a listener
        // consumes, and only then the activity.
        if (sourceSheet != null && sourceSheet.isShowing()) {
            sourceSheet.release();
            return;
        }
        if (isInputVisible()) {
            setInputVisible(false);
            setKeyboardVisible(false);
            return;
        }
        // Read before the listeners run. If a page fragment is current and no listener consumes
        // the press, nothing happens.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (BackPressListener listener : new ArrayList<>(backListeners)) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        // A page that cannot go back has shown the start page instead; from there back leaves.
        if (current == null || current instanceof WebHomeFragment) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The sheet was given this activity as its item and close listener; it is released so it
        // does not outlive the screen.
        if (sourceSheet != null) {
            sourceSheet.release();
            sourceSheet = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // One Enter press sends a down and an up event; counting only the down keeps one press
        // from opening the page twice.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_GO || enter) {
            go(urlInput.getText().toString());
            return true;
        }
        // Returning false lets the text view handle other actions itself.
        return false;
    }

    @Override
    public void onSuggestionClick(ArrayList<String> items, int position) {
        // Row 0 is the typed text itself.
        go(position == 0 ? urlInput.getText().toString() : items.get(position - 1));
    }

    private void go(String input) {
        // Whitespace-only input is ignored; "  cats " opens as "cats".
        if (TextUtils.isEmpty(input.trim())) {
            return;
        }
        // The dropdown, keyboard and input are all closed before the fragment changes, so none of
        // them stays over the new page.
        dismissResults();
        setKeyboardVisible(false);
        setInputVisible(false);
        openWebPage(input.trim());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole current text, not just the edited part, goes to the adapter after every
        // change.
        suggestionAdapter.setPrefix(s.toString());
    }

    private void showSources() {
        if (sourceSheet == null) {
            // Created on first use and reused for later openings; onDestroy releases it.
            sourceSheet = new BottomSheetPopupProvider(this);
            sourceSheet.setItemClickListener(this);
            sourceSheet.setCloseListener(this);
        }
        // The item now playing, if any, is marked in the list.
        com.renrator.cast.xcast.player.MediaItem playing = MediaPlayerManager.getInstance().getCurrentMedia();
        // A null id when nothing is playing, so no row is marked.
        sourceSheet.show(playing == null ? null : playing.getId());
    }

    @Override
    public void onItemClick(WebVideoSheet bottomSheet, WebMediaItem item, int index) {
        // Released before any play path below, so the sheet is closed either way.
        bottomSheet.release();
        // HLS playlists are resolved through WebPageLauncher first, like in the player screens;
        // other media are cast as they are.
        if ("application/x-mpegurl".equals(item.getMime())) {
            // The launcher gets this activity as PlayListener, so its resolved item comes back
            // through onPlay.
            new WebPageLauncher(this, this).play(item);
        } else {
            onPlay(item);
        }
    }

    @Override
    public void onClose(WebVideoSheet bottomSheet) {
        bottomSheet.release();
    }

    @Override
    public void onPlay(com.renrator.cast.xcast.player.MediaItem item) {
        // Without a connected device nothing starts; the toast asks the user to connect first.
        if (!MediaPlayerManager.getInstance().isConnected()) {
            ToastUtils.show(R.string.web_connect_first);
            return;
        }
        // ControlActivity receives the item under the "data" extra.
        startActivity(new Intent(this, ControlActivity.class).putExtra("data", item));
    }

    /**
     * Closes the address bar's suggestion list.
     */
    public void dismissResults() {
        urlInput.dismissDropDown();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public AutoCompleteTextView getUrlInput() {
        return urlInput;
    }

    /**
     * Shows the URL in the address bar, without opening the suggestion list.
     */
    public void setAddressText(String text) {
        addressView.setText(text);
        // Both faces get the same text, so switching between them never shows a stale URL.
        urlInput.setText(text, false);
    }

    public void setGoBackEnabled(boolean enabled) {
        goBackView.setEnabled(enabled);
    }

    public void setGoForwardEnabled(boolean enabled) {
        forwardView.setEnabled(enabled);
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshView.setEnabled(enabled);
    }

    /**
     * Switches the toolbar between the address text and the editable input.
     */
    public void setInputVisible(boolean visible) {
        // Exactly one of the two views is visible at a time; isInputVisible reads the input bar's
        // state back.
        inputBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        addressView.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            urlInput.requestFocus();
        } else {
            // Hiding the input also closes any open suggestion dropdown.
            dismissResults();
        }
    }

    public boolean isInputVisible() {
        return inputBar.getVisibility() == View.VISIBLE;
    }

    public void setKeyboardVisible(boolean visible) {
        if (visible) {
            // The soft keyboard attaches to the focused view, so focus comes first.
            urlInput.requestFocus();
        }
        CursorUtils.setKeyboardVisible(this, urlInput, visible);
    }

    /**
     * Visibility of the "Videos" button.
     */
    public void setSourceVisibility(int visibility) {
        sourceView.setVisibility(visibility);
    }

    public void setHideBookmark(boolean hide) {
        hideBookmark = hide;
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.add_bookmark).setVisible(!hide);
        }
    }

    public void setFeedbackVisible(boolean visible) {
        feedbackVisible = visible;
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.feedback).setVisible(visible);
        }
    }

    /**
     * Opens the page in a new WebViewFragment; the input is fixed up there (a word becomes a
     * search).
     */
    public void openWebPage(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        // A null url, as the address tap on the start page passes, is stored as a null extra.
        args.putString("extraUrl", url);
        fragment.setArguments(args);
        // replace leaves a single fragment and nothing goes on the back stack, so system back
        // never pops fragments. commitAllowingStateLoss still runs after the state was saved, but
        // such a change is lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    public void showHomeFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new WebHomeFragment())
                .commitAllowingStateLoss();
    }

    public void addBackListener(BackPressListener listener) {
        // Adding the same listener again has no effect, so it is called once per event.
        if (!backListeners.contains(listener)) {
            backListeners.add(listener);
        }
    }

    public void removeBackListener(BackPressListener listener) {
        // Removing a listener that was never added does nothing.
        backListeners.remove(listener);
    }

    public void addClickListener(View.OnClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    public void removeClickListener(View.OnClickListener listener) {
        clickListeners.remove(listener);
    }
}
