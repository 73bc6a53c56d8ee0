/*
 * Comparator ordering strings by integer value; null or non-numeric input throws.
 */
package com.welribex.app.ui.screens

class SortByNumericValue : Comparator<String?> {
    override fun compare(a: String?, b: String?): Int = compareValues(a!!.toInt(), b!!.toInt())
}
