package com.JALDATO.showsourcing.poc

/**
 * Turns an item content type function into the grid's
 * (index) -> contentType lambda.
 */
class ItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * A null content type is allowed; this maps position to item first.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
