package com.welribex.app.ui.screens

class ItemContentTypeLambda(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Maps a list position to that item's content type; an index outside items throws.
     */
    override fun invoke(it: Int): Any? = contentType(items[it])
}
