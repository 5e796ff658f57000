package com.yy.appbase.abtest

import com.yy.base.utils.SettingFlags

/**
 * The startup A/B test: the user is in its test group when the server's config put them in group B
 * (kept under "ab_" + its key, as NewABDefine reads the others).
 */
object StartABTestUtil {
    /**
     * Only "B", in any case, counts. No stored value, or any other value, means the user is not in
     * the test.
     */
    fun isStartTest(): Boolean = "B".equals(SettingFlags.getStringValue("ab_start_test", "A"), ignoreCase = true)
}
