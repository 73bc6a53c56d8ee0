/*
 * Maps an index to the key produced for the item there.
 */
package com.welribex.app.ui.screens

class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(it: Int): Any = key(items[it])
}
