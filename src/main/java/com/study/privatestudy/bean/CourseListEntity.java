/*
 * Both levels start as non-null objects, so AlbumCache.courseListEntity.getDataList().getData()
 * can be read before any load. An explicit null in the json still replaces them.
 */
package com.study.privatestudy.bean;

import java.util.ArrayList;
import java.util.List;

/** Answer holding an album's courses under dataList.data; empty until one is loaded. */
public class CourseListEntity {
    private DataListBean dataList = new DataListBean();

    public DataListBean getDataList() { return dataList; }
    public void setDataList(DataListBean v) { dataList = v; }

    public static class DataListBean {
        private List<CourseDo> data = new ArrayList<>();

        public List<CourseDo> getData() { return data; }
        public void setData(List<CourseDo> v) { data = v; }
    }
}
