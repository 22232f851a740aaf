package unnamed;

public class MemoryUtils {

    /**
     * Reports heap currently reserved by the runtime in MiB, not device RAM.
     */
    public static float getTotalMemoryMb() {
        long totalMem = Runtime.getRuntime().totalMemory();
        float totalMemMega = totalMem / 1024f / 1024f;
        return totalMemMega;
    }

    public static float getFreeMemoryMb() {
        long totalMem = Runtime.getRuntime().freeMemory();
        float totalMemMega = totalMem / 1024f / 1024f;
        return totalMemMega;
    }


}
