/*
 * Reads and writes calculation steps and per-page target positions in the SQLite database through
 * static methods. Every method gets its database from one lazily created helper that is kept in a
 * static field, so the context passed on the first call is the one it holds. Steps are inserted as
 * new rows and deleted by page, while a target is saved with an update that falls back to an
 * insert, keeping one row per page.
 */
package jp.zalrevan.calculator.calzo.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

import jp.zalrevan.calculator.calzo.provider.CalzoDB.CalzoColumns;
import jp.zalrevan.calculator.calzo.provider.CalzoDB.TargetColumns;

public class CalzoDBAccessor {
  
  /**
   * Created on first database access and reused afterwards; both getters below share it.
   */
  private static CalzoDBHelper mOpenHelper;
  
  private CalzoDBAccessor() {
  }
  
  private static SQLiteDatabase getReadableDatabase(Context context) {
    if (mOpenHelper == null) {
      mOpenHelper = new CalzoDBHelper(context);
    }
    return mOpenHelper.getReadableDatabase();
  }
  
  private static SQLiteDatabase getWritableDatabase(Context context) {
    if (mOpenHelper == null) {
      mOpenHelper = new CalzoDBHelper(context);
    }
    return mOpenHelper.getWritableDatabase();
  }
  
  /**
   * get CalcData list. if list did not exist returns null.
   * @param context
   * @param page
   * @return CalcDataList
   */
  public static List<CalcData> getCalcDataList(Context context, int page) {
    List<CalcData> list;
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(CalzoColumns.TABLE_NAME);
    // The page number is concatenated into the WHERE clause, e.g. page 2 gives page=2.
    builder.appendWhere(CalzoColumns.KEY_PAGE + "=" + page);
    
    Cursor cursor = builder.query(getReadableDatabase(context), null, null,
        null, null, null, null);
    if (cursor == null) {
      // have no data
      return null;
    }
    
    try {
      // Returns null, not an empty list, when the page has no rows, so callers must check for
      // null.
      if (!cursor.moveToFirst() || cursor.getCount() == 0) {
        // have no data
        return null;
      }
      // Column indexes are looked up once before the loop so each row is read by index.
      final int idColumn = cursor.getColumnIndex(CalzoColumns._ID);
      final int stepColumn = cursor.getColumnIndex(CalzoColumns.KEY_STEP);
      final int operatorColumn = cursor.getColumnIndex(CalzoColumns.KEY_OPERATOR);
      final int preOperatorColumn = 
          cursor.getColumnIndex(CalzoColumns.KEY_PRE_OPERATOR);
      final int calcDataColumn = 
          cursor.getColumnIndex(CalzoColumns.KEY_CALC_DATA);
      final int iTimesColumn = cursor.getColumnIndex(CalzoColumns.KEY_I_TIMES);
      final int dTimesColumn = cursor.getColumnIndex(CalzoColumns.KEY_D_TIMES);
      final int pageColumn = cursor.getColumnIndex(CalzoColumns.KEY_PAGE);
      final int memoColumn = cursor.getColumnIndex(CalzoColumns.KEY_MEMO);
      
      list = new ArrayList<CalcData>();
      CalcData calcData;
      // moveToFirst already positioned the cursor, so the do-while reads the first row before
      // advancing, and each row becomes a new CalcData in cursor order.
      do {
        calcData = new CalcData();
        calcData.id = cursor.getLong(idColumn);
        calcData.step = cursor.getInt(stepColumn);
        calcData.operator = cursor.getInt(operatorColumn);
        calcData.preOperator = cursor.getInt(preOperatorColumn);
        calcData.calcData = cursor.getDouble(calcDataColumn);
        calcData.iTimes = cursor.getInt(iTimesColumn);
        calcData.dTimes = cursor.getInt(dTimesColumn);
        calcData.page = cursor.getInt(pageColumn);
        calcData.memo = cursor.getLong(memoColumn);
        list.add(calcData);
      } while (cursor.moveToNext());
      
      
    } finally {
      cursor.close();
    }
    return list;
  }
  
  /**
   * Reads the target of the first row matching the page, and returns -1 when no row matches or the
   * cursor is null.
   */
  public static int getSavedTarget(Context context, int page) {
    // -1 when no target is saved
    int target = -1;
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(TargetColumns.TABLE_NAME);
    builder.appendWhere(TargetColumns.KEY_PAGE + "=" + page);

    Cursor cursor = builder.query(getReadableDatabase(context), null, null,
        null, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          target = cursor.getInt(cursor.getColumnIndex(TargetColumns.KEY_TARGET));
        }
      } finally {
        cursor.close();
      }
    }
    
    return target;
  }
  
  /**
   * Inserts each element as a new row and removes nothing, so replacing a page's steps needs
   * deleteCalcData first or the old rows stay alongside the new ones.
   */
  public static void putCalcDataList(Context context, List<CalcData> list) {
    SQLiteDatabase db = getWritableDatabase(context);
    // One ContentValues is reused for every row; all eight keys are put on each pass, so no value
    // carries over from the previous element, and the id field is left for AUTOINCREMENT to
    // assign.
    ContentValues values = new ContentValues();
    CalcData calcData;
    int length = list.size();
    for (int i = 0; i < length; i++) {
      calcData = list.get(i);
      values.put(CalzoColumns.KEY_STEP, calcData.step);
      values.put(CalzoColumns.KEY_OPERATOR, calcData.operator);
      values.put(CalzoColumns.KEY_PRE_OPERATOR, calcData.preOperator);
      values.put(CalzoColumns.KEY_CALC_DATA, calcData.calcData);
      values.put(CalzoColumns.KEY_I_TIMES, calcData.iTimes);
      values.put(CalzoColumns.KEY_D_TIMES, calcData.dTimes);
      values.put(CalzoColumns.KEY_PAGE, calcData.page);
      values.put(CalzoColumns.KEY_MEMO, calcData.memo);
      db.insert(CalzoColumns.TABLE_NAME, null, values);
    }
  }
  
  public static void saveTargetPosition(Context context, int page, int target) {
    SQLiteDatabase db = getWritableDatabase(context);
    ContentValues values = new ContentValues();
    values.put(TargetColumns.KEY_PAGE, page);
    values.put(TargetColumns.KEY_TARGET, target);
    // Updates the page's existing row first; when no row changed, e.g. for a page never saved, it
    // inserts one, so a page keeps a single target row.
    int record = db.update(TargetColumns.TABLE_NAME, values, TargetColumns.KEY_PAGE + "=?", 
        new String[] { String.valueOf(page)});
    if (record == 0) {
      db.insert(TargetColumns.TABLE_NAME, null, values);
    }
  }
  
  /**
   * Removes every step row of the page, passing the page as a bound argument.
   */
  public static void deleteCalcData(Context context, int page) {
    String pageStr = Integer.toString(page);
    String[] args = new String[] { pageStr };
    SQLiteDatabase db = getWritableDatabase(context);
    db.delete(CalzoColumns.TABLE_NAME, CalzoColumns.KEY_PAGE + "=?", args);
  }
  
  public static void deleteTarget(Context context, int page) {
    String pageStr = Integer.toString(page);
    String[] args = new String[] { pageStr };
    SQLiteDatabase db = getWritableDatabase(context);
    db.delete(TargetColumns.TABLE_NAME, TargetColumns.KEY_PAGE + "=?", args); 
  }
}
