/*
 * Supplies the concrete database by opening the SQLite file through a RoomOpenHelper. Its delegate
 * creates, drops, checks and reacts to lifecycle events for the four tables at version 4. It also
 * registers those tables with an invalidation tracker and lazily builds one object per DAO
 * accessor. A fresh file goes through createAllTables; an older file runs the migrations from
 * PicturebookDatabase and then onValidateSchema compares the real tables with the expected column
 * sets. The table names used in the create statements, validation, invalidation tracking and
 * clearAllTables must stay in step with one another.
 */
package com.study.privatestudy.db.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.study.privatestudy.db.dao.AccountDao;
import com.study.privatestudy.db.dao.AccountDao_Impl;
import com.study.privatestudy.db.dao.CourseDao;
import com.study.privatestudy.db.dao.CourseDao_Impl;
import com.study.privatestudy.db.dao.JsonDataDao;
import com.study.privatestudy.db.dao.JsonDataDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PicturebookDatabase_Impl extends PicturebookDatabase {
  // The cached DAOs are volatile so that a thread reading them outside the lock sees an object
  // fully published by another thread.
  private volatile JsonDataDao _jsonDataDao;

  private volatile AccountDao _accountDao;

  private volatile CourseDao _courseDao;

  // Wires the version-4 delegate and the identity string into a RoomOpenHelper, then asks the
  // configured factory for the helper that opens the named file.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These statements must produce exactly the columns, types and nullability that
        // onValidateSchema lists. Both describe the same schema, and a mismatch after a migration
        // makes opening fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RequestPictureEntity` (`id` INTEGER NOT NULL, `type` TEXT, `phone` TEXT, `json` TEXT, `userId` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `studyprocess` (`uid` INTEGER NOT NULL, `gradeId` TEXT, `albumId` TEXT, `albumName` TEXT, `videoUrl` TEXT, `studyTime` INTEGER NOT NULL, `totalTime` INTEGER NOT NULL, `studyProcess` TEXT, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_permission_user` (`user_id` TEXT NOT NULL, `user_portrait_url` TEXT, `user_phone` TEXT, `user_application_id` TEXT, `user_is_deleted` INTEGER, `user_nick_name` TEXT, `user_school_year` TEXT, `user_sex` INTEGER, `user_validity_time` INTEGER NOT NULL, `user_create_time` INTEGER NOT NULL, `user_update_time` INTEGER NOT NULL, `wx_unionId` TEXT, `is_convertvip` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_logic_course_album` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ca_id` TEXT NOT NULL, `ca_no` INTEGER, `ca_name` TEXT, `ca_school_year_id` TEXT, `ca_application_id` TEXT, `ca_total_number` INTEGER, `ca_total_duration` INTEGER, `ca_cover_image_url` TEXT, `ca_create_time` INTEGER, `ca_update_time` INTEGER, `ca_is_deleted` INTEGER, `user_id` TEXT, `user_album_validity_time` INTEGER, `user_album_update_time` INTEGER, `study_process` INTEGER)");
        // Records the schema identity in Room's bookkeeping table. The same string is passed to
        // RoomOpenHelper below, which compares it with the stored value on open, so the two must
        // stay identical.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8ab9506e78e6550687f8ff1e75c2dfe8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the four entity tables, then tells registered callbacks that their data was
        // destroyed. RoomOpenHelper recreates the tables afterwards through createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `RequestPictureEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `studyprocess`");
        _db.execSQL("DROP TABLE IF EXISTS `t_permission_user`");
        _db.execSQL("DROP TABLE IF EXISTS `t_logic_course_album`");
        // mCallbacks is null when the builder was given no callbacks, as in getDatabase, so the
        // loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards the first-creation event to any registered callbacks after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open handle in the base class and sets up change tracking on it before user
        // callbacks run, so work done in those callbacks happens on a tracked connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text-search sync triggers before migrating. No entity here is an FTS table,
        // so no such triggers are expected.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because onPreMigrate removes nothing that needs restoring.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table in turn and compares it with what is read
      // from the file. It returns on the first mismatch with a message showing both the expected
      // and found descriptions, and RoomOpenHelper turns a false result into an exception.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, affinity, notNull, position in the primary key (1 for the
        // first key column, 0 for non-key columns) and default value. Here, id is INTEGER,
        // required, and key position 1.
        final HashMap<String, TableInfo.Column> _columnsRequestPictureEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsRequestPictureEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestPictureEntity.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestPictureEntity.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestPictureEntity.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestPictureEntity.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices exist, so both sets are empty. An index added to an entity
        // must appear both here and in createAllTables.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRequestPictureEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRequestPictureEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRequestPictureEntity = new TableInfo("RequestPictureEntity", _columnsRequestPictureEntity, _foreignKeysRequestPictureEntity, _indicesRequestPictureEntity);
        // Reads the actual columns from the database file. A missing table yields an empty
        // description, which fails the equality check.
        final TableInfo _existingRequestPictureEntity = TableInfo.read(_db, "RequestPictureEntity");
        if (! _infoRequestPictureEntity.equals(_existingRequestPictureEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "RequestPictureEntity(com.study.privatestudy.db.entity.RequestPictureEntity).\n"
                  + " Expected:\n" + _infoRequestPictureEntity + "\n"
                  + " Found:\n" + _existingRequestPictureEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsStudyprocess = new HashMap<String, TableInfo.Column>(8);
        _columnsStudyprocess.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudyprocess.put("gradeId", new TableInfo.Column("gradeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudyprocess.put("albumId", new TableInfo.Column("albumId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudyprocess.put("albumName", new TableInfo.Column("albumName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudyprocess.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // studyTime and totalTime are the only required non-key columns here, matching their NOT
        // NULL in createAllTables.
        _columnsStudyprocess.put("studyTime", new TableInfo.Column("studyTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudyprocess.put("totalTime", new TableInfo.Column("totalTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudyprocess.put("studyProcess", new TableInfo.Column("studyProcess", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudyprocess = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudyprocess = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudyprocess = new TableInfo("studyprocess", _columnsStudyprocess, _foreignKeysStudyprocess, _indicesStudyprocess);
        final TableInfo _existingStudyprocess = TableInfo.read(_db, "studyprocess");
        if (! _infoStudyprocess.equals(_existingStudyprocess)) {
          return new RoomOpenHelper.ValidationResult(false, "studyprocess(com.study.privatestudy.db.entity.StudyProcessEntity).\n"
                  + " Expected:\n" + _infoStudyprocess + "\n"
                  + " Found:\n" + _existingStudyprocess);
        }
        // Sized for 13 columns. MIGRATION_2_3 must create the same five NOT NULL columns listed
        // here, or a file upgraded from version 2 fails this check.
        final HashMap<String, TableInfo.Column> _columnsTPermissionUser = new HashMap<String, TableInfo.Column>(13);
        _columnsTPermissionUser.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("user_portrait_url", new TableInfo.Column("user_portrait_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("user_phone", new TableInfo.Column("user_phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("user_application_id", new TableInfo.Column("user_application_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("user_is_deleted", new TableInfo.Column("user_is_deleted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("user_nick_name", new TableInfo.Column("user_nick_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("user_school_year", new TableInfo.Column("user_school_year", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("user_sex", new TableInfo.Column("user_sex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("user_validity_time", new TableInfo.Column("user_validity_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("user_create_time", new TableInfo.Column("user_create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("user_update_time", new TableInfo.Column("user_update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("wx_unionId", new TableInfo.Column("wx_unionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTPermissionUser.put("is_convertvip", new TableInfo.Column("is_convertvip", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTPermissionUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTPermissionUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTPermissionUser = new TableInfo("t_permission_user", _columnsTPermissionUser, _foreignKeysTPermissionUser, _indicesTPermissionUser);
        final TableInfo _existingTPermissionUser = TableInfo.read(_db, "t_permission_user");
        if (! _infoTPermissionUser.equals(_existingTPermissionUser)) {
          return new RoomOpenHelper.ValidationResult(false, "t_permission_user(com.study.privatestudy.db.entity.PermissionUserEntitiy).\n"
                  + " Expected:\n" + _infoTPermissionUser + "\n"
                  + " Found:\n" + _existingTPermissionUser);
        }
        // The column map is keyed by name, so the order of columns in MIGRATION_3_4 is irrelevant.
        // id is key position 1 and required, as AUTOINCREMENT needs an INTEGER PRIMARY KEY.
        final HashMap<String, TableInfo.Column> _columnsTLogicCourseAlbum = new HashMap<String, TableInfo.Column>(16);
        _columnsTLogicCourseAlbum.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("ca_id", new TableInfo.Column("ca_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("ca_no", new TableInfo.Column("ca_no", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("ca_name", new TableInfo.Column("ca_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("ca_school_year_id", new TableInfo.Column("ca_school_year_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("ca_application_id", new TableInfo.Column("ca_application_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("ca_total_number", new TableInfo.Column("ca_total_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("ca_total_duration", new TableInfo.Column("ca_total_duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("ca_cover_image_url", new TableInfo.Column("ca_cover_image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("ca_create_time", new TableInfo.Column("ca_create_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("ca_update_time", new TableInfo.Column("ca_update_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("ca_is_deleted", new TableInfo.Column("ca_is_deleted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("user_album_validity_time", new TableInfo.Column("user_album_validity_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("user_album_update_time", new TableInfo.Column("user_album_update_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTLogicCourseAlbum.put("study_process", new TableInfo.Column("study_process", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTLogicCourseAlbum = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTLogicCourseAlbum = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTLogicCourseAlbum = new TableInfo("t_logic_course_album", _columnsTLogicCourseAlbum, _foreignKeysTLogicCourseAlbum, _indicesTLogicCourseAlbum);
        final TableInfo _existingTLogicCourseAlbum = TableInfo.read(_db, "t_logic_course_album");
        if (! _infoTLogicCourseAlbum.equals(_existingTLogicCourseAlbum)) {
          return new RoomOpenHelper.ValidationResult(false, "t_logic_course_album(com.study.privatestudy.db.entity.CourseAlbumDbEntity).\n"
                  + " Expected:\n" + _infoTLogicCourseAlbum + "\n"
                  + " Found:\n" + _existingTLogicCourseAlbum);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8ab9506e78e6550687f8ff1e75c2dfe8", "dded57afa7374923b59392e932770632");
    // The file name comes from the builder configuration, which getDatabase sets.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Watches the four entity tables so observers of them are notified on writes. There are no views
  // or FTS shadow tables, hence both maps are empty. A new table must be added to this list to be
  // observable.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RequestPictureEntity","studyprocess","t_permission_user","t_logic_course_album");
  }

  // Deletes every row of all four tables inside one transaction, then compacts the file.
  // assertNotMainThread rejects calls from the main thread unless the builder allowed them.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RequestPictureEntity`");
      _db.execSQL("DELETE FROM `studyprocess`");
      _db.execSQL("DELETE FROM `t_permission_user`");
      _db.execSQL("DELETE FROM `t_logic_course_album`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint moves write-ahead-log content into the main file so VACUUM can reclaim
      // the freed pages. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller still holds an outer transaction,
      // the compaction is skipped rather than failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation: once the field is set, callers return without locking. Under the
  // lock the field is rechecked, so two racing first callers share one JsonDataDao_Impl.
  @Override
  public JsonDataDao JsonDao() {
    if (_jsonDataDao != null) {
      return _jsonDataDao;
    } else {
      synchronized(this) {
        if(_jsonDataDao == null) {
          _jsonDataDao = new JsonDataDao_Impl(this);
        }
        return _jsonDataDao;
      }
    }
  }

  // Same lazy creation as JsonDao, yielding a single AccountDao_Impl bound to this database.
  @Override
  public AccountDao accountDao() {
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDao_Impl(this);
        }
        return _accountDao;
      }
    }
  }

  // Same lazy creation as JsonDao, yielding a single CourseDao_Impl bound to this database.
  @Override
  public CourseDao courseDao() {
    if (_courseDao != null) {
      return _courseDao;
    } else {
      synchronized(this) {
        if(_courseDao == null) {
          _courseDao = new CourseDao_Impl(this);
        }
        return _courseDao;
      }
    }
  }
}
