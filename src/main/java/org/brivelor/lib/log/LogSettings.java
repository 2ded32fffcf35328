/*
 * Holds static logging switches; the public enabled and verbose flags both start as false.
 */
package org.brivelor.lib.log;

public class LogSettings {
    public static boolean enabled = false;
    public static boolean verbose = false;
    private static boolean traceEnabled = false;
    private static boolean dumpEnabled = false;
}
