// Stand-in for kotlinx.android.synthetic.main.activity_main (Kotlin Android Extensions): the views of activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.study.privatestudy.R

/**
 * Each read calls findViewById anew; Kotlin Android Extensions caches the views.
 */
val Activity.home_vp: ViewPager get() = findViewById(R.id.home_vp)
val Activity.bottomView: BottomNavigationView get() = findViewById(R.id.bottomView)
val Activity.img_getvip: ImageView get() = findViewById(R.id.img_getvip)
