/*
 * Walks an ItemList front to back, returning one element per next() call.
 */
package unnamed;

import java.util.NoSuchElementException;

public class ItemIterator {

    private ItemList items;
    private int position = 0;
    private int count = 0;

    public ItemIterator(ItemList items) {
        this.items = items;
        // The size is read once, so later changes to the list's length are not seen by hasNext or
        // next.
        count = this.items.size();
    }

    public ItemList next() {
        if (position >= count) {
            throw new NoSuchElementException();
        }
        return this.items.get(position++);
    }

    public boolean hasNext() {
        return position < count;
    }
}
