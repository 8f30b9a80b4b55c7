/*
 * Four public static String tags, not final, each holding its own field name.
 */
package com.lanvadex.utils;

public class CONSTANT  {
    public static String ON_DATE = "ON_DATE";
    public static String ON_ADVANCE = "ON_ADVANCE";
    public static String ON_BEYOND = "ON_BEYOND";
    public static String NOT_IN_RANGE = "NOT_IN_RANGE";
}
