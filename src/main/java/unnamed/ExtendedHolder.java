package unnamed;

/**
 * Keeps its own static EventHub, separate from the instance this class is.
 */
public class ExtendedHolder extends EventHub
{
    private static EventHub sharedInstance = new EventHub();

    public static EventHub getSharedInstance()
    {
        return sharedInstance;
    }

    public static class MediaSlot
    {
        public MediaItem media;
    }
}
