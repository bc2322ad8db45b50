/*
 * Holds the three views of one album list item, found once by id in bind, and the album the item
 * shows. setItem only stores the album, and albumName changes only when executePendingBindings
 * runs, so callers call it after setItem.
 */
package com.study.privatestudy.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.study.privatestudy.R;
import com.study.privatestudy.db.entity.CourseAlbumDbEntity;

/** Binding of item_have_album: its views and the bound item. */
public class ItemHaveAlbumBinding extends ViewDataBinding {
    public final View itemLayout;
    public final ImageView image;
    public final TextView albumName;
    private CourseAlbumDbEntity item;

    /**
     * Each findViewById returns null if the inflated layout has no view with that id.
     */
    private ItemHaveAlbumBinding(View root) {
        super(root);
        itemLayout = root.findViewById(R.id.item_layout);
        image = root.findViewById(R.id.image);
        albumName = root.findViewById(R.id.album_name);
    }

    public static ItemHaveAlbumBinding bind(View root) {
        return new ItemHaveAlbumBinding(root);
    }

    public CourseAlbumDbEntity getItem() {
        return item;
    }

    public void setItem(CourseAlbumDbEntity item) {
        this.item = item;
    }

    @Override
    public void executePendingBindings() {
        // A null item clears the name text rather than leaving the previous album's name.
        albumName.setText(item == null ? null : item.getCaName());
    }
}
