/*
 * Opens the MyDb.db database, which holds a paymentOptions table of id, title and link text.
 * Raising the version passed to super makes onUpgrade drop the table and rebuild it, discarding
 * every stored row.
 */
package com.zbar.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDataNewsHepler extends SQLiteOpenHelper{

	public MyDataNewsHepler(Context context) {
		super(context, "MyDb.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the autoincrementing row key, while id is a separate text column with no
		// uniqueness constraint.
		db.execSQL("create table paymentOptions(_id integer primary key autoincrement,id text,title text,link text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists paymentOptions");
		onCreate(db);
	}

}
