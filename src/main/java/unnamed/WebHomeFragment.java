/*
 * Shows the browser's start page: a four-column site grid and a how-to-use link. When the view is
 * created it clears the address text, disables back, forward and refresh, and hides the URL input
 * and progress bar. On resume it hides the source control and bookmark button. Tapping a site asks
 * the WebBrowser activity to open its URL and puts that URL in the address bar. The tutorial link
 * is hidden once the tutorial is dismissed on its last page, which is saved under how_to_use.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.WebBrowser;
import com.renrator.cast.xcast.view.TutorialDialog;

public class WebHomeFragment extends BaseFragment implements ClickableListAdapter.ItemClickListener, View.OnClickListener {

    private WebTabAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu runs and can hide the feedback entry.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_home_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetUrl();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            ((WebBrowser) activity).setGoBackEnabled(false);
            ((WebBrowser) activity).setGoForwardEnabled(false);
            ((WebBrowser) activity).setRefreshEnabled(false);
            ((WebBrowser) activity).setInputVisible(false);
            ProgressBar progressBar = ((WebBrowser) activity).getProgressBar();
            if (progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Four columns with vertical scrolling.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, LinearLayoutManager.VERTICAL, false));
        adapter = new WebTabAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);

        View howToUse = view.findViewById(R.id.how_to_use);
        howToUse.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof WebBrowser) {
            ((WebBrowser) activity).setSourceVisibility(View.GONE);
            ((WebBrowser) activity).setHideBookmark(true);
        }
    }

    private void resetUrl() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser)
            ((WebBrowser) activity).setAddressText("");
    }

    private void showHowToUse(final View v) {
        new TutorialDialog(new TutorialDialog.TutorialDismissListener() {
            @Override
            public void onTutorialDismissed(TutorialDialog tutorialDialog, int cur) {
                // cur is compared with the last page index: with 5 pages, dismissing at 4 saves
                // the flag and hides the link; dismissing earlier changes nothing.
                if (cur == tutorialDialog.getPageCount()-1){
                    DefaultPrefs.saveBoolean("how_to_use", true);
                    v.setVisibility(View.GONE);
                }
            }
        }).show(getActivity());
    }

    /**
     * Does nothing unless the activity is a WebBrowser; the address bar gets the site URL
     * unchanged.
     */
    private void openUrl(String url) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof WebBrowser) {
            ((WebBrowser) activity).openWebPage(url);
            ((WebBrowser) activity).setAddressText(url);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // WebViewFragment shows feedback again in its own onPrepareOptionsMenu.
        if (isActive()) {
            ((WebBrowser) getActivity()).setFeedbackVisible(false);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if(adapter != null){
            // Every adapter item must be a SiteList.SiteItem for this cast.
            SiteList.SiteItem item = (SiteList.SiteItem) adapter.getItem(position);
            openUrl(item.url);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the how-to-use view is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.how_to_use:
                showHowToUse(v);
                break;

        }
    }
}
