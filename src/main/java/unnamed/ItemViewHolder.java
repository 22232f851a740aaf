/*
 * Wraps a row view and caches child lookups by id, so rebinding a recycled holder skips repeated
 * findViewById calls; the typed finders cast the cached result.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.common.util.Views;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;

    public ItemViewHolder(View itemView){
        super(itemView);
        // Detaches the row from any parent before use.
        Views.removeFromParent(itemView);
        if (views == null) views = new SparseArray<>();
    }

    public View getItemView() {
        return itemView;
    }

    public <T extends View> T findView(int id) {
        // Non-positive ids return null without a lookup. A missing child is not cached, so it is
        // searched again on each call.
        if (id <= 0) return null;
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return  (T) view;
    }

    public TextView findTextView(int id) {
        return (TextView) findView(id);
    }


    public ImageView findImageView(int id) {
        return (ImageView) findView(id);

    }


    public Button findButton(int id) {
        return (Button) findView(id);

    }

}
