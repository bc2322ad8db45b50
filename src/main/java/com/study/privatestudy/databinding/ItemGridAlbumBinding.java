/*
 * Binding for an album grid cell. bind looks up four views once, setAlbum only stores the album,
 * and executePendingBindings writes the name and progress text. It has to run after setAlbum for
 * the cell to change.
 */
package com.study.privatestudy.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.study.privatestudy.R;
import com.study.privatestudy.db.entity.CourseAlbumDbEntity;

/** Binding of item_grid_album: its views and the bound album. */
public class ItemGridAlbumBinding extends ViewDataBinding {
    public final View itemLayout;
    public final ImageView albumImage;
    public final TextView albumName;
    public final TextView studyProcess;
    private CourseAlbumDbEntity album;

    private ItemGridAlbumBinding(View root) {
        super(root);
        // findViewById returns null for an id the layout lacks, so these final fields can be null.
        itemLayout = root.findViewById(R.id.item_layout);
        albumImage = root.findViewById(R.id.album_image);
        albumName = root.findViewById(R.id.album_name);
        studyProcess = root.findViewById(R.id.study_process);
    }

    public static ItemGridAlbumBinding bind(View root) {
        return new ItemGridAlbumBinding(root);
    }

    public CourseAlbumDbEntity getAlbum() {
        return album;
    }

    public void setAlbum(CourseAlbumDbEntity album) {
        this.album = album;
    }

    @Override
    public void executePendingBindings() {
        albumName.setText(album == null ? null : album.getCaName());
        // With progress 3 and total 12 this shows "已学 3/12". Null progress shows "已学 0/12". A null
        // total is concatenated as "null", and a null album clears both texts.
        studyProcess.setText(album == null ? null : "已学 " + (album.getStudyProcess() == null ? 0 : album.getStudyProcess()) + "/" + album.getCaTotalNumber());
    }
}
