/*
 * Declares a Room database over four entity tables at schema version 4, hands out one shared
 * instance per process, and exposes three DAO accessors. On its first call, getDatabase builds the
 * instance with three chained migrations. An on-disk file at version 1, 2 or 3 is therefore
 * brought forward one step at a time to version 4 before any DAO query runs.
 * PicturebookDatabase_Impl supplies the DAO objects and the schema check that runs after
 * migrating.
 */
package com.study.privatestudy.db.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.study.privatestudy.db.dao.AccountDao;
import com.study.privatestudy.db.dao.CourseDao;
import com.study.privatestudy.db.dao.JsonDataDao;
import com.study.privatestudy.db.entity.CourseAlbumDbEntity;
import com.study.privatestudy.db.entity.PermissionUserEntitiy;
import com.study.privatestudy.db.entity.RequestPictureEntity;
import com.study.privatestudy.db.entity.StudyProcessEntity;

/**
 * When an entity changes, the version must rise and a matching Migration must be added in
 * getDatabase. Otherwise Room finds no path from the stored version to the new one and opening an
 * older file fails.
 */
@Database(entities = {RequestPictureEntity.class, StudyProcessEntity.class, PermissionUserEntitiy.class, CourseAlbumDbEntity.class}, version = 4)
public abstract class PicturebookDatabase extends RoomDatabase {

    // Stays null until the first getDatabase call and is never reset here, so every later caller
    // shares this one object.
    private static PicturebookDatabase INSTANCE = null;

    // Synchronized on the class so two threads calling at once cannot each build a database. Later
    // calls return the cached instance and ignore their context argument.
    public static synchronized PicturebookDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            // Room applies the migrations in sequence. For example, a version-2 file runs
            // MIGRATION_2_3 and then MIGRATION_3_4. Each step must leave tables matching what
            // onValidateSchema expects, or opening fails.
            INSTANCE = Room.databaseBuilder(context,
                    PicturebookDatabase.class, "database-name")
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .build();
        }
        return INSTANCE;
    }

    // The subclass implements these accessors and caches one DAO object behind each.
    public abstract JsonDataDao JsonDao();
    public abstract AccountDao accountDao();
    public abstract CourseDao courseDao();
    // Adds a nullable userId column, so rows that already exist get NULL there.
    static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE RequestPictureEntity ADD COLUMN userId TEXT");
        }
    };

    // IF NOT EXISTS lets this step pass when the table is already present. The NOT NULL set
    // (user_id, user_validity_time, user_create_time, user_update_time, is_convertvip) must match
    // the schema check.
    static Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
           database.execSQL("CREATE TABLE IF NOT EXISTS t_permission_user (user_portrait_url TEXT, user_phone TEXT," +
                   "user_application_id TEXT, user_is_deleted INTEGER," +
                   "user_nick_name TEXT,user_school_year TEXT" +
                   " ,user_sex INTEGER,user_validity_time INTEGER NOT NULL,user_create_time INTEGER NOT NULL," +
                   "user_update_time INTEGER NOT NULL, wx_unionId TEXT," +
                   "is_convertvip INTEGER NOT NULL, " +
                   "user_id TEXT NOT NULL PRIMARY KEY )");
        }
    };

    // The schema check compares columns by name rather than by position. Listing ca_application_id
    // before ca_school_year_id here, in a different order from the create path, therefore does not
    // cause a mismatch.
    static Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `t_logic_course_album` (\n" +
                    "  `id` Integer NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                    "  `ca_id` TEXT NOT NULL,\n" +
                    "  `ca_no` Integer DEFAULT NULL,\n" +
                    "  `ca_name` TEXT DEFAULT NULL,\n" +
                    "  `ca_application_id` TEXT DEFAULT NULL,\n" +
                    "  `ca_school_year_id` TEXT DEFAULT NULL,\n" +
                    "  `ca_total_number` INTEGER DEFAULT NULL,\n" +
                    "  `ca_total_duration` INTEGER DEFAULT NULL,\n" +
                    "  `ca_cover_image_url` TEXT DEFAULT NULL,\n" +
                    "  `ca_create_time` INTEGER DEFAULT NULL,\n" +
                    "  `ca_update_time` INTEGER DEFAULT NULL,\n" +
                    "  `user_album_validity_time` INTEGER DEFAULT NULL,\n" +
                    "  `user_album_update_time` INTEGER DEFAULT NULL,\n" +
                    "  `user_id` TEXT DEFAULT NULL,\n" +
                    "  `ca_is_deleted` INTEGER DEFAULT NULL,\n" +
                    "  `study_process` INTEGER DEFAULT NULL\n" +
                    ") ");
        }
    };
}
