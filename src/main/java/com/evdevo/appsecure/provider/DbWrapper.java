/*
 * Static helpers that reach the provider through a ContentProviderClient acquired for the given
 * URI from the context's ContentResolver. Each one forwards a single call, releases the client and
 * returns the result. A RemoteException is printed and replaced by a default result: false for
 * insert, zero rows for delete and update, and null for query. Callers choose the table by passing
 * one of the Constants.Provider URIs.
 */
package com.evdevo.appsecure.provider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

public class DbWrapper {

	public final static String TAG = "DbWrapper";

	/**
	 * Returns true unless the remote call throws. The row URI that the provider returns is
	 * discarded, and that URI is null when the insert failed, so true does not prove a row was
	 * written.
	 */
	public static boolean insert(Uri uriInsert, Context cntxt,
			ContentValues cv) {
		boolean result = true;
		ContentResolver cntresv = cntxt.getContentResolver();
		ContentProviderClient dbcpc = cntresv.acquireContentProviderClient(uriInsert);

		try {
			dbcpc.insert(uriInsert, cv);
			dbcpc.release();
		} catch (RemoteException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Deletes the rows whose phone_number column equals password, passed as a bound ? argument so
	 * its text is never parsed as SQL.
	 */
	public static int delete(Uri uriDelete, Context cntxt,
			String password, String[] selection) {

		String selectionString = Constants.Provider.Columns.PASSWORD + " = ?";
		String[] selectionArgs = {password};

		ContentResolver cntresv = cntxt.getContentResolver();
		ContentProviderClient dbcpc = cntresv.acquireContentProviderClient(uriDelete);
		int rowsdeleted = 0;

		try {
			rowsdeleted = dbcpc.delete(uriDelete, selectionString, selectionArgs);
			dbcpc.release();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return rowsdeleted;
	}
	
	/**
	 * Passes a null selection, so the provider deletes every row of the table a table URI names,
	 * or only the single row a row URI names.
	 */
	public static int deleteAll(Uri uriDelete, Context cntxt,
			String password, String[] selection) {

		String selectionString = null;
		String[] selectionArgs = null;

		ContentResolver cntresv = cntxt.getContentResolver();
		ContentProviderClient dbcpc = cntresv.acquireContentProviderClient(uriDelete);
		int rowsdeleted = 0;

		try {
			rowsdeleted = dbcpc.delete(uriDelete, selectionString, selectionArgs);
			dbcpc.release();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return rowsdeleted;
	}
	

	/**
	 * The whereClause and selection values reach the provider as its selection and selectionArgs.
	 */
	public static int update(Uri uriUpdate, Context cntxt, ContentValues cv,
			String whereClause, String[] selection) {

		ContentResolver cntresv = cntxt.getContentResolver();
		ContentProviderClient dbcpc = cntresv.acquireContentProviderClient(uriUpdate);
		int rowsUpdated = 0;

		try {
			rowsUpdated = dbcpc.update(uriUpdate, cv, whereClause, selection);
			dbcpc.release();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return rowsUpdated;
	}


	/**
	 * The cursor is returned after the client has been released; callers must close it and must
	 * handle null after a RemoteException.
	 */
	public static Cursor query(Uri uriQuery, Context cntxt,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		ContentResolver cntresv = cntxt.getContentResolver();
		ContentProviderClient dbcpc = cntresv.acquireContentProviderClient(uriQuery);
		Cursor cursor = null;

		try {
			cursor = dbcpc.query(uriQuery, projection, selection, selectionArgs, sortOrder);
			dbcpc.release();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Forwards the call exactly as query does; a null projection and a null selection return every
	 * column of every row.
	 */
	public static Cursor queryAll(Uri uriQuery, Context cntxt,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		ContentResolver cntresv = cntxt.getContentResolver();
		ContentProviderClient dbcpc = cntresv.acquireContentProviderClient(uriQuery);
		Cursor cursor = null;

		try {
			cursor = dbcpc.query(uriQuery, projection, selection, selectionArgs, sortOrder);
			dbcpc.release();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return cursor;
	}
}
