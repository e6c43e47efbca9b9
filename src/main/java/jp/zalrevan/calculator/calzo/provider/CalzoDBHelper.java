/*
 * Creates and versions the SQLite file that holds both tables; SQLiteOpenHelper calls onCreate
 * when the file does not yet exist and onUpgrade when the stored version is below
 * DATABASE_VERSION.
 */
package jp.zalrevan.calculator.calzo.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.zalrevan.calculator.calzo.provider.CalzoDB.CalzoColumns;
import jp.zalrevan.calculator.calzo.provider.CalzoDB.TargetColumns;

public class CalzoDBHelper extends SQLiteOpenHelper {
  
  private static final String DATABASE_NAME = "main.db";
  
  /**
   * Raising this number triggers onUpgrade on devices that already have the database.
   */
  private static final int DATABASE_VERSION = 2;
  
  public CalzoDBHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }
  
  /**
   * Columns other than the id default to 0, so a row inserted without them reads as zeros.
   */
  private static final String CREATE_CALZO_TABLE =
      "CREATE TABLE " + CalzoColumns.TABLE_NAME + " (" +
      CalzoColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
      CalzoColumns.KEY_STEP + " INTEGER," +
      CalzoColumns.KEY_OPERATOR + " INTEGER," +
      CalzoColumns.KEY_PRE_OPERATOR + " INTEGER DEFAULT 0," +
      CalzoColumns.KEY_CALC_DATA + " REAL DEFAULT 0," +
      CalzoColumns.KEY_I_TIMES + " INTEGER DEFAULT 0," +
      CalzoColumns.KEY_D_TIMES + " INTEGER DEFAULT 0," +
      CalzoColumns.KEY_PAGE + " INTEGER DEFAULT 0," +
      CalzoColumns.KEY_MEMO + " INTEGER DEFAULT 0" + 
      ");";
  
  private static final String CREATE_TARGET_TABLE = 
      "CREATE TABLE " + TargetColumns.TABLE_NAME + " (" +
      TargetColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
      TargetColumns.KEY_PAGE + " INTEGER DEFAULT 0," +
      TargetColumns.KEY_TARGET + " INTEGER DEFAULT 0" +
      ");";
  
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_CALZO_TABLE);
    db.execSQL(CREATE_TARGET_TABLE);
  }
  
  /**
   * Any upgrade drops both tables and recreates them empty, so all saved steps and targets are
   * lost rather than migrated.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    dropTable(db, CalzoColumns.TABLE_NAME);
    dropTable(db, TargetColumns.TABLE_NAME);
    onCreate(db);
  }
  
  private void dropTable(SQLiteDatabase db, String tableName) {
    String sql = "DROP TABLE IF EXISTS " + tableName;
    db.execSQL(sql);
  }
  
}
