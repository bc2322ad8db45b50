/*
 * Checks the Room database behind PicturebookDatabase. A fresh file stores JSON rows keyed by type
 * and user and reports version 4. A hand-built version 1 file is migrated to 4, keeping its old
 * history row with a null userId. The version 1 file is written before getDatabase is called, so
 * that open has to migrate it. io and the explicit subscribeOn calls keep blocking Room calls off
 * the main thread.
 */
package com.study.privatestudy.db

import android.database.sqlite.SQLiteDatabase
import com.study.privatestudy.TestSupport
import com.study.privatestudy.db.database.PicturebookDatabase
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.db.entity.RequestPictureEntity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Runs a blocking block on the io scheduler and waits for its value. T is non-null because an
     * RxJava Single cannot emit null.
     */
    private fun <T : Any> io(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun newFilePassesTheSchemaCheck() {
        val db = PicturebookDatabase.getDatabase(TestSupport.context)
        db.JsonDao().insertJson(RequestPictureEntity("historylist", "[]", "u1")).subscribeOn(Schedulers.io()).blockingAwait()
        assertEquals("[]", db.JsonDao().getJsonByUserId("historylist", "u1").subscribeOn(Schedulers.io()).blockingGet())
        // One row a type and user: another user's save keeps it, the same user's replaces it.
        db.JsonDao().insertJson(RequestPictureEntity("historylist", "[2]", "u2")).subscribeOn(Schedulers.io()).blockingAwait()
        db.JsonDao().insertJson(RequestPictureEntity("historylist", "[1]", "u1")).subscribeOn(Schedulers.io()).blockingAwait()
        assertEquals("[1]", db.JsonDao().getJsonByUserId("historylist", "u1").subscribeOn(Schedulers.io()).blockingGet())
        assertEquals("[2]", db.JsonDao().getJsonByUserId("historylist", "u2").subscribeOn(Schedulers.io()).blockingGet())
        // Two rows in total, because u1's second save replaced its first instead of adding a row.
        assertEquals(2L, db.openHelper.writableDatabase.query("SELECT COUNT(*) FROM RequestPictureEntity").use { it.moveToFirst(); it.getLong(0) })
        assertEquals(4, db.openHelper.writableDatabase.version)
    }

    /** A file of version 1 (history table without userId, no user or album tables) migrates to 4 and keeps its rows. */
    @Test
    fun versionOneFileMigrates() {
        // The file is created under the name getDatabase is expected to open, so that open must
        // migrate it.
        val file = TestSupport.context.getDatabasePath("database-name")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            v1.execSQL("CREATE TABLE `RequestPictureEntity` (`id` INTEGER NOT NULL, `type` TEXT, `phone` TEXT, `json` TEXT, PRIMARY KEY(`id`))")
            v1.execSQL("CREATE TABLE `studyprocess` (`uid` INTEGER NOT NULL, `gradeId` TEXT, `albumId` TEXT, `albumName` TEXT, `videoUrl` TEXT, `studyTime` INTEGER NOT NULL, `totalTime` INTEGER NOT NULL, `studyProcess` TEXT, PRIMARY KEY(`uid`))")
            // room_master_table is Room's own bookkeeping table, so the file looks like one Room
            // created.
            v1.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            v1.execSQL("INSERT INTO room_master_table VALUES (42, 'v1-hash')")
            // The old row has no phone value and the table has no user column. After migration its
            // json must survive with userId null.
            v1.execSQL("INSERT INTO RequestPictureEntity (id, type, json) VALUES (0, 'historylist', '[old]')")
            // Setting SQLite's user version to 1 is what makes Room run the migrations from 1
            // upward.
            v1.version = 1
        }
        val db = PicturebookDatabase.getDatabase(TestSupport.context)
        val dao = db.courseDao()
        // Inserting and reading back an album proves the album table exists after migration.
        io { dao.insertCourseAlbum(CourseAlbumDbEntity().apply { caId = "a1"; userId = "u1"; studyProcess = 2 }) }
        assertEquals(2, dao.queryAlbumInfoSafe("a1", "u1").subscribeOn(Schedulers.io()).blockingGet().studyProcess)
        assertEquals(4, db.openHelper.writableDatabase.version)
        db.openHelper.writableDatabase.query("SELECT json, userId FROM RequestPictureEntity").use {
            it.moveToFirst()
            assertEquals("[old]", it.getString(0))
            assertEquals(true, it.isNull(1))
        }
    }
}
