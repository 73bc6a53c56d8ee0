package com.welribex.app.ui.screens

class ItemKeyLambda(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * Maps a list position to that item's key; index must lie within items.
     */
    override fun invoke(it: Int): Any = key(items[it])
}
