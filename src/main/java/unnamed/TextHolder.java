package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one process-wide EventBus; TextSlot carries a string.
 */
public class TextHolder
{
    private static EventBus sharedInstance = new EventBus();

    public static EventBus getSharedInstance()
    {
        return sharedInstance;
    }

    public static class TextSlot
    {
        public String text;
    }
}
