package com.evdevo.appsecure.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evdevo.appsecure.AppTest;

import org.junit.Test;

public class CntProviderTest extends AppTest {
	private void roundTrip(Uri table, String column, ContentValues cv) {
		ContentResolver r = app.getContentResolver();
		Uri row = Uri.withAppendedPath(table, "7");
		assertEquals(row, r.insert(table, cv));
		assertEquals("vnd.android.cursor.dir/" + table.getLastPathSegment(), r.getType(table));
		assertEquals("vnd.android.cursor.item/" + table.getLastPathSegment(), r.getType(row));

		ContentValues change = new ContentValues();
		change.put(column, "changed");
		assertEquals(1, r.update(row, change, null, null));
		Cursor c = r.query(row, new String[] { "_id", column }, null, null, null);
		c.moveToFirst();
		assertEquals("changed", c.getString(1));
		c.close();
		assertEquals(0, r.update(table, change, column + " = ?", new String[] { "other" }));

		assertEquals(1, r.delete(row, null, null));
		assertEquals(0, query(table).getCount());
	}

	@Test
	public void eachTableInsertsQueriesUpdatesAndDeletes() {
		ContentValues cv = new ContentValues();
		cv.put("_id", 7);
		cv.put("package_name", "com.evdevo.appsecure");
		cv.put("phone_number", "1234");
		roundTrip(Constants.Provider.PASSWORD_URI, "phone_number", cv);

		cv = new ContentValues();
		cv.put("_id", 7);
		cv.put("package_name", "com.example.maps");
		cv.put("lock_status", "true");
		roundTrip(Constants.Provider.PACKAGES_URI, "lock_status", cv);

		cv = new ContentValues();
		cv.put("_id", 7);
		cv.put("email", "me@x.org");
		cv.put("question", "First pet ?");
		cv.put("answer", "Rex");
		roundTrip(Constants.Provider.SECURITY_URI, "answer", cv);
	}

	@Test
	public void unknownUrisAndColumnsAreRefused() {
		final ContentResolver r = app.getContentResolver();
		final Uri unknown = Uri.parse("content://com.evdevo.appsecure.provider.CntProvider/contacts");
		assertThrows(IllegalArgumentException.class, () -> r.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> r.insert(unknown, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> r.update(unknown, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class, () -> r.delete(unknown, null, null));
		assertThrows(IllegalArgumentException.class, () -> r.getType(unknown));
		assertThrows(IllegalArgumentException.class, () -> r.query(Constants.Provider.PASSWORD_URI,
				new String[] { "answer" }, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> r.query(Constants.Provider.SECURITY_URI,
				new String[] { "phone_number" }, null, null, null));
	}

	@Test
	public void upgradeRecreatesEmptyTables() {
		ContentValues cv = new ContentValues();
		cv.put("package_name", "com.example.maps");
		cv.put("lock_status", "true");
		app.getContentResolver().insert(Constants.Provider.PACKAGES_URI, cv);
		CntDataBase db = new CntDataBase(app);
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		for (Uri table : new Uri[] { Constants.Provider.PASSWORD_URI, Constants.Provider.PACKAGES_URI,
				Constants.Provider.SECURITY_URI })
			assertEquals(0, query(table).getCount());
	}
}
