/*
 * Keeps each account's devices in one SQLite table, in a database file named contact.db. Each
 * static method opens its own helper, performs one query or write and closes it, so callers need
 * no open handle and no call order. Rows belong to an account through activeUser, and updates and
 * deletes match on account and device id together.
 */
package com.landalia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** 设备的本地存储 */
public class DataManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "contact.db";
	private static final String TABLE = "contact";

	public DataManager(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (contactId TEXT, contactName TEXT, contactPassword TEXT,"
				+ " userPassword TEXT, contactType INTEGER, onLineState INTEGER, defenceState INTEGER,"
				+ " activeUser TEXT)");
	}

	/**
	 * With the schema at version 1, there is nothing to migrate yet.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Maps every field to the column of the same name, so insert and update always write all eight
	 * columns.
	 */
	private static ContentValues values(Contact contact) {
		ContentValues values = new ContentValues();
		values.put("contactId", contact.contactId);
		values.put("contactName", contact.contactName);
		values.put("contactPassword", contact.contactPassword);
		values.put("userPassword", contact.userPassword);
		values.put("contactType", contact.contactType);
		values.put("onLineState", contact.onLineState);
		values.put("defenceState", contact.defenceState);
		values.put("activeUser", contact.activeUser);
		return values;
	}

	public static List<Contact> findContactByActiveUser(Context context, String activeUser) {
		List<Contact> contacts = new ArrayList<Contact>();
		DataManager dm = new DataManager(context);
		// Ordering by rowid returns devices in the order they were inserted; String.valueOf binds
		// a null user as the text "null".
		Cursor cursor = dm.getReadableDatabase().query(TABLE, null, "activeUser=?",
				new String[] { String.valueOf(activeUser) }, null, null, "rowid");
		while (cursor.moveToNext()) {
			Contact contact = new Contact();
			contact.contactId = cursor.getString(cursor.getColumnIndex("contactId"));
			contact.contactName = cursor.getString(cursor.getColumnIndex("contactName"));
			contact.contactPassword = cursor.getString(cursor.getColumnIndex("contactPassword"));
			contact.userPassword = cursor.getString(cursor.getColumnIndex("userPassword"));
			contact.contactType = cursor.getInt(cursor.getColumnIndex("contactType"));
			contact.onLineState = cursor.getInt(cursor.getColumnIndex("onLineState"));
			contact.defenceState = cursor.getInt(cursor.getColumnIndex("defenceState"));
			// activeUser is taken from the argument rather than read from the row, since the query
			// already matched it.
			contact.activeUser = activeUser;
			contacts.add(contact);
		}
		cursor.close();
		dm.close();
		return contacts;
	}

	public static void insertContact(Context context, Contact contact) {
		DataManager dm = new DataManager(context);
		dm.getWritableDatabase().insert(TABLE, null, values(contact));
		dm.close();
	}

	public static void updateContact(Context context, Contact contact) {
		DataManager dm = new DataManager(context);
		dm.getWritableDatabase().update(TABLE, values(contact), "activeUser=? AND contactId=?",
				new String[] { String.valueOf(contact.activeUser), contact.contactId });
		dm.close();
	}

	public static void deleteContact(Context context, String activeUser, String contactId) {
		DataManager dm = new DataManager(context);
		dm.getWritableDatabase().delete(TABLE, "activeUser=? AND contactId=?",
				new String[] { String.valueOf(activeUser), contactId });
		dm.close();
	}
}
