/*
 * Orders strings by integer value, so "9" sorts before "10"; null throws.
 */
package com.welribex.app.ui.screens

internal object NumericStringOrder : (String?, String?) -> Int {
    override fun invoke(a: String?, b: String?): Int = a!!.toInt().compareTo(b!!.toInt())
}
