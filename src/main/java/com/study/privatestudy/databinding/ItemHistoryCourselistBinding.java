/*
 * Holds the five views of one study-history row, found once by id in bind, and the course shown in
 * it. setCourseDo only stores the course; the two texts change when executePendingBindings runs,
 * so it is called after setCourseDo. The image and the record button are only looked up here, and
 * no step in this class writes to them.
 */
package com.study.privatestudy.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.study.privatestudy.R;
import com.study.privatestudy.bean.CourseDo;

/** Binding of item_history_courselist: its views and the bound courseDo. */
public class ItemHistoryCourselistBinding extends ViewDataBinding {
    public final View xLinearlayout;
    public final ImageView courseItemImageAnim;
    public final TextView courseName;
    public final TextView albumTitle;
    public final TextView studyRecordBtn;
    private CourseDo courseDo;

    private ItemHistoryCourselistBinding(View root) {
        super(root);
        xLinearlayout = root.findViewById(R.id.x_linearlayout);
        courseItemImageAnim = root.findViewById(R.id.course_item_image_anim);
        courseName = root.findViewById(R.id.course_name);
        albumTitle = root.findViewById(R.id.album_title);
        studyRecordBtn = root.findViewById(R.id.study_record_btn);
    }

    public static ItemHistoryCourselistBinding bind(View root) {
        return new ItemHistoryCourselistBinding(root);
    }

    public CourseDo getCourseDo() {
        return courseDo;
    }

    public void setCourseDo(CourseDo courseDo) {
        this.courseDo = courseDo;
    }

    @Override
    public void executePendingBindings() {
        // With a null courseDo both texts are cleared, so a reused row keeps no text from its last
        // course.
        courseName.setText(courseDo == null ? null : courseDo.getCourseName());
        albumTitle.setText(courseDo == null ? null : courseDo.getCourseCourseAlbumName());
    }
}
