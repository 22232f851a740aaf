/*
 * Binds stored bookmarks to a RecyclerView and can splice one ad view in at adapter position 1.
 * getItemCount and getItemViewType account for the ad slot, fillHolder maps adapter positions back
 * to bookmark indices, and createHolder inflates either the ad container or a bookmark row. Each
 * row's overflow button opens a popup whose delete and edit actions change both the in-memory list
 * and BookmarkStore, matched by the bookmark's time, then redraw the list.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.renrator.cast.xcast.BookmarkActivity;
import com.renrator.cast.xcast.R;
import com.mopub.common.util.Views;
import com.bumptech.glide.Glide;

public class BookmarkAdapter extends ClickableListAdapter {
    /**
     * Ad shown at position 1; when null the adapter acts as a plain bookmark list. setAdView sends
     * no notify call, so counts and types change only on the next refresh.
     */
    private View adView;

    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        return  createHolder(viewGroup, viewType);
    }


    public  void setAdView(View adView) {
        this.adView = adView;
    }

    /**
     * Used as the Glide context, the dialog context and the target of the deletion callback.
     */
    private BookmarkActivity activity;

    public BookmarkAdapter(BookmarkActivity activity){
        this.activity = activity;
    }

    @Override
    protected void fillHolder(ItemViewHolder holder, int position) {

      // With an ad set, rows after the ad sit one ahead of the bookmark list: position 0 maps to
      // bookmark 0, position 2 to bookmark 1, position 3 to bookmark 2. Position 1 is typed as the
      // ad and does not take this branch.
      int viewType = getItemViewType(position);
        if (viewType == 0) {
            if (adView != null) {
                if (position == 0) {
                    position = 0;
                } else {
                    position--;
                }
            }

            BookmarkStore.Bookmark bookmark = (BookmarkStore.Bookmark) getItem(position);
            holder.findTextView(R.id.title).setText(bookmark.getTitle());
            holder.findTextView(com.renrator.cast.xcast.R.id.url).setText(bookmark.getUrl());

            // The favicon URL is derived from the bookmark URL; the placeholder icon shows while
            // it loads.
            Glide.with(activity).load(MediaTitleHelper.getFaviconUrl(bookmark.getUrl())).placeholder(com.renrator.cast.xcast.R.mipmap.icon_webpng).into(holder.findImageView(R.id.icon));
            // The bookmark rides on the button's tag so the single shared menuClickListener knows
            // which item was tapped; rebinding a recycled row overwrites it.
            holder.findView(com.renrator.cast.xcast.R.id.more).setTag(bookmark);
            holder.findView(com.renrator.cast.xcast.R.id.more).setOnClickListener(menuClickListener);

        } else if (viewType == 1) {
            // One ad view is shared, so it moves into whichever holder binds the ad slot: it is
            // detached from its old parent and put into this cleared container. Skipped when it is
            // already here, avoiding a needless remove and re-add.
            if (adView != null && adView.getParent() != holder.getItemView()) {
                Views.removeFromParent(adView);
                ((ViewGroup) holder.getItemView()).removeAllViews();
                ((ViewGroup) holder.getItemView()).addView(adView);
            }
        }

    }
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the ad container; every other type gets a bookmark row.
        if (viewType == 1) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.renrator.cast.xcast.R.layout.video_folder_list_ad_container, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, parent, false));
        }
    }



    @Override
    public int getItemViewType(int position) {
        if (adView == null) return super.getItemViewType(position);
        // the ad occupies position 1 when one is set
        if (position == 1) return 1;
        return super.getItemViewType(position);
    }
    @Override
      public int getItemCount() {
        // The ad adds one slot only when at least one bookmark exists, so an empty list shows no
        // lone ad. Example: 3 bookmarks with an ad gives 4 rows.
        if (adView == null) {
            return super.getItemCount();
        } else if (super.getItemCount() == 0) {
            return 0;
        } else {
            return super.getItemCount() + 1;
        }
    }


    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View anchor) {
            final Object tag = anchor.getTag();
            // Anchors without a bookmark tag open no menu.
            if (tag == null || !(tag instanceof BookmarkStore.Bookmark)) return;
            PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
            popupMenu.inflate(R.menu.bookmark_popup);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.delete) {

                        deleteBookmark((BookmarkStore.Bookmark) tag);
                    } else if (menuItem.getItemId() == com.renrator.cast.xcast.R.id.edit) {
                        showEditDialog((BookmarkStore.Bookmark) tag);
                    }
                    // Returns true for every item, so the click counts as handled.
                    return true;
                }
            });
            popupMenu.show();
        }
    };

    /**
     * Removes the item from the adapter list and redraws first, then deletes the stored copy under
     * the string form of its time and tells the activity. List and store entries are linked only
     * through that time value.
     */
    private void deleteBookmark(BookmarkStore.Bookmark item) {
        getItems().remove(item);
        notifyDataSetChanged();
        (new BookmarkStore()).remove("" + item.getTime());
        refreshActivity();
    }

    private void refreshActivity() {
        // Skipped when no activity was given to the constructor.
        if (activity  != null && activity instanceof BookmarkActivity) {
            activity.onBookmarkDeleted();
        }
    }

    /**
     * Edits a bookmark in a dialog whose name and URL fields are prefilled with the cursor at the
     * end of each; a null title or URL starts as empty text at position 0. Changes reach the item
     * and BookmarkStore only on OK, so cancel leaves them untouched.
     */
    private void showEditDialog(final BookmarkStore.Bookmark item) {
        View view = View.inflate(activity, com.renrator.cast.xcast.R.layout.edit_bookmark, null);
        final EditText name = (EditText) view.findViewById(com.renrator.cast.xcast.R.id.edit_name);
        name.setText(item.getTitle() == null ? "" : item.getTitle());
        name.setSelection(item.getTitle() == null ? 0 : item.getTitle().length());
        final EditText url = (EditText) view.findViewById(com.renrator.cast.xcast.R.id.edit_url);
        url.setText(item.getUrl() == null ? "" : item.getUrl());
        url.setSelection(item.getUrl() == null ? 0 : item.getUrl().length());
        AlertDialog dialog = (new AlertDialog.Builder(activity))
                .setTitle(com.renrator.cast.xcast.R.string.edit_bookmark)
                .setView(view)
                .setPositiveButton(com.renrator.cast.xcast.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Does nothing once the activity is finishing or destroyed, so no store
                        // write or refresh happens after the screen is gone.
                        if(activity == null || !(activity instanceof Activity) || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        dialogInterface.dismiss();
                        // A null title is stored as an empty string.
                        item.setTitle(name.getText() == null ? "" : name.getText().toString());
                        item.setUrl(url.getText().toString());
                        (new BookmarkStore()).update("" + item.getTime(), item);
                        notifyDataSetChanged();

                    }
                })
                .setNegativeButton(com.renrator.cast.xcast.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(activity == null || !(activity instanceof Activity) || activity.isFinishing()
                        || activity.isDestroyed()) {
                    return;
                }
                // Runs on OK, cancel or any other dismissal; hides the keyboard opened for the
                // name field.
                notifyDataSetChanged();
                CursorUtils.setKeyboardVisible(activity, name, false);
            }
        })
                .show();
        // The positive button exists only after show(), so it is fetched here; the watcher then
        // disables OK whenever the URL field becomes empty.
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        // Posting delays opening the keyboard until the name field is attached in the shown
        // dialog.
        name.post(new Runnable() {
           @Override
           public void run(){
               if(activity == null || !(activity instanceof Activity) || activity.isFinishing()
                       || activity.isDestroyed()) {
                   return;
               }
               CursorUtils.setKeyboardVisible(activity, name, true);
           }
        });
    }

}
