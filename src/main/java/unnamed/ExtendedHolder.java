package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps its own static EventBus, separate from the instance this class is.
 */
public class ExtendedHolder extends EventBus
{
    private static EventBus sharedInstance = new EventBus();

    public static EventBus getSharedInstance()
    {
        return sharedInstance;
    }

    public static class MediaSlot
    {
        public MediaItem media;
    }
}
