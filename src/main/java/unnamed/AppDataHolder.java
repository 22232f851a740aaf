package unnamed;

/**
 * Holds one process-wide EventHub that is created when the class loads.
 */
public class AppDataHolder
{
    private static EventHub sharedInstance = new EventHub();

    public static EventHub getSharedInstance()
    {
        return sharedInstance;
    }

    public static class DataToken
    {
    }
}
