/*
 * Maps an index to the content type of the item there.
 */
package com.welribex.app.ui.screens

class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
