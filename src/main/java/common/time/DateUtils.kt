/*
 * Formats epoch seconds as a calendar date string.
 */
package common.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each call builds its own SimpleDateFormat, so calls share no state; Locale.CHINA only sets the
 * formatting locale. Example: 86_400 becomes 86_400_000 ms, which is 1970-01-02 in UTC.
 */
object DateUtils {
    /** The day of [seconds] since the epoch as "yyyy-MM-dd", in the device's time zone. */
    @JvmStatic
    fun formatDate(seconds: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(seconds * 1000))
}
