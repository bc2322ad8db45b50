/*
 * Wrapper whose data holds one course; data is null when the answer carries none.
 */
package com.study.privatestudy.bean;

/** Answer holding one course (the daily free course). */
public class CourseEntity {
    private CourseDo data;

    public CourseDo getData() { return data; }
    public void setData(CourseDo v) { data = v; }
}
