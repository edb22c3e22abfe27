package com.JALDATO.showsourcing.poc

import kotlinx.serialization.Serializable

/**
 * Every field type, including TeamStatus, CustomField, Defaults and Alert, must itself be
 * serializable for this class to compile.
 */
@Serializable
data class TeamBundle(
    val statuses: List<TeamStatus>,
    val fields: List<CustomField>,
    val venues: List<String>,
    val defaults: Defaults,
    val alerts: List<Alert>,
) {
    /**
     * The parts load one after another in argument order, so a slow part delays the ones after it.
     */
    companion object {
        // Loads each part separately. A part that fails falls back to an
        // empty list or default values.
        suspend fun load(): TeamBundle = TeamBundle(
            statuses = runCatching { TeamData.statuses() }.getOrElse { emptyList() },
            fields = runCatching { TeamData.customFields() }.getOrElse { emptyList() },
            venues = runCatching { TeamData.venues() }.getOrElse { emptyList() },
            defaults = runCatching { TeamData.defaults() }.getOrElse { Defaults() },
            alerts = runCatching { TeamData.alerts() }.getOrElse { emptyList() },
        )
    }
}
