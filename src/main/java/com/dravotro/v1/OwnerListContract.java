/*
 * Names the SQLite table and columns for the owners list (id, code and name) and sets a refresh
 * interval for home requests.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

public class OwnerListContract {

    public OwnerListContract(){}

    public static abstract class OwnerList implements BaseColumns{
        final public static String TABLE_NAME = "OwnersListEntity";
        final public static String OWN_ID = "Id";
        final public static String OWN_CODE = "Code";
        final public static String OWN_NAME = "Name";
        final public static String COLUMN_NAME_NULLABLE = "";
        /**
         * 1200000 ms is 20 minutes.
         */
        final public static long TIME_TO_REFRESH_HOME_REQUEST = 1200000L;
    }
}
