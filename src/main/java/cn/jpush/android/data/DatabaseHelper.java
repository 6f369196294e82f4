/*
 * SQLiteOpenHelper for a database named after this class's fully qualified name, at version 1.
 * onCreate builds a single table whose table and column names come from MessageStore's arrays.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the database behind MessageStore, creating its table from MessageStore's own names. */
public class DatabaseHelper extends SQLiteOpenHelper {
  public DatabaseHelper(Context context) {
    super(context, DatabaseHelper.class.getName(), null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    String[] c = MessageStore.columns;
    // There are eight columns: column 0 is the autoincrement key, column 5 is TEXT, and all the
    // others are INTEGER.
    db.execSQL("CREATE TABLE " + MessageStore.strings[1] + " (" + c[0] + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + c[1] + " INTEGER, " + c[2] + " INTEGER, " + c[3] + " INTEGER, " + c[4] + " INTEGER, "
        + c[5] + " TEXT, " + c[6] + " INTEGER, " + c[7] + " INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
