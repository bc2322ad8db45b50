/*
 * Mutable bean for one course. Gson fills it from server json, and the same type holds the study
 * history entries in AlbumCache.courseList.
 */
package com.study.privatestudy.bean;

/** One course (video) of an album, as the server sends it and as the study history stores it. */
public class CourseDo {
    private String courseId;
    private String courseName;
    /**
     * Boxed, so a course without a number stays null rather than 0. Unboxing it without a check
     * throws.
     */
    private Integer courseNo;
    private String courseVideoUrl;
    private String originCourseVideoUrl;
    private String courseCoverImageUrl;
    /**
     * Boxed like courseNo, so an absent duration is null. Gson binds it by this exact field name.
     */
    private Integer courseDuratio;
    private String courseCourseAlbumId;
    private String courseCourseAlbumName;
    /** A free (preview) course. */
    private boolean free;

    public String getCourseId() { return courseId; }
    public void setCourseId(String v) { courseId = v; }
    public String getCourseName() { return courseName; }
    public void setCourseName(String v) { courseName = v; }
    public Integer getCourseNo() { return courseNo; }
    public void setCourseNo(Integer v) { courseNo = v; }
    public String getCourseVideoUrl() { return courseVideoUrl; }
    public void setCourseVideoUrl(String v) { courseVideoUrl = v; }
    public String getOriginCourseVideoUrl() { return originCourseVideoUrl; }
    public void setOriginCourseVideoUrl(String v) { originCourseVideoUrl = v; }
    public String getCourseCoverImageUrl() { return courseCoverImageUrl; }
    public void setCourseCoverImageUrl(String v) { courseCoverImageUrl = v; }
    public Integer getCourseDuratio() { return courseDuratio; }
    public void setCourseDuratio(Integer v) { courseDuratio = v; }
    public String getCourseCourseAlbumId() { return courseCourseAlbumId; }
    public void setCourseCourseAlbumId(String v) { courseCourseAlbumId = v; }
    public String getCourseCourseAlbumName() { return courseCourseAlbumName; }
    public void setCourseCourseAlbumName(String v) { courseCourseAlbumName = v; }
    /**
     * Primitive, so false whenever the json leaves out free.
     */
    public boolean isFree() { return free; }
    public void setFree(boolean v) { free = v; }
}
