/*
 * Checks that the four search-history inserts of the local database each land in their own table,
 * and that clearing the news history empties only that table while the topic and house tables keep
 * their rows. Each count is read back through one readable database.
 */
package com.beltetec.command;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import com.beltetec.AppTest;

/** The local database (chatDB): the four search-history tables. */
public class DatabaseHelperTest extends AppTest {

	/**
	 * Counts rows with an unfiltered query of every column. The cursor is closed before returning,
	 * so repeated counts leave no cursors open.
	 */
	private int count(SQLiteDatabase db, String table) {
		Cursor c = db.query(table, null, null, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void historyTablesKeepTheirOwnRowsAndClearApart() {
		DatabaseHelper helper = new DatabaseHelper(context());
		helper.insertHistoryData("房价");
		helper.insertHistoryData("学区");
		helper.insertChannelHistoryData("财经");
		helper.insertTopicHistoryData("装修");
		helper.insertHouseHistoryData("江景");
		SQLiteDatabase db = helper.getReadableDatabase();
		assertEquals(2, count(db, helper.newsHistoryTableName));
		assertEquals(1, count(db, helper.channelHistoryTableName));
		helper.clearHistoryData();
		assertEquals(0, count(db, helper.newsHistoryTableName));
		assertEquals(1, count(db, helper.topicHistoryTableName));
		assertEquals(1, count(db, helper.houseHistoryTableName));
	}
}
