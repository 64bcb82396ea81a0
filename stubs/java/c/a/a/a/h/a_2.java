/*
 * Stand-in for the update checker's error type (see c.a.a.a.a_2).
 */
package c.a.a.a.h;

public enum a_2 {
    /** The installed version could not be read. */
    VERSION_UNKNOWN
}
