package com.JALDATO.showsourcing.poc

/**
 * Default per-item mapping for the grid: every item maps to null.
 */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Nothing? has null as its only value, so every call returns null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
