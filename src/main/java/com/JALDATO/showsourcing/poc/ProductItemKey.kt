/*
 * Adapts a key function over an index and its item into a lookup by index alone, for use as
 * lazy-list item keys.
 */
package com.JALDATO.showsourcing.poc

internal class ProductItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
