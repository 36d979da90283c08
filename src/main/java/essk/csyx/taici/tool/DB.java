/*
 * Wraps a SQLite database with two tables: tc holds one row per puzzle (image or audio id, tip,
 * answer, scrambled characters and a buyText value) and tcu holds the user's settings and counters
 * in a single row. Puzzle reads and updates address the row whose id equals
 * Unittool.newCheckPoint, so callers set that field first. User updates target id 1, the row
 * insertUser creates first. Several reads return fields joined with underscores for the caller to
 * split, and the two answer updates write Unittool's static counters rather than parameters.
 */
package essk.csyx.taici.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Database of puzzles (tc) and user state (tcu).
 */
public class DB extends SQLiteOpenHelper {

	/**
	 * Name and version are passed through; the tables appear once a readable or writable database
	 * is first opened.
	 */
	public DB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs when the database file is created; "if not exists" keeps the statements harmless if run
	 * again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists tc" + "(id Integer primary key autoincrement,"
				+ "img_id varchar(20)," + "tip varchar(20),"
				+ "answer varchar(20)," + "words varchar(20),"
				+ "buyText varchar(20))");
		// The total answer counter is the column named alll.
		db.execSQL("create table if not exists tcu" + "(id Integer primary key autoincrement,"
				+ "money int(5)," + "muster int(5)," + "music varchar(1),"
				+ "no int(4)," + "yes int(4)," + "alll int(4),"+ "chance int(4))");
	}

	/**
	 * Empty, so raising the version keeps existing tables and rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/* Inserts a puzzle */
	public void insertEssk(String imgId,String tip,String answer,String words,String buyText) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Values are bound as parameters, so quotes or underscores in the text are stored as
		// given.
		db.execSQL("insert into tc"
				+ "(img_id,tip,answer,words,buyText)"
				+ " values(?,?,?,?,?)", new String[] {imgId,tip,answer,words,buyText});
	}
	/* Inserts the initial user row */
	public void insertUser() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Defaults: money 0, muster 1, music on, no, yes and alll 0, chance 100.
		db.execSQL("insert into tcu" + "(money,muster,music,no,yes,alll,chance)" + " values(0,1,1,0,0,0,100)");
	}

	/* Returns "essk" if a user row exists, otherwise null */
	public String select() {
		SQLiteDatabase db = this.getReadableDatabase();
		String s = null;
		// Only whether any row exists matters; the muster value itself is never read.
		Cursor cursor = db.query("tcu", new String[]{"muster"}, null,null, null, null, null);
		if (cursor.moveToFirst()) {
			cursor.close();
			s = "essk";
		}else {
			cursor.close();
		}
		return	s; 	
	}
	
	/* Fields of the current puzzle */
	public String[] selectEssk() {
		StringBuffer sb = new StringBuffer();
		SQLiteDatabase db = this.getReadableDatabase();
		// The current puzzle id is concatenated into the where clause and matched against the
		// autoincrement id.
		Cursor cursor = db.query("tc",new String[]{"img_id","tip","answer","words","buyText"},"id="+Unittool.newCheckPoint,null, null, null, null);
		if (cursor.moveToFirst()) {
			sb.append(cursor.getString(cursor.getColumnIndex("img_id"))+"_");
			sb.append(cursor.getString(cursor.getColumnIndex("tip"))+"_");
			sb.append(cursor.getString(cursor.getColumnIndex("answer"))+"_");
			sb.append(cursor.getString(cursor.getColumnIndex("words"))+"_");
			sb.append(cursor.getString(cursor.getColumnIndex("buyText"))+"_");
		}
		cursor.close();
		// Fields are joined with underscores and split again, so an underscore inside a field
		// shifts later indices; with no matching row the result is a single empty string.
		String[] s = sb.toString().split("_");
		return s;
	}
	
	
	/* User money and muster as "money_muster" */
	public StringBuffer selectUser() {
		StringBuffer sb = new StringBuffer();
		SQLiteDatabase db = this.getReadableDatabase();
		// Reads the first row only and returns an empty buffer when the table has no row.
		Cursor cursor = db.query("tcu",new String[]{"money","muster"},null,null, null, null, null);
		if (cursor.moveToFirst()) {
			sb.append(cursor.getInt(cursor.getColumnIndex("money"))+"_");
			sb.append(cursor.getInt(cursor.getColumnIndex("muster")));
		}
		cursor.close();
		return sb;
	}
	

	/* User music setting */
	public StringBuffer selectUserMusic() {
		StringBuffer sb = new StringBuffer();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("tcu",new String[]{"music"},null,null, null, null, null);
		if (cursor.moveToFirst()) {
			// Read as an int from the varchar column, so the stored 1 comes back as "1"; empty
			// when no row exists.
			sb.append(cursor.getInt(cursor.getColumnIndex("music")));
		}
		cursor.close();
		return sb;
	}
	
	// buyText of the current puzzle
	public String selectEsskBT() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("tc",new String[]{"buyText"},"id="+Unittool.newCheckPoint,null, null, null, null);
		// Stays null when no puzzle has that id.
		String bt = null;
		if (cursor.moveToFirst()) {
			bt = cursor.getString(cursor.getColumnIndex("buyText"));
		}
		cursor.close();
		return bt;
	}
	// User statistics as "alll_no_yes_chance"
	public StringBuffer selectUserChance() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("tcu",new String[]{"no","yes","alll","chance"},"id=1",null, null, null, null);
		StringBuffer bt = new StringBuffer();
		if (cursor.moveToFirst()) {
			// Output order differs from the queried column order; WelcomeActivity splits it as
			// all, no, yes, chance.
			bt.append(cursor.getInt(cursor.getColumnIndex("alll"))+"_");
			bt.append(cursor.getInt(cursor.getColumnIndex("no"))+"_");
			bt.append(cursor.getInt(cursor.getColumnIndex("yes"))+"_");
			bt.append(cursor.getInt(cursor.getColumnIndex("chance")));
		}
		cursor.close();
		return bt;
	}
	
	// Updates buyText of the current puzzle
	public void updataEssk(String bt) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Only the new value is bound; the row id comes from Unittool.newCheckPoint.
		db.execSQL("update tc set" + " buyText=? where id="+Unittool.newCheckPoint,new String[] { bt });
	}
	
	// Stores a wrong answer
	public void updataUserNO() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Writes Unittool.no, all and chance, so the caller updates those fields before calling.
		db.execSQL("update tcu set" + " no=?,alll=?,chance=? where id=1",
				new String[] { Unittool.no +"",Unittool.all+"",Unittool.chance+""});
	}
	
	// Stores a right answer
	public void updataUserYes() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Same as updataUserNO but stores Unittool.yes instead of no.
		db.execSQL("update tcu set" + " yes=?,alll=?,chance=? where id=1",
				new String[] { Unittool.yes +"",Unittool.all+"",Unittool.chance+""});
	}
	
	// Updates user money and muster
	public void updataUser(String money, String muster) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Both values are strings bound into the integer columns.
		db.execSQL("update tcu set" + " money=?,muster=? where id=1",
				new String[] { money, muster });
	}

	// Updates the user music setting
	public void updataUserMusic(String music) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Stores the flag selectUserMusic reads back; WelcomeActivity treats "1" as music on.
		db.execSQL("update tcu set" + " music=? where id=1",
				new String[] { music});
	}
}
