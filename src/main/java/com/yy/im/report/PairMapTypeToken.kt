/*
 * Gives Gson the full generic map type for reading and writing pair files.
 */
package com.yy.im.report

import com.google.gson.reflect.TypeToken

class PairMapTypeToken : TypeToken<Map<String, Pair<Int, String>>>()
