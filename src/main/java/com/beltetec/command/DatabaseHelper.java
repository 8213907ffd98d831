/*
 * Wraps one SQLite database at schema version 1 with eight tables: a chat message table, four
 * search-record tables and three tables of JSON text. Each insert method gets the writable
 * database, fills a ContentValues row and inserts it; each clear method deletes every row of one
 * table; updateData changes the heared value of one chat row by _id. The isInsertTime flag is
 * shared by the three chat inserts and decides whether they write the time column, so it must be
 * set before those calls.
 */
package com.beltetec.command;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	/**
	 * Database file name; changing it makes the helper open a separate, empty database instead of
	 * the existing one.
	 */
	private static final String NAME = "chatDB";
	/**
	 * Table names are instance fields read by onCreate, onUpgrade and the insert methods alike;
	 * onCreate runs only when the database file is first created, so renaming one later without
	 * raising the version makes inserts target a table that does not exist.
	 */
	public String tableName = "userchat";
	public String newsHistoryTableName="searchrecord";
	public String channelHistoryTableName="channelsearchrecord";
	public String topicHistoryTableName="topicsearchrecord";
	public String houseHistoryTableName="housesearchrecord";
	public String label="label";
	public String newstable="newstable";
	public String newsdetail="newsdetail";
	/**
	 * Defaults to false, which leaves the time column null in every chat row until
	 * setInsertTime(true) is called.
	 */
	public boolean isInsertTime=false;

	public DatabaseHelper(Context context) {
		
		// Raising this version number triggers onUpgrade, which drops every table along with its
		// rows.
		super(context, NAME, null, 1);
	
	}
	public void setInsertTime(boolean isInsertTime){
		this.isInsertTime=isInsertTime;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// userid and recordtime are declared as long, which SQLite gives NUMERIC affinity because
		// the type name contains no keyword such as INT or TEXT.
		String sql1 = "create table "+tableName+" (_id integer primary key" +
				" autoincrement, userid long, username text, avatar text, time text, content text, " +
				"filetype text, itemtype integer, filepath text, recordtime long, heared integer)";
		db.execSQL(sql1);
		
		// The insert helpers for this and the other three search-record tables write only name, so
		// itemid and the remaining columns stay null.
		String sql2="create table "+newsHistoryTableName+" (_id integer primary key autoincrement,itemid text,name text,newstype text,labelid text)";
		db.execSQL(sql2);
		
		String sql3="create table "+channelHistoryTableName+" (_id integer primary key autoincrement,itemid text,name text,count text,issub integer,imageurl text)";
		db.execSQL(sql3);
		
		String sql4="create table "+topicHistoryTableName+" (_id integer primary key autoincrement,itemid text,name text)";
		db.execSQL(sql4);
		
		String sql5="create table "+houseHistoryTableName+" (_id integer primary key autoincrement,itemid text,name text,mapx double,mapy double)";
		db.execSQL(sql5);
		
		String sql6="create table "+label+" (_id integer primary key autoincrement,json text)";
		db.execSQL(sql6);
		
		// labelid has TEXT affinity, so the int passed to insertNewsList is stored as text; for
		// example, 3 is stored as '3'.
		String sql7="create table "+newstable+" (_id integer primary key autoincrement,labelid text,json text)";
		db.execSQL(sql7);
		
		String sql8="create table "+newsdetail+" (_id integer primary key autoincrement,newsid text,json text)";
		db.execSQL(sql8);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops all eight tables whatever oldVersion and newVersion are; IF EXISTS keeps a missing
		// table from aborting the upgrade.
		String sql = "DROP TABLE IF EXISTS "+tableName; 
		db.execSQL(sql);
		String sq2= "DROP TABLE IF EXISTS "+newsHistoryTableName; 
		db.execSQL(sq2);
		String sq3= "DROP TABLE IF EXISTS "+channelHistoryTableName; 
		db.execSQL(sq3);
		String sq4= "DROP TABLE IF EXISTS "+topicHistoryTableName; 
		db.execSQL(sq4);
		String sq5= "DROP TABLE IF EXISTS "+houseHistoryTableName; 
		db.execSQL(sq5);
		String sq6="DROP TABLE IF EXISTS "+label;
		db.execSQL(sq6);
		String sq7="DROP TABLE IF EXISTS "+newstable;
		db.execSQL(sq7);
		String sq8="DROP TABLE IF EXISTS "+newsdetail;
		db.execSQL(sq8);
		// Recreation must come after the drops, since create table fails on a table that still
		// exists.
		onCreate(db);
	}
	public void insertNewsDetail(String newsid,String json){
		ContentValues cv=new ContentValues();
		SQLiteDatabase db= getWritableDatabase();
		cv.put("newsid", newsid);
		cv.put("json", json);
		// The returned row id, or -1 if the insert fails, is discarded.
		db.insert(this.newsdetail, null, cv);
	}
	public void clearNewsDetailTable(){
		SQLiteDatabase db= getWritableDatabase();
		// A null where clause deletes every row; AUTOINCREMENT ids keep counting from the highest
		// id ever used instead of restarting at 1.
		db.delete(newsdetail, null, null);
	}
	public void insertNewsList(int labelid,String json){
		ContentValues cv=new ContentValues();
		SQLiteDatabase db= getWritableDatabase();
		cv.put("labelid", labelid);
		cv.put("json", json);
		db.insert(this.newstable, null, cv);
	}
	public void clearNewsTable(){
		SQLiteDatabase db= getWritableDatabase();
		db.delete(newstable, null, null);
	}
	public void insertLabelData(String json){
		ContentValues cv=new ContentValues();
		SQLiteDatabase db= getWritableDatabase();
		cv.put("json", json);
		db.insert(this.label, null, cv);
	}
	public void clearLabel(){
		SQLiteDatabase db= getWritableDatabase();
		db.delete(this.label, null, null);
	}
	public void insertHouseHistoryData(String name){
		ContentValues cv=new ContentValues();
		SQLiteDatabase db= getWritableDatabase();
		cv.put("name", name);
		db.insert(this.houseHistoryTableName, null, cv);
	}
	public void clearHouseHistoryData() {
		SQLiteDatabase db= getWritableDatabase();
		db.delete(this.houseHistoryTableName, null, null);
	}
	public void insertTopicHistoryData(String name){
		ContentValues cv=new ContentValues();
		SQLiteDatabase db= getWritableDatabase();
		cv.put("name", name);
		db.insert(this.topicHistoryTableName, null, cv);
	}
	public void clearTopicHistoryData() {
		SQLiteDatabase db= getWritableDatabase();
		db.delete(this.topicHistoryTableName, null, null);
	}
	public void insertChannelHistoryData(String name){
		ContentValues cv=new ContentValues();
		SQLiteDatabase db= getWritableDatabase();
		cv.put("name", name);
		db.insert(this.channelHistoryTableName, null, cv);
	}
	public void clearChannelHistoryData() {
		SQLiteDatabase db= getWritableDatabase();
		db.delete(this.channelHistoryTableName, null, null);
	}
	public void insertHistoryData(String name){
		ContentValues cv=new ContentValues();
		SQLiteDatabase db= getWritableDatabase();
		cv.put("name", name);
		db.insert(this.newsHistoryTableName, null, cv);
	}
	public void clearHistoryData() {
		SQLiteDatabase db= getWritableDatabase();
		db.delete(this.newsHistoryTableName, null, null);
	}
	
	/**
	 * Text messages fill content but leave filepath, recordtime and heared null; the new row id is
	 * printed to standard output instead of being returned.
	 */
	public void insertMessageData(long userid,int itemtype,String username,String avatar, String time, String content,String filetype){
		ContentValues cv=new ContentValues();
		SQLiteDatabase db= getWritableDatabase();
		cv.put("itemtype", itemtype);
		cv.put("username", username);
		cv.put("avatar", avatar);
		if(this.isInsertTime){
			cv.put("time", time);
		}
		cv.put("content", content);
		
		cv.put("filetype", filetype);
		cv.put("userid", userid);
		long id=db.insert(tableName, null, cv);
		System.out.println("主键 = "+id);
	}
	
	/**
	 * Returns the new _id, or -1 on failure, which a caller can later pass to updateData to change
	 * heared.
	 */
	public long insertVoiceData(long userid,int itemtype,String username,String avatar, String time,String filepath,
			String filetype,long recordtime,int heared){
		ContentValues cv=new ContentValues();
		SQLiteDatabase db= getWritableDatabase();
		cv.put("itemtype", itemtype);
		cv.put("username", username);
		cv.put("avatar", avatar);
		if(this.isInsertTime){
			cv.put("time", time);
		}
		cv.put("filepath", filepath);
		
		cv.put("filetype", filetype);
		cv.put("recordtime", recordtime);
		cv.put("heared", heared);
		cv.put("userid", userid);
		return db.insert(tableName, null, cv);
	}
	
	/**
	 * Image rows store filepath like voice rows but set no recordtime or heared, and the row id is
	 * discarded.
	 */
	public void insertImageData(long userid,int itemtype,String username,String avatar, String time, String filepath,String filetype){
		ContentValues cv=new ContentValues();
		SQLiteDatabase db= getWritableDatabase();
		cv.put("itemtype", itemtype);
		cv.put("username", username);
		cv.put("avatar", avatar);
		if(this.isInsertTime){
			cv.put("time", time);
		}
		cv.put("filepath", filepath);
	
		cv.put("filetype", filetype);
		cv.put("userid", userid);
		db.insert(tableName, null, cv);
	}
	/**
	 * 更新数据
	 * @param heared
	 * @param id
	 */
	public void updateData( int heared,long id){
		ContentValues cv=new ContentValues();
		SQLiteDatabase db= getWritableDatabase();
		cv.put("heared", heared);
		String[] whereArgs = {String.valueOf(id)};
		// id is bound as a string argument to _id=?; an id matching no row updates nothing and
		// raises no error. For example, after insertVoiceData returns 7 with heared 0,
		// updateData(1, 7) sets that row's heared to 1.
		db.update(tableName, cv, "_id=?", whereArgs);
	}
}
