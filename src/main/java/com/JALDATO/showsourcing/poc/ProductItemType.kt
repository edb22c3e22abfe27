/*
 * Reports a null content type for every item index.
 */
package com.JALDATO.showsourcing.poc

internal class ProductItemType(
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
