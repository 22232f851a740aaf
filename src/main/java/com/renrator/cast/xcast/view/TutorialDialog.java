/*
 * Runs a three-page tutorial: the page layouts are inflated into a ViewPager inside an
 * AlertDialog, with a page indicator bound to the pager. Taps on the left and right panes move
 * back and forward. A forward tap on the last page, or the close button, dismisses the dialog, and
 * onDismiss passes the last selected page to the listener. The dialog and its views are built on
 * the first show and reused afterwards. onPageSelected keeps currentPage and the two panes' child
 * visibilities in step with the pager, so both panes must be FrameLayouts with at least two
 * children.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renrator.cast.xcast.R;
import com.rd.PageIndicatorView;
import com.rd.draw.data.Orientation;

import java.util.ArrayList;

import unnamed.DisplayUtils;

public class TutorialDialog implements DialogInterface.OnDismissListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    public interface TutorialDismissListener {
        void onTutorialDismissed(TutorialDialog dialog, int currentPage);
    }

    private TutorialDismissListener listener;

    private AlertDialog dialog;
    /**
     * The order here is the page order; getPageCount and the adapter both follow this array's
     * length.
     */
    private int[] layoutIds = new int[]{R.layout.how_to_1, R.layout.how_to_2, R.layout.how_to_3};
    private View leftPane;
    private View rightPane;
    /**
     * Starts at 0 and changes only in onPageSelected, so a tutorial closed without paging reports
     * page 0.
     */
    private int currentPage;
    private ViewPager viewPager;

    public TutorialDialog(TutorialDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onTutorialDismissed(this, currentPage);
        }
    }

    public int getPageCount() {
        return layoutIds.length;
    }

    public void show(Context context) {
        // Later calls just reshow the existing dialog, and the context argument is then unused.
        if (dialog != null) {
            dialog.show();
            return;
        }

        View dialogView = View.inflate(context, R.layout.how_to, null);
        viewPager = (ViewPager) dialogView.findViewById(R.id.viewpager);

        PageIndicatorView indicatorView = (PageIndicatorView) dialogView.findViewById(R.id.indicator);
        leftPane = dialogView.findViewById(R.id.left_pane);
        leftPane.setOnClickListener(this);
        rightPane = dialogView.findViewById(R.id.right_pane);
        rightPane.setOnClickListener(this);
        dialogView.findViewById(R.id.close).setOnClickListener(this);

        ArrayList<View> pageViews = new ArrayList<>();
        addPageViews(context, pageViews);
        viewPager.setAdapter(new TutorialPagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(this);

        indicatorView.setViewPager(viewPager);
        indicatorView.setAnimationDuration(100);
        indicatorView.setDynamicCount(true);
        indicatorView.setOrientation(Orientation.HORIZONTAL);
        // The indicator starts on the first page to match the pager's initial item.
        indicatorView.setSelected(0);
        indicatorView.setScaleFactor(.3f);

        // The builder's show both creates and displays the dialog, so its window exists for the
        // changes below.
        dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setOnDismissListener(this)
                .show();

        // make background fully transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // set new width to dialog
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is fixed at 296 dp converted to pixels and is applied after the dialog is
        // already shown.
        params.width = DisplayUtils.dpToPx(context, 296);
        dialog.getWindow().setAttributes(params);
    }

    private void addPageViews(Context context, ArrayList<View> pageViews) {
        for (int pageLayoutId : layoutIds) {
            // Each page is inflated once with no parent; the adapter attaches these same views to
            // the pager.
            pageViews.add(View.inflate(context, pageLayoutId, null));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The panes are driven by child index. With three pages, position 2 shows left child 1 and
        // right child 0; position 0 shows left child 0 and right child 1; position 1 shows child 1
        // of both panes. With a single page, position 0 takes the last-page branch.
        currentPage = position;
        if (position == viewPager.getAdapter().getCount() - 1) {
            View leftArrow = ((FrameLayout) leftPane).getChildAt(0);
            View leftCheck = ((FrameLayout) leftPane).getChildAt(1);
            leftArrow.setVisibility(View.INVISIBLE);
            leftCheck.setVisibility(View.VISIBLE);

            View rightCheck = ((FrameLayout) rightPane).getChildAt(0);
            View rightClose = ((FrameLayout) rightPane).getChildAt(1);
            rightCheck.setVisibility(View.VISIBLE);
            rightClose.setVisibility(View.INVISIBLE);
        } else if (position == 0) {
            View leftCheck = ((FrameLayout) leftPane).getChildAt(0);
            View leftClose = ((FrameLayout) leftPane).getChildAt(1);
            leftCheck.setVisibility(View.VISIBLE);
            leftClose.setVisibility(View.INVISIBLE);

            View rightCheck = ((FrameLayout) rightPane).getChildAt(0);
            View rightClose = ((FrameLayout) rightPane).getChildAt(1);
            rightCheck.setVisibility(View.INVISIBLE);
            rightClose.setVisibility(View.VISIBLE);
        } else {
            View leftArrow = ((FrameLayout) leftPane).getChildAt(0);
            View leftClose = ((FrameLayout) leftPane).getChildAt(1);
            leftArrow.setVisibility(View.INVISIBLE);
            leftClose.setVisibility(View.VISIBLE);

            View rightCheck = ((FrameLayout) rightPane).getChildAt(0);
            View rightClose = ((FrameLayout) rightPane).getChildAt(1);
            rightCheck.setVisibility(View.INVISIBLE);
            rightClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_pane) {
            showPreviousPage();
        } else if (view.getId() == R.id.right_pane) {
            showNextPage();
        } else if (view.getId() == R.id.close) {
            // Guarded so that a close tap on a dialog that is already dismissed does nothing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void showPreviousPage() {
        // Reads the pager rather than the currentPage field, which this local variable shadows.
        int currentPage = viewPager.getCurrentItem();
        // On the first page there is nowhere to go back to, so only left child 0 is shown and the
        // pager stays where it is.
        if (currentPage == 0) {
            View leftCheck = ((FrameLayout) leftPane).getChildAt(0);
            View leftClose = ((FrameLayout) leftPane).getChildAt(1);
            leftCheck.setVisibility(View.VISIBLE);
            leftClose.setVisibility(View.INVISIBLE);
            return;
        }

        View leftArrow = ((FrameLayout) leftPane).getChildAt(0);
        View leftClose = ((FrameLayout) leftPane).getChildAt(1);
        leftArrow.setVisibility(View.INVISIBLE);
        leftClose.setVisibility(View.VISIBLE);
        // Moving the pager fires onPageSelected, which then sets both panes for the new page.
        viewPager.setCurrentItem(--currentPage);
    }

    private void showNextPage() {
        int currentPage = viewPager.getCurrentItem();
        // With three pages, positions 0 and 1 move forward; position 2 closes the tutorial
        // instead.
        if (currentPage < viewPager.getAdapter().getCount() - 1) {
            View rightCheck = ((FrameLayout) rightPane).getChildAt(0);
            View rightClose = ((FrameLayout) rightPane).getChildAt(1);
            rightCheck.setVisibility(View.INVISIBLE);
            rightClose.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(++currentPage);
        } else {
            View rightCheck = ((FrameLayout) rightPane).getChildAt(0);
            View rightClose = ((FrameLayout) rightPane).getChildAt(1);
            rightCheck.setVisibility(View.VISIBLE);
            rightClose.setVisibility(View.INVISIBLE);
            // Dismissal triggers onDismiss, so the listener receives the last page index, which is
            // 2 with three pages.
            dialog.dismiss();
        }
    }

    /**
     * Serves pre-inflated views, so the same view instance is re-added whenever its page comes
     * back into range, rather than being rebuilt.
     */
    private static class TutorialPagerAdapter extends PagerAdapter {
        private ArrayList<View> pages;

        public TutorialPagerAdapter(ArrayList<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = pages.get(position);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key that instantiateItem returns is the view itself, so an identity check is the
            // match.
            return view == object;
        }
    }
}
