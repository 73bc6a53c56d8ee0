package com.welribex.app.ui.screens

/**
 * Returns null for any item, so no item gets its own content type.
 */
object ItemsDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
