package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one process-wide EventBus; MediaWrapper carries a single media item.
 */
public class QueueHolder
{
    private static EventBus sharedInstance = new EventBus();

    public static EventBus getSharedInstance()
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
