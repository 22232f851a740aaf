/*
 * Bottom sheet that shows the playback queue. It lets the user drag items to reorder them, pick
 * one to play and cycle the loop mode. showQueue loads a copy of PlaylistQueue's items into the
 * adapter, and drags swap entries in the queue and in that copy together. When a drag ends, the
 * list is redrawn and the queue's current item is re-applied. The loop pane changes the mode
 * through MediaPlayerManager and saves its index under loop_index, and a Roku connection disables
 * it.
 */
package com.renrator.cast.xcast.player;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.view.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppPrefs;
import unnamed.ClickableListAdapter;
import unnamed.ImageMedia;
import unnamed.MediaQueue;
import unnamed.MediaItem;
import unnamed.PlaylistQueue;
import unnamed.QueueAdapter;

public class PlaybackQueueDialog extends android.support.design.widget.BottomSheetDialog
        implements ClickableListAdapter.ItemClickListener, View.OnClickListener {
    @Override
    public void onItemClick(View view, int position) {
        if (selectionListener != null) {
            selectionListener.onItemSelected(position, view, this);
        }
        dismiss();
    }
    private OnItemSelectedListener selectionListener;
    private RecyclerView recyclerView;
    private AppCompatImageView loopIcon;
    private QueueAdapter adapter;
    private TextView countText;
    private TextView loopModeText;

    public PlaybackQueueDialog(final Context context) {
        super(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_queue, null, false);
        // If setting the content fails, the constructor returns before any view is looked up, so
        // the fields below stay null.
        try {
            setContentView(view);
        } catch (Exception e) {
            e.printStackTrace();
            return;

        }
        countText = (TextView) view.findViewById(R.id.count);
        view.findViewById(R.id.loop_pane).setOnClickListener(this);
        loopModeText = (TextView) view.findViewById(R.id.loop_mode);
        loopIcon = (AppCompatImageView) view.findViewById(R.id.loop_icon);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new QueueAdapter(context, this);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Only up and down drags are allowed; the swipe directions are 0, so items cannot be
        // swiped away.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Refuses the move when the adapter has nothing to reorder.
                if(adapter==null||adapter.getItems()==null){
                    return false;
                }

                ArrayList mediaFiles=adapter.getItems();
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // keeps the queue and the adapter's copy in the same order
                if (fromPosition < toPosition) {
                    // Adjacent swaps move one item while shifting the rest: moving from 1 to 3
                    // swaps 1 with 2, then 2 with 3, so the dragged item lands at 3 and the two
                    // items after it each move up one place.
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(PlaylistQueue.getInstance().getItems(), i, i + 1);
                        Collections.swap(mediaFiles, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(PlaylistQueue.getInstance().getItems(), i, i - 1);
                        Collections.swap(mediaFiles, i, i - 1);
                    }
                }
                try {
                    // If the move notification throws, the whole list is refreshed instead.
                    recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
                } catch (Exception exp) {
                    exp.printStackTrace();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Posted so the full redraw runs after the drop has finished; the queue's current
                // item is then re-applied, since its index may have changed during the drag.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            PlaylistQueue.getInstance().reapplyCurrent();
                        }
                    });

                }
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.setTouchHelper(touchHelper);
    }

    /**
     * Chooses the count by the current media's type: images count MediaQueue, and everything else
     * counts PlaylistQueue.
     */
    public void updateCount() {
        if(MediaPlayerManager.getInstance().getCurrentMedia() instanceof ImageMedia){
            countText.setText("" + MediaQueue.getInstance().size());
        }else{
            countText.setText("" + PlaylistQueue.getInstance().getItems().size());
        }
    }

    private void updateLoopMode() {
        // On Roku the icon is shown disabled and its parent loses its click listener. The method
        // returns before reading or saving the mode.
        if (MediaPlayerManager.getInstance().isRoku()) {
            loopIcon.setImageResource(R.drawable.ic_icon_repeat_all_disable);
            ViewParent parent=loopIcon.getParent();
            if(parent instanceof ViewGroup){
                ViewGroup parentPane=(ViewGroup)parent;
                parentPane.setOnClickListener(null);
                parentPane.setEnabled(false);
            }
            return;
        }
        LoopModeController.LoopMode loopMode = MediaPlayerManager.getInstance().getLoopMode();
        if (loopMode == LoopModeController.LoopMode.LOOP_ALL) {
            loopModeText.setText(MyApplication.getAppContext().getString(R.string.repeat_all));
            loopIcon.setImageResource(R.drawable.ic_icon_repeat_all);
            // Saved indices follow the controller's order, 0 LOOP_ONE, 1 LOOP_ALL, 2 SHUFFLE, so
            // setLoopIndex can restore the mode from this value.
            AppPrefs.saveInt("loop_index",1);
        } else if (loopMode == LoopModeController.LoopMode.LOOP_ONE) {
            loopModeText.setText(MyApplication.getAppContext().getString(R.string.repeat_one));
            loopIcon.setImageResource(R.drawable.ic_icon_repeat_once);
            AppPrefs.saveInt("loop_index",0);
        } else if (loopMode == LoopModeController.LoopMode.SHUFFLE) {
            loopModeText.setText(MyApplication.getAppContext().getString(R.string.shuffle));
            loopIcon.setImageResource(R.drawable.ic_icon_repeat_shuffle);
            AppPrefs.saveInt("loop_index",2);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index, View view, PlaybackQueueDialog dialog);
    }

    /**
     * Reads from the live queue, not from the adapter's copy; drags keep both in the same order.
     */
    public MediaItem getItem(int i) {
        return PlaylistQueue.getInstance().getItem(i);
    }
    public void showQueue() {
        // The adapter gets a copy, which is why onMove swaps both lists. The count is set after
        // show.
        adapter.setItems(PlaylistQueue.getInstance().copyItems());
        adapter.notifyDataSetChanged();
        updateLoopMode();
        show();
        updateCount();
    }


    @Override
    public void onClick(View v) {
        // Each click advances one step, from LOOP_ALL to SHUFFLE to LOOP_ONE and back, then
        // redraws the pane and saves the new index.
        MediaPlayerManager.getInstance().toggleLoopMode();
        updateLoopMode();
    }
}
