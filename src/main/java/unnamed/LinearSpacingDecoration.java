/*
 * Sets horizontal offsets only, for a RecyclerView whose layout manager must be a
 * LinearLayoutManager (it is cast without a check). The first item gets startOffset on its left,
 * the last item gets spacing on its left and endOffset on its right, and every other item gets
 * spacing on its left.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {

    private int startOffset;
    private int endOffset;
    private int spacing;

    public LinearSpacingDecoration(int startOffset, int endOffset, int spacing) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
        int itemCount = manager.getItemCount();

        int position = parent.getChildAdapterPosition(view); // item position
        if (position < 0)
            return;

        // itemCount now holds the last index. That test comes first, so a single item (index 0)
        // gets spacing and endOffset, never startOffset.
        itemCount -= 1;

        if (position == itemCount) {
            outRect.set(spacing, 0, endOffset, 0);
        } else if (position == 0) {
            outRect.set(startOffset, 0, 0, 0);
        } else {
            outRect.set(spacing, 0, 0, 0);
        }
    }
}
