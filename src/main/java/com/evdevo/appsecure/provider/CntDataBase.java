/*
 * Defines and creates the SQLite schema behind the provider: three tables, each with an integer
 * primary key _ID and text columns, with table names taken from DbConstants. SQLiteOpenHelper
 * calls onCreate the first time the database file is opened, and calls onUpgrade when DB_VERSION
 * is higher than the version stored in the file. The upgrade path drops all three tables and
 * rebuilds them empty, so any stored rows are lost.
 */
package com.evdevo.appsecure.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CntDataBase extends SQLiteOpenHelper implements DbConstants {
	
	/**
	 * Raising this number makes the next database open run onUpgrade instead of keeping the
	 * existing tables.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "appsecure_database";

	private static final String CREATE_PASSWORD_TABLE = "create table if not exists "
			        + TABLE_PASSWORD + " (" + _ID + " integer primary key,"
					+ "package_name" + " text not null, "
					+ "phone_number" + " text" + ");";
	
	private static final String CREATE_PACKAGES_TABLE = "create table if not exists "
			+ TABLE_PACKAGES + " (" + _ID + " integer primary key ,"
			+ "package_name" + " text not null, "
			+ "lock_status" + " text" + ");";
	
	private static final String CREATE_SECURITY_TABLE = "create table if not exists "
			+ TABLE_SECURITY + " (" + _ID + " integer primary key ,"
			+ "email" + " text not null, "
			+ "question" + " text not null,"
			+ "answer" + " text not null" + ");";
	
	private static final String DB_PASSWORD_SCHEMA = CREATE_PASSWORD_TABLE;
	private static final String DB_PACKAGES_SCHEMA = CREATE_PACKAGES_TABLE;
	private static final String DB_SECURITY_SCHEMA = CREATE_SECURITY_TABLE;

	public CntDataBase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_PASSWORD_TABLE);
		db.execSQL(CREATE_PACKAGES_TABLE);
		db.execSQL(CREATE_SECURITY_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PASSWORD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PACKAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECURITY);
		// The drops must come before onCreate, otherwise the "if not exists" statements would skip
		// the old tables and keep their old columns.
		onCreate(db);
	}
}
