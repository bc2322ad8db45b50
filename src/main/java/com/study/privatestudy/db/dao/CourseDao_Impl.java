/*
 * Maps CourseAlbumDbEntity objects to and from rows. Every read goes through query, which binds
 * its arguments with bindValue and turns each cursor row into an entity with readAlbum; first
 * wraps query in a Single that fails when there is no row. Both write adapters fill parameters 1
 * to 16 with bindAlbum, so COLUMNS, the UPDATE SET list and bindAlbum must keep the same order;
 * the update adds the row id as parameter 17. bindValue is package-visible and also serves
 * JsonDataDao_Impl.
 */
package com.study.privatestudy.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.study.privatestudy.db.entity.CourseAlbumDbEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import io.reactivex.Single;

/**
 * Implementation of CourseDao over t_logic_course_album, written in the form Room generates. The
 * blocking methods must run off the main thread; the Singles run their query when subscribed.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseDao_Impl implements CourseDao {
  // The 16 columns in the order of every statement below.
  private static final String COLUMNS = "`id`,`ca_id`,`ca_no`,`ca_name`,`ca_school_year_id`,`ca_application_id`,`ca_total_number`,`ca_total_duration`,`ca_cover_image_url`,`ca_create_time`,`ca_update_time`,`ca_is_deleted`,`user_id`,`user_album_validity_time`,`user_album_update_time`,`study_process`";

  // Shared by queryAlbumInfoSafe and the blocking queryAlbumInfo, so both pick a row the same way;
  // with no ORDER BY, LIMIT 1 does not fix which row wins if several share ca_id and user_id.
  private static final String BY_USER = "SELECT * FROM `t_logic_course_album` WHERE `ca_id` = ? AND `user_id` = ? LIMIT 1";

  // The database that every query, transaction and adapter here runs against.
  private final RoomDatabase __db;

  // The INSERT used by insertCourseAlbum. Its bind step fills the statement from one entity.
  private final EntityInsertionAdapter<CourseAlbumDbEntity> __insertionAdapterOfCourseAlbumDbEntity;

  // The UPDATE used by updateCourseAlbum. handle binds one entity and runs the statement.
  private final EntityDeletionOrUpdateAdapter<CourseAlbumDbEntity> __updateAdapterOfCourseAlbumDbEntity;

  public CourseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseAlbumDbEntity = new EntityInsertionAdapter<CourseAlbumDbEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0): an id of 0 lets SQLite pick the next id.
        return "INSERT OR ABORT INTO `t_logic_course_album` (" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseAlbumDbEntity value) {
        // Parameter 1 is the id that nullif tests. An entity with id 0 binds 0, nullif turns it
        // into NULL, and SQLite assigns the next id. With id 7, if row 7 already exists, OR ABORT
        // stops the statement with a constraint error.
        bindAlbum(stmt, value);
      }
    };
    this.__updateAdapterOfCourseAlbumDbEntity = new EntityDeletionOrUpdateAdapter<CourseAlbumDbEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list repeats COLUMNS in order, so bindAlbum's positions 1 to 16 line up; the
        // last ? is the WHERE id.
        return "UPDATE OR ABORT `t_logic_course_album` SET `id` = ?,`ca_id` = ?,`ca_no` = ?,`ca_name` = ?,`ca_school_year_id` = ?,`ca_application_id` = ?,`ca_total_number` = ?,`ca_total_duration` = ?,`ca_cover_image_url` = ?,`ca_create_time` = ?,`ca_update_time` = ?,`ca_is_deleted` = ?,`user_id` = ?,`user_album_validity_time` = ?,`user_album_update_time` = ?,`study_process` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseAlbumDbEntity value) {
        bindAlbum(stmt, value);
        // The entity's own id both selects the row and is written back to `id`, so the key never
        // changes. An id that matches no row updates nothing and raises no error.
        stmt.bindLong(17, value.getId());
      }
    };
  }

  @Override
  public Single<CourseAlbumDbEntity> queryAlbumInfo(final String albumId) {
    // No user filter: if several users store the same ca_id, LIMIT 1 returns one of their rows.
    return first("SELECT * FROM `t_logic_course_album` WHERE `ca_id` = ? LIMIT 1", albumId);
  }

  @Override
  public Single<CourseAlbumDbEntity> queryAlbumInfoSafe(final String albumId, final String userId) {
    // An album of another user or a missing one ends the Single with NoSuchElementException from
    // first.
    return first(BY_USER, albumId, userId);
  }

  @Override
  public CourseAlbumDbEntity queryAlbumInfo(final String albumId, final String userId) {
    // Runs at once on the calling thread; the LIMIT keeps the list at zero or one entry, and empty
    // maps to null.
    final List<CourseAlbumDbEntity> _list = query(BY_USER, albumId, userId);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<CourseAlbumDbEntity> queryAlbumListNoUser() {
    // Takes no parameter; rows with a NULL user_id and rows with an empty one both match.
    return query("SELECT * FROM `t_logic_course_album` WHERE `user_id` IS NULL OR `user_id` = ''");
  }

  @Override
  public List<CourseAlbumDbEntity> queryAlbumListByUserId(final String userId) {
    // bindValue binds a null userId as NULL, and `user_id = NULL` is never true, so a null userId
    // returns an empty list.
    return query("SELECT * FROM `t_logic_course_album` WHERE `user_id` = ?", userId);
  }

  @Override
  public void insertCourseAlbum(final CourseAlbumDbEntity album) {
    // Fails at once if the calling thread is inside a suspending Room transaction, where this
    // blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseAlbumDbEntity.insert(album);
      // Reached only if insert did not throw. endTransaction in the finally block then commits; on
      // an exception it rolls back instead.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCourseAlbum(final CourseAlbumDbEntity album) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the count of changed rows, and this method does not pass it on.
      __updateAdapterOfCourseAlbumDbEntity.handle(album);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The first row, or an error when there is none (as Room's Rx Single does).
  private Single<CourseAlbumDbEntity> first(final String sql, final String... args) {
    // fromCallable defers the query until subscription, and each new subscriber runs it again.
    return Single.fromCallable(() -> {
      final List<CourseAlbumDbEntity> _list = query(sql, args);
      if (_list.isEmpty()) {
        // A Single cannot emit null, so an empty result ends it with this error, which reaches
        // onError.
        throw new NoSuchElementException("Query returned empty result set: " + sql);
      }
      return _list.get(0);
    });
  }

  private List<CourseAlbumDbEntity> query(final String sql, final String... args) {
    // The pooled query is sized for exactly args.length bindings; release in the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int _i = 0; _i < args.length; _i++) {
      // SQLite parameters are 1-based, so args[0] binds to the first ?.
      bindValue(_statement, _i + 1, args[_i]);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list to the row count before reading.
      final List<CourseAlbumDbEntity> _result = new ArrayList<CourseAlbumDbEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readAlbum(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the statement is released, and both run in the finally block.
      // A throw in readAlbum, such as a missing column, still frees them.
      _statement.release();
    }
  }

  // Positions follow COLUMNS; for example, caName at 4 matches `ca_name`, the fourth column. Null
  // fields bind NULL, Integer and Long fields bind as long, and Strings bind as text, all through
  // bindValue.
  private static void bindAlbum(SupportSQLiteProgram stmt, CourseAlbumDbEntity value) {
    // id is a primitive int, so it is never null and is bound directly.
    stmt.bindLong(1, value.getId());
    bindValue(stmt, 2, value.getCaId());
    bindValue(stmt, 3, value.getCaNo());
    bindValue(stmt, 4, value.getCaName());
    bindValue(stmt, 5, value.getCaSchoolYearId());
    bindValue(stmt, 6, value.getCaApplicationId());
    bindValue(stmt, 7, value.getCaTotalNumber());
    bindValue(stmt, 8, value.getCaTotalDuration());
    bindValue(stmt, 9, value.getCaCoverImageUrl());
    bindValue(stmt, 10, value.getCaCreateTime());
    bindValue(stmt, 11, value.getCaUpdateTime());
    bindValue(stmt, 12, value.getCaIsDeleted());
    bindValue(stmt, 13, value.getUserId());
    bindValue(stmt, 14, value.getUserAlbumValidityTime());
    bindValue(stmt, 15, value.getUserAlbumUpdateTime());
    bindValue(stmt, 16, value.getStudyProcess());
  }

  // Each column is looked up by name, so the order of SELECT * does not matter, but a missing
  // column throws IllegalArgumentException. Nullable number columns go through intOrNull and
  // longOrNull so SQL NULL stays null, while getString already returns null for NULL text.
  private static CourseAlbumDbEntity readAlbum(Cursor c) {
    final CourseAlbumDbEntity _item = new CourseAlbumDbEntity();
    _item.setId(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "id")));
    _item.setCaId(c.getString(CursorUtil.getColumnIndexOrThrow(c, "ca_id")));
    _item.setCaNo(intOrNull(c, "ca_no"));
    _item.setCaName(c.getString(CursorUtil.getColumnIndexOrThrow(c, "ca_name")));
    _item.setCaSchoolYearId(c.getString(CursorUtil.getColumnIndexOrThrow(c, "ca_school_year_id")));
    _item.setCaApplicationId(c.getString(CursorUtil.getColumnIndexOrThrow(c, "ca_application_id")));
    _item.setCaTotalNumber(intOrNull(c, "ca_total_number"));
    _item.setCaTotalDuration(intOrNull(c, "ca_total_duration"));
    _item.setCaCoverImageUrl(c.getString(CursorUtil.getColumnIndexOrThrow(c, "ca_cover_image_url")));
    _item.setCaCreateTime(longOrNull(c, "ca_create_time"));
    _item.setCaUpdateTime(longOrNull(c, "ca_update_time"));
    _item.setCaIsDeleted(intOrNull(c, "ca_is_deleted"));
    _item.setUserId(c.getString(CursorUtil.getColumnIndexOrThrow(c, "user_id")));
    _item.setUserAlbumValidityTime(longOrNull(c, "user_album_validity_time"));
    _item.setUserAlbumUpdateTime(longOrNull(c, "user_album_update_time"));
    _item.setStudyProcess(intOrNull(c, "study_process"));
    return _item;
  }

  private static Integer intOrNull(Cursor c, String column) {
    final int _i = CursorUtil.getColumnIndexOrThrow(c, column);
    // Cursor.getInt gives 0 for NULL, so isNull is checked first: a NULL ca_no reads as null and a
    // stored 3 reads as 3.
    return c.isNull(_i) ? null : c.getInt(_i);
  }

  private static Long longOrNull(Cursor c, String column) {
    final int _i = CursorUtil.getColumnIndexOrThrow(c, column);
    // Same rule for Long columns: NULL stays null rather than becoming 0.
    return c.isNull(_i) ? null : c.getLong(_i);
  }

  /** Binds null, a whole number or text at a 1-based index. */
  static void bindValue(SupportSQLiteProgram stmt, int index, Object value) {
    // A null value binds SQL NULL.
    if (value == null) {
      stmt.bindNull(index);
    } else if (value instanceof Number) {
      // Every Number goes through longValue, so an Integer 5 and a Long 5 both bind as the integer
      // 5.
      stmt.bindLong(index, ((Number) value).longValue());
    } else {
      // Any other type, such as String, binds as its toString text.
      stmt.bindString(index, value.toString());
    }
  }
}
