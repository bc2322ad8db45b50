/*
 * Converts dp values to whole pixels.
 */
package common.util.display

import android.content.Context
import android.content.res.Resources

object DpFloatUtils {
    /** [dp] in whole pixels, rounded; without a context the system density is used. */
    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        // Adding 0.5 before truncating rounds the value: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px. Negative results truncate toward zero instead.
        return (dp * density + 0.5f).toInt()
    }
}
