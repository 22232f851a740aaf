/*
 * Sets per-item offsets for a RecyclerView laid out by a GridLayoutManager, and does nothing for
 * other layout managers. Items in the first column get leftEdge, items in the last column get
 * rightEdge and a left gap of spacing, and middle columns get only the left spacing. The first row
 * gets topEdge, the last row gets bottomEdge, and other rows get spacing below. With includeEdge,
 * adapter position 0 is a header that gets all four edges, and the other positions are shifted
 * down by one before the row and column are worked out.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int topEdge;
    private int bottomEdge;
    private int leftEdge;
    private int rightEdge;
    private int spacing;
    private boolean includeEdge;

    public GridItemDecoration(int spacing, int leftEdge, int topEdge, int rightEdge, int bottomEdge, boolean includeEdge) {

        this.leftEdge = leftEdge;
        this.rightEdge = rightEdge;
        this.topEdge = topEdge;
        this.bottomEdge = bottomEdge;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) manager;
            int spanCount = layoutManager.getSpanCount();
            int itemCount = layoutManager.getItemCount();

            // Negative when the view has no adapter position, for example during removal; outRect
            // is then left as passed in.
            int position = parent.getChildAdapterPosition(view); // item position
            if (position < 0)
                return;

            if (includeEdge) {
                if (position == 0) {
                    // header view
                    outRect.set(leftEdge,topEdge,rightEdge,spacing);
                    return;
                } else {
                    // Takes the header out of both counts so row and column are computed over the
                    // grid items alone, e.g. adapter position 4 becomes item 3.
                    itemCount -= 1;
                    position -= 1;
                }
            }

            if (position < spanCount) {
                // top edge
                int lastOne = position % spanCount;
                if (lastOne == 0) {
                    outRect.set(leftEdge, topEdge, 0, spacing);
                } else if (lastOne == (spanCount-1)) {
                    outRect.set(spacing, topEdge, rightEdge, spacing);
                } else {
                    outRect.set(spacing, topEdge, 0, spacing);
                }
            } else if (position >= ((itemCount - 1) / spanCount) * spanCount) {
                // last edge
                int lastOne = position % spanCount;
                if (lastOne == 0) {
                    outRect.set(leftEdge, 0, 0, bottomEdge);
                } else if (lastOne == (spanCount-1)) {
                    outRect.set(spacing, 0, rightEdge, bottomEdge);
                } else {
                    outRect.set(spacing, 0, 0, bottomEdge);
                }

            } else {
                // center
                int lastOne = position % spanCount;
                if (lastOne == 0) {
                    outRect.set(leftEdge, 0, 0, spacing);
                } else if (lastOne == (spanCount-1)) {
                    outRect.set(spacing, 0, rightEdge, spacing);
                } else {
                    outRect.set(spacing, 0, 0, spacing);
                }
            }
        }
    }

}
