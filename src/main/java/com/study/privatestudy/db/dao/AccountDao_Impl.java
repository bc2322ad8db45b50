/*
 * Takes the database as Room's DAOs do but keeps no reference to it, since it has nothing to run.
 */
package com.study.privatestudy.db.dao;

import androidx.room.RoomDatabase;

/** Implementation of AccountDao, which has no queries. */
public final class AccountDao_Impl implements AccountDao {
  public AccountDao_Impl(RoomDatabase __db) {
  }
}
