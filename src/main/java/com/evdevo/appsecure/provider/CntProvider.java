/*
 * Exposes the three tables through Android's ContentProvider interface. sURIMatcher maps a content
 * URI under AUTHORITY_DB to a whole-table code or a single-row code, and query, insert, update,
 * delete and getType each switch on that code. A row URI ends in a numeric id, which becomes an
 * _ID condition joined to the caller's selection. The CntDataBase helper is built in onCreate and
 * opened on each call. Successful writes notify observers of the given URI, and query cursors
 * register for those notifications.
 */
package com.evdevo.appsecure.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class CntProvider extends ContentProvider implements DbConstants {
	/**
	 * Built in onCreate; every other method calls getWritableDatabase on it, so they rely on
	 * onCreate having run first.
	 */
	private CntDataBase mDb;
	
	/**
	 * MIME types for whole-table URIs, returned by getType; for example, a URI ending in /packages
	 * gives vnd.android.cursor.dir/packages.
	 */
	public static final String CONTENT_TYPE_PASSWORD   = "vnd.android.cursor.dir/" + TABLE_PASSWORD;
	public static final String CONTENT_TYPE_PACKAGES   = "vnd.android.cursor.dir/" + TABLE_PACKAGES;
	public static final String CONTENT_TYPE_SECURITY   = "vnd.android.cursor.dir/" + TABLE_SECURITY;

	/**
	 * MIME types for single-row URIs such as packages/3, returned by getType.
	 */
	public static final String CONTENT_ITEM_TYPE_PASSWORD  = "vnd.android.cursor.item/" + TABLE_PASSWORD;
	public static final String CONTENT_ITEM_TYPE_PACKAGES  = "vnd.android.cursor.item/" + TABLE_PACKAGES;
	public static final String CONTENT_ITEM_TYPE_SECURITY  = "vnd.android.cursor.item/" + TABLE_SECURITY;
	
	/**
	 * With NO_MATCH as the root, match returns -1 for any URI not added below, and getType,
	 * insert, update and delete reject it with IllegalArgumentException.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		sURIMatcher.addURI(AUTHORITY_DB, TABLE_PASSWORD                 , DB_PASSWORD_TABLE);
		// The "#" wildcard matches one numeric path segment only, so pswdlock/5 gives
		// DB_PASSWORD_ROW_ID while pswdlock/abc matches nothing.
		sURIMatcher.addURI(AUTHORITY_DB, TABLE_PASSWORD + "/#"          , DB_PASSWORD_ROW_ID);
		
		sURIMatcher.addURI(AUTHORITY_DB, TABLE_PACKAGES                 , DB_PACKAGES_TABLE);
		sURIMatcher.addURI(AUTHORITY_DB, TABLE_PACKAGES + "/#"          , DB_PACKAGES_ROW_ID);
		
		sURIMatcher.addURI(AUTHORITY_DB, TABLE_SECURITY                 , DB_SECURITY_TABLE);
		sURIMatcher.addURI(AUTHORITY_DB, TABLE_SECURITY + "/#"          , DB_SECURITY_ROW_ID);
	}
	
	/**
	 * Column names that checkColumns accepts in a projection for password URIs; it must list the
	 * same columns as CREATE_PASSWORD_TABLE.
	 */
	public static final String[] mPasswordAvailable = {
		_ID,
		"package_name",
		"phone_number",
	};
	
	public static final String[] mPackagesAvailable = {
		_ID,
		"package_name",
		"lock_status",
	};
	
	public static final String[] mSecurityAvailable = {
		_ID,
		"email",
		"question",
		"answer",
	};

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database file is opened later, on the first
		// getWritableDatabase call.
		mDb = new CntDataBase(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		int uriType = sURIMatcher.match(uri);
	
		// Runs before the switch, so a projection that names a column outside the table's list
		// fails before any SQL is built; a null projection skips the check and selects every
		// column.
		checkColumns(projection, uriType);
		switch (uriType) {
		case DB_PASSWORD_TABLE:
			queryBuilder.setTables(TABLE_PASSWORD);
			break;
		case DB_PASSWORD_ROW_ID:
			queryBuilder.setTables(TABLE_PASSWORD);
			// The segment is numeric because the "#" pattern matched, and appendWhere adds it as,
			// for example, _id=5. SQLiteQueryBuilder ANDs this with the caller's selection.
			queryBuilder.appendWhere(_ID + "=" + uri.getLastPathSegment());
			break;

		case DB_PACKAGES_TABLE:
			queryBuilder.setTables(TABLE_PACKAGES);
			break;
		case DB_PACKAGES_ROW_ID:
			queryBuilder.setTables(TABLE_PACKAGES);
			queryBuilder.appendWhere(_ID + "=" + uri.getLastPathSegment());
			break;
		case DB_SECURITY_TABLE:
			queryBuilder.setTables(TABLE_SECURITY);
			break;
		case DB_SECURITY_ROW_ID:
			queryBuilder.setTables(TABLE_SECURITY);
			queryBuilder.appendWhere(_ID + "=" + uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// The writable handle is also used for reads, and on the first call it creates the tables
		// through CntDataBase.onCreate.
		SQLiteDatabase db = mDb.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Ties the cursor to this URI, so the notifyChange calls in insert, update and delete mark
		// its data as changed.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	

	@Override
	public String getType(Uri uri) {
		int uriType = sURIMatcher.match(uri);
		String ret = null;
		switch (uriType) {
		case DB_PASSWORD_TABLE:
			ret = CONTENT_TYPE_PASSWORD;
			break;
		case DB_PASSWORD_ROW_ID:
			ret = CONTENT_ITEM_TYPE_PASSWORD;
			break;
		case DB_PACKAGES_TABLE:
			ret = CONTENT_TYPE_PACKAGES;
			break;
		case DB_PACKAGES_ROW_ID:
			ret = CONTENT_ITEM_TYPE_PACKAGES;
			break;
		case DB_SECURITY_TABLE:
			ret = CONTENT_TYPE_SECURITY;
			break;
		case DB_SECURITY_ROW_ID:
			ret = CONTENT_ITEM_TYPE_SECURITY;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only whole-table URIs are accepted here; a row URI such as packages/3 falls to the
		// default branch and throws.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = mDb.getWritableDatabase();

		long id = 0;
		
		String curPath = null;
		switch (uriType) {
		case DB_PASSWORD_TABLE:
			id = sqlDB.insert(TABLE_PASSWORD, null, values);
			curPath = TABLE_PASSWORD;
			break;
		case DB_PACKAGES_TABLE:
			id = sqlDB.insert(TABLE_PACKAGES, null, values);
			curPath = TABLE_PACKAGES;
			break;
		case DB_SECURITY_TABLE:
			id = sqlDB.insert(TABLE_SECURITY, null, values);
			curPath = TABLE_SECURITY;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Uri ret = null;
		if (id > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			ret = Uri.parse(new StringBuilder("content://").append(AUTHORITY_DB).append("/")
					.append(curPath).append("/").append(id).toString());
		}

		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = mDb.getWritableDatabase();

		int rowsDeleted = 0;

		switch (uriType) {

		case DB_PASSWORD_TABLE:
			// A null or empty selection deletes every row in the table.
			rowsDeleted = sqlDB.delete(TABLE_PASSWORD, selection, selectionArgs);
			break;
			
		case DB_PASSWORD_ROW_ID:
			String id = uri.getLastPathSegment();
			// With no caller selection the clause is just _id=4; otherwise the caller's text is
			// appended, as in _id=4 and package_name=?, and selectionArgs fill only the caller's
			// placeholders.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_PASSWORD, _ID + "=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(TABLE_PASSWORD, _ID + "=" + id
						+ " and " + selection, selectionArgs);
			}
			break;
			
		case DB_PACKAGES_TABLE:
			rowsDeleted = sqlDB.delete(TABLE_PACKAGES, selection, selectionArgs);
			break;
			
		case DB_PACKAGES_ROW_ID:
			String id2 = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_PACKAGES, _ID + "=" + id2, null);
			} else {
				rowsDeleted = sqlDB.delete(TABLE_PACKAGES, _ID + "=" + id2
						+ " and " + selection, selectionArgs);
			}
			break;
		
		case DB_SECURITY_TABLE:
			rowsDeleted = sqlDB.delete(TABLE_SECURITY, selection, selectionArgs);
			break;
			
		case DB_SECURITY_ROW_ID:
			String id3 = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_SECURITY, _ID + "=" + id3, null);
			} else {
				rowsDeleted = sqlDB.delete(TABLE_SECURITY, _ID + "=" + id3
						+ " and " + selection, selectionArgs);
			}
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Observers are notified only when at least one row was removed, so a delete that matches
		// nothing triggers no refresh.
		if (rowsDeleted > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		// The routing mirrors delete: a table URI passes the selection through unchanged, and a
		// row URI prefixes it with the _ID condition.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = mDb.getWritableDatabase();

		int rowsUpdated = 0;

		switch (uriType) {
		case DB_PASSWORD_TABLE:
			rowsUpdated = sqlDB.update(TABLE_PASSWORD, values, selection,
					selectionArgs);
			break;
			
		case DB_PASSWORD_ROW_ID:
			String id = uri.getLastPathSegment();
			// An empty selection limits the update to the one row; a non-empty one must also match
			// for that row to change.
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(TABLE_PASSWORD, values, _ID + "="
						+ id, null);
			} else {
				rowsUpdated = sqlDB.update(TABLE_PASSWORD, values, _ID + "="
						+ id + " and " + selection, selectionArgs);
			}
			break;
			
		case DB_PACKAGES_TABLE:
			rowsUpdated = sqlDB.update(TABLE_PACKAGES, values, selection,
					selectionArgs);
			break;
			
		case DB_PACKAGES_ROW_ID:
			String id2 = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(TABLE_PACKAGES, values, _ID + "="
						+ id2, null);
			} else {
				rowsUpdated = sqlDB.update(TABLE_PACKAGES, values, _ID + "="
						+ id2 + " and " + selection, selectionArgs);
			}
			break;
		
		case DB_SECURITY_TABLE:
			rowsUpdated = sqlDB.update(TABLE_SECURITY, values, selection,
					selectionArgs);
			break;
		
		case DB_SECURITY_ROW_ID:
			String id3 = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(TABLE_SECURITY, values, _ID + "="
						+ id3, null);
			} else {
				rowsUpdated = sqlDB.update(TABLE_SECURITY, values, _ID + "="
						+ id3 + " and " + selection, selectionArgs);
			}
			break;	
			
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// As in delete, a notification is sent only when at least one row actually changed.
		if (rowsUpdated > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return rowsUpdated;
	}
	
	/**
	 * Turns the projection and the matching table's column list into sets and requires the first
	 * to be a subset of the second. Duplicates collapse, so repeating a valid column passes. Table
	 * and row codes share a list, because both read the same columns.
	 */
	private void checkColumns(String[] projection, int uriType) {
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = null;
			
			switch (uriType) {
			case DB_PASSWORD_TABLE:
			case DB_PASSWORD_ROW_ID:
				availableColumns = new HashSet<String>(Arrays.asList(mPasswordAvailable));
				break;
			case DB_PACKAGES_TABLE:
			case DB_PACKAGES_ROW_ID:
				availableColumns = new HashSet<String>(Arrays.asList(mPackagesAvailable));
				break;
			case DB_SECURITY_TABLE:
			case DB_SECURITY_ROW_ID:
				availableColumns = new HashSet<String>(Arrays.asList(mSecurityAvailable));
				break;
			}
			// For example, a projection of {_id, email} passes for security URIs but throws for
			// packages URIs, because email is not a packages column.
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}
}
