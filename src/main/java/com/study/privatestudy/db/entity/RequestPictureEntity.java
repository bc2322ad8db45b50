package com.study.privatestudy.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A JSON value stored by type and user (the study history is type "historylist"). */
@Entity
public class RequestPictureEntity {
    /** A plain key, not generated: entities made with the constructor all have id 0. */
    @PrimaryKey
    public int id;
    public String type;
    public String phone;
    public String json;
    public String userId;

    public RequestPictureEntity(String type, String json, String userId) {
        this.type = type;
        this.json = json;
        this.userId = userId;
    }
}
