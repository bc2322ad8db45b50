/*
 * Declares the album DAO. Lookups by ca_id come with or without a user, lists come by user or for
 * no user, and writes take one entity at a time. The Single methods do their work only when
 * subscribed; the list and nullable methods return on the caller's thread.
 */
package com.study.privatestudy.db.dao;

import androidx.room.Dao;

import com.study.privatestudy.db.entity.CourseAlbumDbEntity;

import java.util.List;

import io.reactivex.Single;

/** Albums in t_logic_course_album. The Single queries fail when no row matches; the others block. */
@Dao
public interface CourseDao {
    /** The album by its caId, of any user. */
    Single<CourseAlbumDbEntity> queryAlbumInfo(String albumId);

    /** The album by its caId, of this user. */
    Single<CourseAlbumDbEntity> queryAlbumInfoSafe(String albumId, String userId);

    /** The album by its caId, of this user; null when there is none. */
    CourseAlbumDbEntity queryAlbumInfo(String albumId, String userId);

    /** Albums stored without a user. */
    List<CourseAlbumDbEntity> queryAlbumListNoUser();

    /**
     * Albums whose user_id equals userId. A null userId matches no row, since SQL's = NULL is
     * never true.
     */
    List<CourseAlbumDbEntity> queryAlbumListByUserId(String userId);

    /** Inserts with a new id when the album's id is 0. */
    void insertCourseAlbum(CourseAlbumDbEntity album);

    /** Updates the row with the album's id. */
    void updateCourseAlbum(CourseAlbumDbEntity album);
}
