package com.JALDATO.showsourcing.poc

import com.JALDATO.showsourcing.R
import java.io.IOException

/** Translates raw network throwables into a friendly message. Walks the cause chain to catch a
 *  wrapped host-resolution failure even when the top-level message is generic. */
fun Throwable.friendly(): String {
    // Starts at this throwable; any() stops at the first match or the first null cause.
    val chain = generateSequence(this) { it.cause }
    val unreachable = chain.any {
        it is IOException ||
            it.javaClass.simpleName.contains("HttpRequest") ||
            it.message?.contains("Unable to resolve host") == true
    }
    // A throwable with a null message falls back to the generic text.
    return if (unreachable) tr(R.string.error_no_signal) else (message ?: tr(R.string.error_generic))
}
