/*
 * Holds one process-wide playlist in which file paths identify items: an item whose path is
 * already queued is not added, and lookups and removal match by path, not by instance. A selected
 * item and its index are tracked together, and next advances the index, wrapping to zero past the
 * end. The key is a tag that is stored and returned unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An playlist queue for players
 */

public class MediaQueue {
    /**
     * Created eagerly, so every caller of getInstance shares this one queue.
     */
    private static MediaQueue instance = new MediaQueue();
    private ArrayList<MediaItem> items = new ArrayList<>();
    private String key;
    private int selectedIndex;
    private MediaItem selected;

    private MediaQueue() {

    }

    public static MediaQueue getInstance() {
        return instance;
    }

    private void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setSelected(MediaItem selected) {
        this.selected = selected;
        // The index is found by path. A null or unqueued item gives -1, and next then moves to
        // index 0.
        setSelectedIndex(indexOf(selected));
    }

    public MediaItem getSelected() {
        return selected;
    }

    public void addItem(MediaItem item) {
        if (containsItem(item)) {
            return;
        }
        items.add(item);
    }

    public void removeItem(MediaItem mediaItem) {
        if (containsItem(mediaItem)) {
            // Removes by path, the same match containsItem uses, so another instance of a queued
            // file removes it.
            items.remove(indexOf(mediaItem));
        }
    }

    public void addItems(List<MediaItem> items) {
        if (items == null) {
            return;
        }
        for (MediaItem item : items) {
            addItem(item);
        }
    }

    public boolean containsItem(MediaItem item) {
        if (item == null || items.size() == 0) {
            return false;
        }
        for (MediaItem m : items) {
            // The argument's path must be non-null, since equals is called on it.
            if (item.getFilePath().equals(m.getFilePath())) {
                return true;
            }
        }
        return false;
    }

    public boolean isOutOfRange(int position) {
        // For example, with 3 items the valid positions are 0 to 2. With none, size minus one is
        // -1, so every position is out of range.
        return position < 0 || position > items.size() - 1;
    }

    public int indexOf(MediaItem item) {
        if (item != null) {
            for (int i = 0; i < items.size(); i++) {
                if (item.getFilePath().equals(items.get(i).getFilePath())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public MediaItem getItem(int index) {
        if (!isOutOfRange(index)) {
            return items.get(index);
        }
        return null;
    }

    /**
     * Returns a new list, so callers can change it without affecting the queue.
     */
    public ArrayList<MediaItem> copyItems() {
        ArrayList<MediaItem> list = new ArrayList<>();
        if (items != null) {
            list.addAll(items);
        }
        return list;
    }

    /**
     * Moves only the index; the selected field keeps its old item. For example, with 3 items and
     * index 2, the index becomes 3, wraps to 0, and item 0 is returned.
     */
    public MediaItem next() {
        selectedIndex++;
        if (isOutOfRange(selectedIndex)) {
            selectedIndex = 0;
        }
        return getItem(selectedIndex);
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void clearItems() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
