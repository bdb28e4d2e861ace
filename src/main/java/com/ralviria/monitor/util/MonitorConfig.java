/*
 * Holds the monitoring endpoint's base URL, ending in a query separator, as a mutable static.
 */
package com.ralviria.monitor.util;

public class MonitorConfig {
    public static String monitorUrl = "http://monitor.example:8980/univ/monitorclient?";
}
