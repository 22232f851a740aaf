package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one process-wide EventBus that is created when the class loads.
 */
public class BookmarkEventHolder
{
    /**
     * One bus per process, separate from EventBus.getDefault().
     */
    private static EventBus sharedInstance = new EventBus();

    public static EventBus getSharedInstance()
    {
        return sharedInstance;
    }

    /**
     * Empty marker type that carries no data.
     */
    public static class AddBookmarkToken
    {
    }
}
