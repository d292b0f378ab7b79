/*
 * Groups the SQLite table and column names used for port data into three nested contracts: vessels
 * at ports, ports, and countries. Each one implements BaseColumns, which adds the standard _ID and
 * _COUNT names.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

public class PortContract {

    public PortContract() {}

    /**
     * Columns for a vessel entry at a port: its ids, the port and country ids, flag, ATS, type,
     * owner id and the ETA at its next port.
     */
    public static abstract class PortVesselsList implements BaseColumns{
        public static final String TABLE_NAME = "PortVessels";
        public static final String COLUMN_NAME_ID = "Id";
        public static final String COLUMN_NAME_OBJECT_ID="ObjectId";
        public static final String COLUMN_NAME_COUNTRY_ID="CountryId";
        public static final String COLUMN_NAME_PORT_ID="PortId";
        public static final String COLUMN_NAME_FLAG="FLAG";
        public static final String COLUMN_NAME_ATS="ATS";
        public static final String COLUMN_NAME_TYPE="TYPE";
        public static final String COLUMN_NAME_OWNER_ID="OwnerId";
        public static final String COLUMN_NAME_NEXT_PORT_ETA="Next_Port_ETA";
        final public static String COLUMN_NAME_PORT_VESSELS_LIST_NULLABLE = "";

    }

    /**
     * Columns for a port: id, code, name, country id and latitude and longitude.
     */
    public static abstract class PortsList implements BaseColumns{
        public static final String TABLE_NAME = "PortsList";
        public static final String COLUMN_NAME_ID = "Id";
        public static final String COLUMN_NAME_CODE = "Code";
        public static final String COLUMN_NAME_NAME = "Name";
        public static final String COLUMN_NAME_COUNTRY_ID="CountryId";
        public static final String COLUMN_NAME_LATITUDE = "Latitude";
        public static final String COLUMN_NAME_LONGITUDE = "Longitude";
        final public static String COLUMN_NAME_PORTS_LIST_NULLABLE = "";

    }

    /**
     * Columns for a country: id, code and name.
     */
    public static abstract class CountryList implements BaseColumns{
        public static final String TABLE_NAME = "CountryList";
        public static final String COLUMN_NAME_ID = "Id";
        public static final String COLUMN_NAME_CODE = "Code";
        public static final String COLUMN_NAME_NAME = "Name";
        final public static String COLUMN_NAME_COUNTRIES_LIST_NULLABLE = "";

    }

}
