/*
 * Keeps at most one JSON row per type and userId. insertJson runs the shared DELETE for that pair
 * and then the insert in one transaction, delJsonByType runs the same DELETE alone, and
 * getJsonByUserId reads the json column. All three bind through CourseDao_Impl.bindValue. The
 * shared DELETE statement is acquired before each use and released in a finally block.
 */
package com.study.privatestudy.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.study.privatestudy.db.entity.RequestPictureEntity;

import java.util.NoSuchElementException;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Implementation of JsonDataDao, written in the form Room generates. Each Completable and Single
 * does its work on the thread it is subscribed on.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class JsonDataDao_Impl implements JsonDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RequestPictureEntity> __insertionAdapterOfRequestPictureEntity;

  // One compiled DELETE shared by insertJson and delJsonByType. Each use acquires it and releases
  // it in a finally block so it can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDelJsonByType;

  public JsonDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRequestPictureEntity = new EntityInsertionAdapter<RequestPictureEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE acts only when the id clashes. The clash on type and user is removed by the
        // DELETE that insertJson runs first.
        return "INSERT OR REPLACE INTO `RequestPictureEntity` (`id`,`type`,`phone`,`json`,`userId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RequestPictureEntity value) {
        // id is bound as is; an id of 0 becomes NULL through nullif and gets the next id.
        stmt.bindLong(1, value.id);
        CourseDao_Impl.bindValue(stmt, 2, value.type);
        CourseDao_Impl.bindValue(stmt, 3, value.phone);
        CourseDao_Impl.bindValue(stmt, 4, value.json);
        CourseDao_Impl.bindValue(stmt, 5, value.userId);
      }
    };
    this.__preparedStmtOfDelJsonByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RequestPictureEntity` WHERE `type` = ? AND `userId` = ?";
      }
    };
  }

  @Override
  public Completable insertJson(final RequestPictureEntity entity) {
    return Completable.fromCallable(() -> {
      // The DELETE is bound before the transaction starts. A null type or userId binds NULL, which
      // matches no row, so nothing is deleted for it.
      final SupportSQLiteStatement _stmt = __preparedStmtOfDelJsonByType.acquire();
      CourseDao_Impl.bindValue(_stmt, 1, entity.type);
      CourseDao_Impl.bindValue(_stmt, 2, entity.userId);
      // The DELETE and the INSERT share one transaction. If the insert throws, endTransaction runs
      // without setTransactionSuccessful and rolls back the delete, so the old row stays. For
      // example, with row 5 stored for ("historylist", u1), a new entity with id 0 removes row 5
      // and is stored under a new id.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __insertionAdapterOfRequestPictureEntity.insert(entity);
        __db.setTransactionSuccessful();
        // Completable.fromCallable ignores the returned value; only a normal return or a throw
        // matters.
        return null;
      } finally {
        __db.endTransaction();
        __preparedStmtOfDelJsonByType.release(_stmt);
      }
    });
  }

  @Override
  public Single<String> getJsonByUserId(final String type, final String userId) {
    return Single.fromCallable(() -> {
      final String _sql = "SELECT `json` FROM `RequestPictureEntity` WHERE `type` = ? AND `userId` = ? LIMIT 1";
      // Sized for the two bindings below; released in the finally block.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      CourseDao_Impl.bindValue(_statement, 1, type);
      CourseDao_Impl.bindValue(_statement, 2, userId);
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // moveToFirst is false when there is no row. A NULL json also counts as missing, since a
        // Single cannot emit null; both cases end in NoSuchElementException.
        if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
          return _cursor.getString(0);
        }
        throw new NoSuchElementException("Query returned empty result set: " + _sql);
      } finally {
        _cursor.close();
        _statement.release();
      }
    });
  }

  @Override
  public Completable delJsonByType(final String type, final String userId) {
    return Completable.fromCallable(() -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfDelJsonByType.acquire();
      CourseDao_Impl.bindValue(_stmt, 1, type);
      CourseDao_Impl.bindValue(_stmt, 2, userId);
      __db.beginTransaction();
      try {
        // The number of deleted rows is not used; deleting nothing still completes.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return null;
      } finally {
        __db.endTransaction();
        __preparedStmtOfDelJsonByType.release(_stmt);
      }
    });
  }
}
