package unnamed;

/**
 * Holds one process-wide EventHub; MediaWrapper carries a single media item.
 */
public class QueueHolder
{
    private static EventHub sharedInstance = new EventHub();

    public static EventHub getSharedInstance()
    {
        return sharedInstance;
    }

    public static class MediaWrapper
    {
        private MediaItem media;

        public MediaWrapper(MediaItem media)
        {
            this.media = media;
        }
    }
}
