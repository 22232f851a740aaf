package unnamed;

import java.util.ArrayList;

/**
 * Ordered list of entries that ItemIterator walks by index.
 */
public class ItemList {
    private final ArrayList<ItemList> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    /**
     * index must be between 0 and size() - 1, else IndexOutOfBoundsException.
     */
    public ItemList get(int index) {
        return items.get(index);
    }
}
