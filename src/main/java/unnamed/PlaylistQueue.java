/*
 * Holds one process-wide play queue with a current item, stepped by next, previous or random
 * choice. An item is treated as already queued if it is equal to a queued one or has the same file
 * path. Each add, and each successful remove, re-runs setCurrent on the stored current item so
 * currentIndex follows that item's new position. getItems exposes the live list, so changes made
 * through it do not refresh the index until reapplyCurrent is called.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Random;

/**
 * Queue for players
 */
public class PlaylistQueue {
    private static PlaylistQueue instance = new PlaylistQueue();
    private ArrayList<MediaItem> items = new ArrayList<>();
    private int currentIndex;
    private MediaItem current;

    private PlaylistQueue() {
    }

    public static PlaylistQueue getInstance() {
        return instance;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public ArrayList<MediaItem> copyItems() {
        ArrayList<MediaItem> copy = new ArrayList<>();
        copy.addAll(items);
        return copy;
    }

    public void addAll(ArrayList<MediaItem> mediaItems) {
        if (mediaItems == null) {
            return;
        }
        for (MediaItem m : mediaItems) {
            add(m);
        }
    }

    /**
     * Recomputes currentIndex from the current item's path, for use after the list has changed
     * outside add and remove.
     */
    public void reapplyCurrent() {
        setCurrent(getCurrent());
    }

    public void add(MediaItem item) {
        if (contains(item)) {
            return;
        }
        items.add(item);
        setCurrent(current);
    }

    public boolean contains(MediaItem item) {
        if (item == null || items.size() == 0) {
            return false;
        }
        // Checks equals first, then falls back to comparing paths.
        if (items.contains(item)) {
            return true;
        }
        return containsById(item);
    }

    private boolean containsById(MediaItem item) {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            if (items.get(i).getFilePath().equals(item.getFilePath())) {
                return true;
            }
        }
        return false;
    }

    public boolean remove(MediaItem item) {
        if (contains(item)) {
            // items.remove matches by equals, so an item that contains found only by path is not
            // removed, and false is returned.
            boolean ret = items.remove(item);
            if (ret) {
                // For example, with A, B, C and current C at index 2, removing A shifts C to index
                // 1, and setCurrent finds it there.
                setCurrent(current);
            }
            return ret;
        }
        return false;
    }

    public void clearItems() {
        items.clear();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int indexOf(MediaItem item) {
        if (contains(item)) {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                if (items.get(i).getFilePath().equals(item.getFilePath())) {
                    return i;
                }
            }

        }
        return -1;
    }

    public MediaItem getCurrent() {
        return current;
    }

    public MediaItem getItem(int index) {
        if (isOutOfRange(index)) {
            return null;
        }
        return items.get(index);
    }

    public void setCurrent(MediaItem current) {
        this.current = current;
        // indexOf gives -1 for a null or unqueued item.
        currentIndex = indexOf(current);
    }

    /**
     * Matches by getId, not by path. An unknown id leaves the current item unchanged.
     */
    public void selectById(String itemId) {
        for (MediaItem item : items) {
            if (item.getId().equals(itemId)) {
                setCurrent(item);
                break;
            }
        }
    }

    /**
     * Sets currentIndex to a random index from 0 to size minus one, but does not change the
     * current item.
     */
    public MediaItem randomItem() {
        if (items.size() == 0) {
            return null;
        }
        Random random = new Random();
        do {
            currentIndex = random.nextInt(items.size());
        } while (isOutOfRange(currentIndex));
        return getItem(currentIndex);
    }

    /**
     * Wraps to 0 past the end. From an index of -1, the first item is returned.
     */
    public MediaItem next() {
        currentIndex++;
        if (isOutOfRange(currentIndex)) {
            currentIndex = 0;
        }
        return getItem(currentIndex);
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public int size() {
        return items.size();
    }


    /**
     * Wraps to the last item below 0. For example, with 4 items, index 0 becomes -1 and then 3.
     */
    public MediaItem previous() {
        currentIndex--;
        if (isOutOfRange(currentIndex)) {
            currentIndex = items.size() - 1;
        }
        return getItem(currentIndex);
    }

    private boolean isOutOfRange(int index) {
        return index < 0 || index > items.size() - 1;
    }
}
