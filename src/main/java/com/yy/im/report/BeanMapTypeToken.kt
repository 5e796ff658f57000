package com.yy.im.report

import com.google.gson.reflect.TypeToken
import com.yy.im.report.session.SessionReportBean

/**
 * This captures the full generic type so Gson can read the Map with SessionReportBean values,
 * since erasure would lose those types.
 */
class BeanMapTypeToken : TypeToken<Map<String, SessionReportBean>>()
