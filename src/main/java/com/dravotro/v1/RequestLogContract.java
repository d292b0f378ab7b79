/*
 * Names the RequestLog table and its columns as string constants; RequestLog extends BaseColumns,
 * so it also inherits the standard _ID and _COUNT column names.
 */
package com.dravotro.v1;

import android.provider.BaseColumns;

public class RequestLogContract 
{
	public static abstract class RequestLog implements BaseColumns 
	{
		public static final String TABLE_NAME = "RequestLog";
	    public static final String COLUMN_NAME_ID = "Id";
	    public static final String COLUMN_NAME_URL = "URL";
	    public static final String COLUMN_NAME_PARAMETERS = "Parameters";
	    public static final String COLUMN_NAME_TIME_STAMP = "TimeStamp";
	    public static final String COLUMN_NAME_NULLABLE = "";
	}

		 
}
