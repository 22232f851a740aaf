/*
 * Reports the Java heap's current total and free size in megabytes, dividing bytes by 1024 twice.
 */
package unnamed;

public class MemoryUtils {

    public static float getTotalMemoryMb() {
        return Runtime.getRuntime().totalMemory() / 1024f / 1024f;
    }

    public static float getFreeMemoryMb() {
        return Runtime.getRuntime().freeMemory() / 1024f / 1024f;
    }


}
