/*
 * Integer schema version numbers that the app database moves between.
 */
package com.pelrolio.home.database;

public class DatabaseConstants {
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
}
