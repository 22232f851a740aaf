/*
 * Process-wide, observable list of WebMediaItem entries, reached through getInstance, which
 * creates it on first call. addItems appends entries and clear empties the list; both then mark
 * the instance changed and notify observers, passing the new item count. The other methods read
 * the backing Vector and notify no one.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Observable;
import java.util.Vector;

public class PlayList extends Observable
{
    private static PlayList instance;
    private Vector<WebMediaItem> items = new Vector<>();
    private WebMediaItem selectedItem;
    private int selectedIndex;

    private PlayList()
    {

    }

    public static synchronized PlayList getInstance()
    {
        if (instance == null)
        {
            instance = new PlayList();
        }

        return instance;
    }

    public void addItems(Vector<WebMediaItem> newItems)
    {
        try
        {
            items.addAll(newItems);
        }
        catch (ConcurrentModificationException e)
        {
            e.printStackTrace();
        }
        
        // Finds the selected item's position again after the append, before observers are told.
        updateSelectedIndex();
        // notifyObservers does nothing unless setChanged has been called first.
        setChanged();
        notifyObservers(getCount());
    }

    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    private void updateSelectedIndex()
    {
        if (selectedItem == null)
        {
            return;
        }

        for (WebMediaItem item : items)
        {
            if (selectedItem.equals(item))
            {
                // The first equal item wins, and indexOf also uses equals, so duplicates give the
                // index of the earliest copy.
                selectedIndex = items.indexOf(item);
                break;
            }
        }
    }

    public synchronized void clear()
    {
        items.clear();

        setChanged();
        notifyObservers(getCount());
    }

    public int indexOf(WebMediaItem media)
    {
        return items.indexOf(media);
    }

    public WebMediaItem getItem(int index)
    {
        return items.get(index);
    }

    public boolean isEmpty()
    {
        return getCount() == 0;
    }
}
