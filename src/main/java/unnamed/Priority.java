/*
 * Levels declared from IMMEDIATE to LOW, followed by one more constant.
 */
package unnamed;

public enum Priority {

    IMMEDIATE,

    HIGH,

    NORMAL,

    LOW,

    priority

}
