/*
 * Implements TimeEntryDao over a RoomDatabase. The constructor prepares three statement adapters
 * that bind a TimeEntry's six fields to insert, delete and update SQL. The write methods run one
 * adapter call inside a transaction, and the read methods bind their arguments, run the query
 * through DBUtil and copy cursor columns into new TimeEntry objects. Rows are keyed by bib: delete
 * and update both find their row with "bib = ?".
 */
package dk.jaldedex.ultimatelite;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TimeEntryDao_Impl implements TimeEntryDao {
  // Database shared by all adapters and queries; each method checks that it is not inside a
  // suspending transaction before using it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TimeEntry> __insertionAdapterOfTimeEntry;

  private final EntityDeletionOrUpdateAdapter<TimeEntry> __deletionAdapterOfTimeEntry;

  private final EntityDeletionOrUpdateAdapter<TimeEntry> __updateAdapterOfTimeEntry;

  public TimeEntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders are numbered from 1 in column order, so bind index 1 is bib and 6 is
    // timeInMilliseconds; reordering the column list needs the same reordering of the binds.
    this.__insertionAdapterOfTimeEntry = new EntityInsertionAdapter<TimeEntry>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TimeEntry` (`bib`,`locationId`,`locationTitle`,`colorTag`,`uploadStatus`,`timeInMilliseconds`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimeEntry value) {
        // Null strings are bound as SQL NULL; locationId and timeInMilliseconds are primitives and
        // are always bound as numbers.
        if (value.bib == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.bib);
        }
        stmt.bindLong(2, value.locationId);
        if (value.locationTitle == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.locationTitle);
        }
        if (value.colorTag == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.colorTag);
        }
        if (value.uploadStatus == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.uploadStatus);
        }
        stmt.bindLong(6, value.timeInMilliseconds);
      }
    };
    // With a null bib the condition becomes "bib = NULL", which matches no row in SQL, so nothing
    // is deleted.
    this.__deletionAdapterOfTimeEntry = new EntityDeletionOrUpdateAdapter<TimeEntry>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TimeEntry` WHERE `bib` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimeEntry value) {
        if (value.bib == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.bib);
        }
      }
    };
    // The entry's bib is both the new value and the key, so update rewrites the row with the same
    // bib and cannot move an entry to another bib; changing a bib needs delete then add, as the
    // edit screen does.
    this.__updateAdapterOfTimeEntry = new EntityDeletionOrUpdateAdapter<TimeEntry>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `TimeEntry` SET `bib` = ?,`locationId` = ?,`locationTitle` = ?,`colorTag` = ?,`uploadStatus` = ?,`timeInMilliseconds` = ? WHERE `bib` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimeEntry value) {
        if (value.bib == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.bib);
        }
        stmt.bindLong(2, value.locationId);
        if (value.locationTitle == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.locationTitle);
        }
        if (value.colorTag == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.colorTag);
        }
        if (value.uploadStatus == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.uploadStatus);
        }
        stmt.bindLong(6, value.timeInMilliseconds);
        // Position 7 fills the WHERE key and repeats the value at position 1.
        if (value.bib == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.bib);
        }
      }
    };
  }

  @Override
  public void add(TimeEntry timeEntry) {
    __db.assertNotSuspendingTransaction();
    // The write commits only if setTransactionSuccessful ran; if the adapter throws,
    // endTransaction in finally rolls back and the exception propagates.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTimeEntry.insert(timeEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(TimeEntry timeEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTimeEntry.handle(timeEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(TimeEntry timeEntry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTimeEntry.handle(timeEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TimeEntry> getAll() {
    final String _sql = "SELECT * FROM TimeEntry ORDER BY cast(bib as unsigned)";
    // Borrows a query object with zero arguments; the release in finally hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfBib = CursorUtil.getColumnIndexOrThrow(_cursor, "bib");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfLocationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "locationTitle");
      final int _cursorIndexOfColorTag = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTag");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
      final int _cursorIndexOfTimeInMilliseconds = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInMilliseconds");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<TimeEntry> _result = new ArrayList<TimeEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TimeEntry _item;
        _item = new TimeEntry();
        _item.bib = _cursor.getString(_cursorIndexOfBib);
        _item.locationId = _cursor.getInt(_cursorIndexOfLocationId);
        _item.locationTitle = _cursor.getString(_cursorIndexOfLocationTitle);
        _item.colorTag = _cursor.getString(_cursorIndexOfColorTag);
        _item.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _item.timeInMilliseconds = _cursor.getLong(_cursorIndexOfTimeInMilliseconds);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally runs on success and on exception
      // alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TimeEntry findByColorBib(String bib, String color) {
    final String _sql = "SELECT * FROM TimeEntry where bib LIKE ? AND colorTag LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument is bound as NULL, and LIKE NULL is never true, so the method then returns
    // null.
    if (bib == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bib);
    }
    _argIndex = 2;
    if (color == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, color);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBib = CursorUtil.getColumnIndexOrThrow(_cursor, "bib");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfLocationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "locationTitle");
      final int _cursorIndexOfColorTag = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTag");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
      final int _cursorIndexOfTimeInMilliseconds = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInMilliseconds");
      final TimeEntry _result;
      // Only the first matching row is read; further matches are ignored, and no match gives null.
      if(_cursor.moveToFirst()) {
        _result = new TimeEntry();
        _result.bib = _cursor.getString(_cursorIndexOfBib);
        _result.locationId = _cursor.getInt(_cursorIndexOfLocationId);
        _result.locationTitle = _cursor.getString(_cursorIndexOfLocationTitle);
        _result.colorTag = _cursor.getString(_cursorIndexOfColorTag);
        _result.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _result.timeInMilliseconds = _cursor.getLong(_cursorIndexOfTimeInMilliseconds);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countTimeEntries() {
    final String _sql = "SELECT COUNT(*) from TimeEntry";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row even for an empty table, so the 0 fallback only covers a cursor
      // with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
