/*
 * Reads and writes two SQLite tables through the MyDataNewsHepler helper. paymentOptions rows can
 * be added, listed and deleted by _id, and dataBlogContent rows can be inserted, listed and
 * deleted by id. Every method gets its own database from the helper and closes it before
 * returning, so no connection stays open between calls. Results are reported to the user as toasts
 * built from the stored context.
 */
package com.zbar.lib.service;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.zbar.lib.bean.PaymentOptions;
import com.zbar.lib.db.MyDataNewsHepler;
import com.zbar.lib.tools.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 * 
 */
@SuppressLint("ShowToast")
public class DBManager {

	private MyDataNewsHepler mdbOpenHelper;
	private Context context;// 上下文

	public DBManager(Context context) {
		this.context = context;
		mdbOpenHelper = new MyDataNewsHepler(context);
	}


	/**
	 * 添加收款方式
	 * 
	 * @param p_id
	 * @param p_content
	 * @param p_Summary
	 */
	public void addPayTerm(int p_id, String p_content, String p_Summary) {
		SQLiteDatabase db = mdbOpenHelper.getWritableDatabase();// 得到可操作的数据库
		try {
			// A null summary skips both the insert and the toast. The id is bound as its decimal
			// string, and SQL errors are swallowed, so the success toast appears only when execSQL
			// returned normally.
			if (p_Summary != null) {
				db.execSQL("insert into paymentOptions(_id,id,title,link)values(null,?,?,?)",
						new Object[] { String.valueOf(p_id), p_content, p_Summary });

				T.showShort(context, "添加成功！");
			}
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
	}

	/**
	 * 将数据插入数据库
	 */
	public void insertIntoDB(String id, String content, String time) {
		SQLiteDatabase db = mdbOpenHelper.getWritableDatabase();// 得到可操作的数据库
		try {
			ContentValues values = new ContentValues();
			values.clear();
			values.put("id", id);
			values.put("content", content);
			values.put("systime", time);

			// insert returns the new row ID, or -1 on failure such as a constraint clash. The
			// negative branch reports that as already stored, and the log line below runs in both
			// cases.
			long res = db.insert("dataBlogContent", null, values);
			if (res >= 0) {
				Toast.makeText(context, "存储成功", Toast.LENGTH_SHORT).show();
			} else if (res < 0) {
				Toast.makeText(context, "数据已存在", Toast.LENGTH_SHORT).show();
			}
			Log.v("SQL", "store success");
		} catch (Exception e) {
		} finally {
			db.close();

		}
	}

	/**
	 * 查询操作
	 * 
	 * @return 要查询的数据
	 */

	public List<PaymentOptions> selectSQL() {

		SQLiteDatabase db = mdbOpenHelper.getReadableDatabase();// 得到可操作的数据库
		List<PaymentOptions> newsContentList = new ArrayList<PaymentOptions>();// 创建一个list对象
		try {
			Cursor recordCursor = db.query("paymentOptions", null, null, null,
					null, null, null);// 执行查询
			while (recordCursor.moveToNext()) {
				PaymentOptions pade = new PaymentOptions();
				// Only _id, title and link are read; the id column written by addPayTerm is not
				// mapped into the result.
				int _id = recordCursor.getInt(recordCursor
						.getColumnIndex("_id"));// 取出主键id
				String p_content = recordCursor.getString(recordCursor
						.getColumnIndex("title"));// 取出标题
				String p_Summary = recordCursor.getString(recordCursor
						.getColumnIndex("link"));
				pade.setP_id(_id);
				pade.setP_content(p_content);
				pade.setP_Summary(p_Summary);
				newsContentList.add(pade);
			}
			// The cursor is closed only when the loop finishes; after an exception the returned
			// list holds the rows read so far.
			recordCursor.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return newsContentList;// 返回

	}
	public List<PaymentOptions> selectblog() {
		List<PaymentOptions> newsContentList = new ArrayList<PaymentOptions>();// 创建一个list对象
		SQLiteDatabase db = mdbOpenHelper.getWritableDatabase();// 得到可操作的数据库
		Cursor recordCursor = db.query("dataBlogContent", null, null, null,
				null, null, null);// 执行查询
		while (recordCursor.moveToNext()) {
			// Each row becomes a PaymentOptions with no fields set, so the list carries only the
			// row count; with no try block, query errors reach the caller.
			PaymentOptions pade = new PaymentOptions();
			newsContentList.add(pade);
		}
		recordCursor.close();
		db.close();
		return newsContentList;

	}

	/**
	 * 删除操作
	 */
	public void deleteNews(int str_id) {
		SQLiteDatabase db = mdbOpenHelper.getWritableDatabase();// 得到可操作的数据库
		db.execSQL("delete from paymentOptions where _id=" + str_id);// 执行删除
		Log.i("tester", "123");
		Toast.makeText(context, "删除成功！", 1000).show();
		db.close();// 关闭
	}

	public void deleteBlog(String str_id) {
		SQLiteDatabase db = mdbOpenHelper.getWritableDatabase();// 得到可操作的数据库
		// Matches the id column through a bound parameter, whereas deleteNews matches _id.
		db.execSQL("delete from dataBlogContent where id=?", new Object[] { str_id });// 执行删除
		Log.i("tester", "123");
		Toast.makeText(context, "删除成功！", 1000).show();
		db.close();// 关闭
	}
}
