/*
 * Client-side names for the provider: one content URI per table, built on the same authority
 * string as DbConstants.AUTHORITY_DB, plus nested classes holding each table's column names. The
 * URI paths equal TABLE_PASSWORD, TABLE_PACKAGES and TABLE_SECURITY, so these URIs match the
 * provider's whole-table patterns.
 */
package com.evdevo.appsecure.provider;

import android.net.Uri;

public interface Constants {
	public static class Provider {
		public static final Uri PASSWORD_URI  = Uri.parse("content://com.evdevo.appsecure.provider.CntProvider/pswdlock");
		public static final Uri PACKAGES_URI  = Uri.parse("content://com.evdevo.appsecure.provider.CntProvider/packages");
		public static final Uri SECURITY_URI  = Uri.parse("content://com.evdevo.appsecure.provider.CntProvider/security");
	
		public static class Columns {
			public static final String PACKAGE = "package_name";
			/**
			 * This names the phone_number column of the pswdlock table, which DbWrapper.delete
			 * filters on.
			 */
			public static final String PASSWORD = "phone_number";
			public static final String ID     = "_id";
		}
	
		public static class Column {
			public static final String PACKAGE = "package_name";
			public static final String LOCK_STATUS = "lock_status";
			public static final String ID     = "_id";
		}
		
		public static class SecColumn {
			public static final String EMAIL = "email";
			public static final String QUESTION = "question";
			public static final String ANSWER = "answer";
			public static final String ID     = "_id";
		}
	}
}
