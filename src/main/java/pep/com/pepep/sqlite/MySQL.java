/*
 * Opens the app's local SQLite database and defines its one table, goodsInfo, holding goods
 * records with an autoincrement id and a uid column. SQLiteOpenHelper calls onCreate when the
 * database is first created and onUpgrade when the constructor's version exceeds the stored one.
 */
package pep.com.pepep.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pep.com.pepep.util.LogUtil;

public class MySQL extends SQLiteOpenHelper{

	private int dbversion;
	private Context dbcontext;
	/**
	 * Spliced into both the create and the drop statement, so renaming it changes which table each
	 * one touches.
	 */
	private String tableName="goodsInfo";
	private SQLiteDatabase.CursorFactory dbfactory;


	public MySQL(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
		this.dbversion=version;
		this.dbcontext=context;
		this.dbfactory=factory;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("create table if not exists "+tableName+" ( ");
		sql.append("id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		// SQLite does not enforce the 255 length, so these VARCHAR columns get TEXT affinity and
		// keep longer strings whole.
		sql.append("uid VARCHAR(255),");//用户id
		sql.append("goodsId VARCHAR(255),");  //商品id
		sql.append("goodsType VARCHAR(255),");  //商品类型
		sql.append("goodsImg VARCHAR(255),");     //商品图片
		sql.append("goodsDown VARCHAR(255),");   //图书下载量
		sql.append("goodsFilePath VARCHAR(255),"); //图书路径
		sql.append("goodsSku VARCHAR(255),"); //图书sku
		sql.append("goodsName VARCHAR(255),"); //图书名字
		sql.append("goodsShortName VARCHAR(255),");  //图书短名字
		sql.append("goodsGrade VARCHAR(255),");//图书年级
		sql.append("goodsSubject VARCHAR(255),");
		sql.append("downloadStatus VARCHAR(255),");//下载状态
		sql.append("actCode VARCHAR(255),");  // 激活码
		sql.append("fileSize VARCHAR(255),");
		sql.append("updateTime VARCHAR(255),");
		sql.append("isbn VARCHAR(255),");
		// This column also closes the list, so a new column goes before this line with its own
		// trailing comma.
		sql.append("downLoadName VARCHAR(255))");

		db.execSQL(sql.toString());
		LogUtil.getInstance().error("db:"+tableName+","+db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db!=null){
			// Upgrading drops the table with all its rows and recreates it empty, so any version
			// increase discards stored records.
			db.execSQL("drop table if exists "+tableName);
		}
		onCreate(db);
	}


}
