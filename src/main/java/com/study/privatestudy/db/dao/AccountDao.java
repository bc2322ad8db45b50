package com.study.privatestudy.db.dao;

import androidx.room.Dao;

/** The database's account DAO; it has no queries. */
@Dao
public interface AccountDao {
}
