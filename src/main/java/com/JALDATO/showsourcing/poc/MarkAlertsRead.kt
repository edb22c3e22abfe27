package com.JALDATO.showsourcing.poc

// A failed update is ignored; onChanged runs either way.
internal suspend fun markAlertsRead(onChanged: () -> Unit, unread: List<Alert>) {
    // All unread alert ids go in a single markRead call.
    runCatching { TeamData.markRead(unread.map { it.id }) }
    onChanged()
}
