/*
 * Content-type function that ignores its item and always returns null.
 */
package com.welribex.app.ui.screens

object ItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
