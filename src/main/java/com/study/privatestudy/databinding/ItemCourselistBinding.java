/*
 * Binding for a course row. bind looks up four views once, setCourse only stores the course, and
 * executePendingBindings pushes it to the views. executePendingBindings has to run after
 * setCourse, or the row keeps the previous name.
 */
package com.study.privatestudy.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.study.privatestudy.R;
import com.study.privatestudy.bean.CourseDo;

/** Binding of item_courselist: its views and the bound course. */
public class ItemCourselistBinding extends ViewDataBinding {
    public final View itemLayout;
    public final ImageView coverImage;
    public final TextView courseName;
    public final TextView freeTxt;
    private CourseDo course;

    private ItemCourselistBinding(View root) {
        super(root);
        // findViewById returns null for an id the layout lacks, so these final fields can be null.
        itemLayout = root.findViewById(R.id.item_layout);
        coverImage = root.findViewById(R.id.cover_image);
        courseName = root.findViewById(R.id.course_name);
        freeTxt = root.findViewById(R.id.free_txt);
    }

    public static ItemCourselistBinding bind(View root) {
        return new ItemCourselistBinding(root);
    }

    public CourseDo getCourse() {
        return course;
    }

    public void setCourse(CourseDo course) {
        this.course = course;
    }

    @Override
    public void executePendingBindings() {
        // Only the name is bound here; the cover image and free label are left to the caller. A
        // null course clears the text.
        courseName.setText(course == null ? null : course.getCourseName());
    }
}
