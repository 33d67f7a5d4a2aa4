/*
 * Shared table names, provider authority and UriMatcher codes, inherited by both CntDataBase and
 * CntProvider; extending BaseColumns supplies _ID, the primary key of every table.
 */
package com.evdevo.appsecure.provider;

import android.provider.BaseColumns;

public interface DbConstants extends BaseColumns {
	public static final String TABLE_PASSWORD = "pswdlock";
	public static final String TABLE_PACKAGES = "packages";
	public static final String TABLE_SECURITY = "security";
	
	public static final String AUTHORITY_DB = "com.evdevo.appsecure.provider.CntProvider";
	
	// Used for the UriMatcher	
	public static final int DB_PASSWORD_TABLE = 1;
	/**
	 * Each table's row code is its table code plus one. The codes must stay distinct, because the
	 * provider switches on them.
	 */
	public static final int DB_PASSWORD_ROW_ID = 2;
	
	public static final int DB_PACKAGES_TABLE = 11;
	public static final int DB_PACKAGES_ROW_ID = 12;
	
	public static final int DB_SECURITY_TABLE = 21;
	public static final int DB_SECURITY_ROW_ID = 22;
}
