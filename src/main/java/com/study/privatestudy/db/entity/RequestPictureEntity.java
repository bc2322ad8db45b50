/*
 * A Room entity whose table name defaults to the class name, RequestPictureEntity, which is the
 * name JsonDataDao_Impl's SQL uses. Only the constructor sets fields, and it leaves phone unset.
 */
package com.study.privatestudy.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A JSON value stored by type and user (the study history is type "historylist"). */
@Entity
public class RequestPictureEntity {
    /** A plain key: 0 (as the constructor leaves it) makes JsonDataDao store the row under the next free id. */
    @PrimaryKey
    public int id;
    public String type;
    public String phone;
    public String json;
    public String userId;

    /**
     * phone stays null, so JsonDataDao_Impl binds NULL for it unless a caller sets the field.
     */
    public RequestPictureEntity(String type, String json, String userId) {
        this.type = type;
        this.json = json;
        this.userId = userId;
    }
}
