package com.JALDATO.showsourcing.poc

/**
 * Turns an item key function into the grid's (index) -> key lambda.
 */
class ItemKeyOf(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Looks up by position, so index must lie within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
