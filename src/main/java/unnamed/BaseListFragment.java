/*
 * Gives media list screens one RecyclerView whose adapter, layout manager and decoration are
 * chosen by the subclass. onViewCreated finds the views, applies the layout through resetLayout,
 * then attaches the adapter. The view fields exist only between onViewCreated and onDestroyView.
 * Outside that span, setAdapter, resetLayout, applyLayoutManager and the loading methods do
 * nothing to views, so late calls from loaders cannot crash.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrator.cast.xcast.R;

/**
 * Base of the media list screens: one RecyclerView whose adapter, layout manager and item
 * decoration come from the subclass, and a loading indicator shown over it.
 */
public abstract class BaseListFragment<T> extends BaseFragment implements ClickableListAdapter.ItemClickListener {
    /**
     * Null whenever the fragment has no view.
     */
    private RecyclerView recyclerView;
    private View loadingView;
    /**
     * Kept so resetLayout can remove the previous decoration before adding a new one; otherwise
     * repeated resets would stack decorations.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        loadingView = view.findViewById(R.id.loading);
        // The layout manager is set first, since a RecyclerView lays out nothing without one.
        resetLayout();
        setAdapter(getAdapter());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        loadingView = null;
        // Cleared with the view, so the next view starts with no remembered decoration.
        itemDecoration = null;
    }

    protected abstract ClickableListAdapter<T> getAdapter();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * No decoration unless the subclass gives one.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    public void setAdapter(ClickableListAdapter<T> adapter) {
        // The click listener is set even when there is no view, so the adapter still reports
        // clicks once it is attached later.
        adapter.setItemClickListener(this);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Replaces the decoration and the layout manager with fresh ones for the current style.
     */
    public void resetLayout() {
        // Before onViewCreated or after onDestroyView nothing is changed.
        if (recyclerView == null) {
            return;
        }
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = createItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        // A fresh manager is asked of the subclass on each reset, so a changed answer from
        // createLayoutManager takes effect.
        applyLayoutManager(createLayoutManager());
    }

    public void applyLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    public void showLoading() {
        // Without a view the call is ignored.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
