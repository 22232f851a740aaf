package unnamed;

/**
 * Holds one process-wide EventHub; TextSlot carries a string.
 */
public class TextHolder
{
    private static EventHub sharedInstance = new EventHub();

    public static EventHub getSharedInstance()
    {
        return sharedInstance;
    }

    public static class TextSlot
    {
        public String text;
    }
}
