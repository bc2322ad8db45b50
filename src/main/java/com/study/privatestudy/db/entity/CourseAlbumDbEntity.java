/*
 * A Room entity mapped to t_logic_course_album, read and written by CourseDao_Impl through the
 * accessors below. Boxed Integer and Long fields are nullable columns that readAlbum keeps as
 * null. The class is Serializable, and isBuy is not transient, so Java serialization carries isBuy
 * too even though Room ignores it.
 */
package com.study.privatestudy.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/** An album (t_logic_course_album): from the server, and stored per user with the local study progress. */
@Entity(tableName = "t_logic_course_album")
public class CourseAlbumDbEntity implements Serializable {
    /**
     * 0 means not stored yet. CourseDao_Impl's insert turns 0 into NULL, so SQLite assigns the id,
     * and the update uses this value to find the row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    @NonNull
    @ColumnInfo(name = "ca_id")
    private String caId = "";
    /**
     * Boxed types let these columns hold NULL. readAlbum maps NULL to null instead of 0.
     */
    @ColumnInfo(name = "ca_no")
    private Integer caNo;
    @ColumnInfo(name = "ca_name")
    private String caName;
    @ColumnInfo(name = "ca_school_year_id")
    private String caSchoolYearId;
    @ColumnInfo(name = "ca_application_id")
    private String caApplicationId;
    @ColumnInfo(name = "ca_total_number")
    private Integer caTotalNumber;
    @ColumnInfo(name = "ca_total_duration")
    private Integer caTotalDuration;
    @ColumnInfo(name = "ca_cover_image_url")
    private String caCoverImageUrl;
    @ColumnInfo(name = "ca_create_time")
    private Long caCreateTime;
    @ColumnInfo(name = "ca_update_time")
    private Long caUpdateTime;
    @ColumnInfo(name = "ca_is_deleted")
    private Integer caIsDeleted;
    /**
     * Rows with a NULL or empty user_id are the ones queryAlbumListNoUser returns; rows with a
     * user are found by the other queries.
     */
    @ColumnInfo(name = "user_id")
    private String userId;
    @ColumnInfo(name = "user_album_validity_time")
    private Long userAlbumValidityTime;
    @ColumnInfo(name = "user_album_update_time")
    private Long userAlbumUpdateTime;
    /** Courses played to the end; kept locally only. */
    @ColumnInfo(name = "study_process")
    private Integer studyProcess;
    /** Whether the user bought the album (server only, not stored). */
    @Ignore
    private boolean isBuy;

    public int getId() { return id; }
    public void setId(int v) { id = v; }
    @NonNull
    public String getCaId() { return caId; }
    public void setCaId(@NonNull String v) { caId = v; }
    public Integer getCaNo() { return caNo; }
    public void setCaNo(Integer v) { caNo = v; }
    public String getCaName() { return caName; }
    public void setCaName(String v) { caName = v; }
    public String getCaSchoolYearId() { return caSchoolYearId; }
    public void setCaSchoolYearId(String v) { caSchoolYearId = v; }
    public String getCaApplicationId() { return caApplicationId; }
    public void setCaApplicationId(String v) { caApplicationId = v; }
    public Integer getCaTotalNumber() { return caTotalNumber; }
    public void setCaTotalNumber(Integer v) { caTotalNumber = v; }
    public Integer getCaTotalDuration() { return caTotalDuration; }
    public void setCaTotalDuration(Integer v) { caTotalDuration = v; }
    public String getCaCoverImageUrl() { return caCoverImageUrl; }
    public void setCaCoverImageUrl(String v) { caCoverImageUrl = v; }
    public Long getCaCreateTime() { return caCreateTime; }
    public void setCaCreateTime(Long v) { caCreateTime = v; }
    public Long getCaUpdateTime() { return caUpdateTime; }
    public void setCaUpdateTime(Long v) { caUpdateTime = v; }
    public Integer getCaIsDeleted() { return caIsDeleted; }
    public void setCaIsDeleted(Integer v) { caIsDeleted = v; }
    public String getUserId() { return userId; }
    public void setUserId(String v) { userId = v; }
    public Long getUserAlbumValidityTime() { return userAlbumValidityTime; }
    public void setUserAlbumValidityTime(Long v) { userAlbumValidityTime = v; }
    public Long getUserAlbumUpdateTime() { return userAlbumUpdateTime; }
    public void setUserAlbumUpdateTime(Long v) { userAlbumUpdateTime = v; }
    public Integer getStudyProcess() { return studyProcess; }
    public void setStudyProcess(Integer v) { studyProcess = v; }
    public boolean isBuy() { return isBuy; }
    public void setBuy(boolean v) { isBuy = v; }
}
