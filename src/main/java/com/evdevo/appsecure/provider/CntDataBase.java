package com.evdevo.appsecure.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CntDataBase extends SQLiteOpenHelper implements DbConstants {
	
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "appsecure_database";

	private static final String CREATE_INCOMING_TABLE = "create table if not exists "
			        + TABLE_INCOMING + " (" + _ID + " integer primary key,"
					+ "package_name" + " text not null, "
					+ "phone_number" + " text" + ");";
	
	private static final String CREATE_OUTGOING_TABLE = "create table if not exists "
			+ TABLE_OUTGOING + " (" + _ID + " integer primary key ,"
			+ "package_name" + " text not null, "
			+ "lock_status" + " text" + ");";
	
	private static final String CREATE_SECURITY_TABLE = "create table if not exists "
			+ TABLE_SECURITY + " (" + _ID + " integer primary key ,"
			+ "email" + " text not null, "
			+ "question" + " text not null,"
			+ "answer" + " text not null" + ");";
	
	private static final String DB_INCOMING_SCHEMA = CREATE_INCOMING_TABLE;
	private static final String DB_OUTGOING_SCHEMA = CREATE_OUTGOING_TABLE;
	private static final String DB_SECURITY_SCHEMA = CREATE_SECURITY_TABLE;

	public CntDataBase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_INCOMING_TABLE);
		db.execSQL(CREATE_OUTGOING_TABLE);
		db.execSQL(CREATE_SECURITY_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INCOMING);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OUTGOING);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECURITY);
		onCreate(db);
	}
}
