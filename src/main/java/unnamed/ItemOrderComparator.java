/*
 * Sorts WebMediaItem objects by height, smallest first, through a raw Comparator that casts both
 * arguments, so any other element type throws ClassCastException.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;

public class ItemOrderComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        return compareItems((WebMediaItem)o1, (WebMediaItem)o2);
    }

    @Override
    public Comparator<WebMediaItem> reversed()
    {
        return Collections.<WebMediaItem>reverseOrder(this);
    }
    
    public int compareItems(WebMediaItem o1, WebMediaItem o2)
    {
        if (o1 == o2)
        {
            return 0;
        }
        // Nulls sort first: compare(null, item) is -1 and compare(item, null) is 1. Two nulls
        // already returned 0 at the identity check above.
        if (o1 == null)
        {
            return -1;
        }
        if (o2 == null)
        {
            return 1;
        }
        
        if (o1.getHeight() < o2.getHeight())
        {
            return -1;
        }
        else if (o1.getHeight() > o2.getHeight())
        {
            return 1;
        }
        return 0;
    }
}
