/*
 * Declares the Rx operations on RequestPictureEntity rows keyed by type and user. Nothing runs
 * until a caller subscribes to the returned Completable or Single.
 */
package com.study.privatestudy.db.dao;

import androidx.room.Dao;

import com.study.privatestudy.db.entity.RequestPictureEntity;

import io.reactivex.Completable;
import io.reactivex.Single;

/** JSON values in RequestPictureEntity, by type and user. */
@Dao
public interface JsonDataDao {
    /** Inserts, replacing the row of the same type and user; an id of 0 takes the next free one. */
    Completable insertJson(RequestPictureEntity entity);

    /** The stored json; an error when there is none. */
    Single<String> getJsonByUserId(String type, String userId);

    /**
     * Deletes every row of this type and user. It completes normally when no row matches.
     */
    Completable delJsonByType(String type, String userId);
}
