/*
 * A Room entity keyed by uid. uid is a plain int with no autoGenerate, so each row needs its own
 * uid. Columns take the field names, and the primitive long fields are NOT NULL.
 */
package com.study.privatestudy.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Table studyprocess (kept in the schema; the app reads and writes no row of it). */
@Entity(tableName = "studyprocess")
public class StudyProcessEntity {
    @PrimaryKey
    public int uid;
    public String gradeId;
    public String albumId;
    public String albumName;
    public String videoUrl;
    public long studyTime;
    public long totalTime;
    public String studyProcess;
}
