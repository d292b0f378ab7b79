/*
 * Names the SQLite table and columns for menu rights, each with a menu code, a visibility flag and
 * a timestamp. The refresh interval is taken from AppConfig.TIME_TO_REFRESH.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

public class MenuListContract {

    public MenuListContract() {}

    public static abstract class MenuList implements BaseColumns{

        final public static String TABLE_NAME = "MenuRightsEntity";
        final public static String MENU_CODE = "MenuCode";
        final public static String IS_VISIBLE = "MenuVisible";
        final public static String TIME_STAMP = "Timestamp";
        final public static String COLUMN_NAME_NULLABLE = "";
        final public static long TIME_TO_REFRESH = AppConfig.TIME_TO_REFRESH;

    }
}
