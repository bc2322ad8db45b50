/*
 * Captures the generic type ArrayList<CourseDo> so Gson can decode stored course lists.
 */
package com.study.privatestudy.account

import com.google.gson.reflect.TypeToken
import com.study.privatestudy.bean.CourseDo

internal class CourseListTypeToken : TypeToken<ArrayList<CourseDo>>() {
}
