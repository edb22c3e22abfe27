package com.JALDATO.showsourcing.poc

import android.content.Context
import com.JALDATO.showsourcing.R
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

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

@JvmName("friendlyOf")
fun friendly(t: Throwable): String = t.friendly()

/**
 * Simple offline write-behind queue. New products are written into an
 * outbox directory under the app's private files dir (photos stored as
 * sibling files rather than inside the JSON). The queue flushes in order.
 *
 * A snapshot of the backend state can also be persisted to disk and read
 * back for the signed-in user, so lists can render while offline.
 */
object Offline {
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Serialises flush calls so two concurrent flushes cannot send the same entry twice.
     */
    private val lock = Mutex()
    private lateinit var dir: File

    // Bumped whenever the outbox changes.
    private val _changes = MutableStateFlow(0)
    val changes: StateFlow<Int> = _changes

    /**
     * Must run before any other member is used; until then the lateinit dir throws on access.
     */
    fun init(context: Context) {
        dir = File(context.filesDir, "offline").apply { mkdirs() }
        File(dir, "outbox").mkdirs()
    }

    // ---- Snapshot of backend state for offline startup ----

    /** Full backend view persisted to disk so the lists aren't empty when
     *  starting offline. */
    @Serializable
    data class Snapshot(
        val userId: String,
        val products: List<ProductRow>,
        val vendors: List<VendorRow>,
        val team: TeamBundle? = null,
    )

    fun save(s: Snapshot) {
        runCatching {
            // Write failures are ignored, so the previous snapshot file, if any, is left in place.
            File(dir, "snapshot.json").writeText(json.encodeToString(Snapshot.serializer(), s))
        }
    }

    /** Only returns the snapshot if it belongs to the currently signed-in
     *  user, so one user's cached data is never shown to another. */
    fun load(): Snapshot? =
        runCatching {
            // A missing or corrupt file yields null instead of an exception.
            json.decodeFromString(
                Snapshot.serializer(),
                File(dir, "snapshot.json").readText(),
            )
        }.getOrNull()?.takeIf { it.userId == Backend.userId }

    // ---- Outbox of local writes ----

    @Serializable
    data class Pending(
        val id: String,                  // product id
        val userId: String,
        val queuedAt: String,            // ISO instant; used for ordering
        val draft: Backend.Draft,        // photos stripped; stored as sibling files
        val photoCount: Int,
        // Photos live in sibling files as `${id}_${n}.jpg`, card photos as
        // `${id}_card_${n}.jpg`; the counts let the flusher re-read them.
        // Defaults to 0 when missing from the stored JSON.
        val cardCount: Int = 0,
    ) {
        /**
         * photoPaths point at outbox files, which exist only until the entry is flushed.
         */
        fun row(): ProductRow = ProductRow(
            id = id,
            vendor = draft.vendor?.name ?: draft.vendorName.trim(),
            vendorId = draft.vendor?.id,
            fob = draft.fob,
            currency = draft.currency,
            category = draft.category?.takeIf { it.isNotBlank() },
            status = draft.status?.takeIf { it.isNotBlank() },
            photos = (0 until photoCount).map { photoFile(id, it).path },
            createdAt = queuedAt,
            packagePrice = draft.packagePrice,
            containerQty = draft.containerQty,
            moq = draft.moq,
            tags = draft.tags,
            coo = draft.coo,
            venue = draft.venue?.takeIf { it.isNotBlank() },
            specs = draft.notes?.takeIf { it.isNotBlank() },
            priceTerm = draft.priceTerm,
            tariff = draft.tariff,
            // Blank custom values are dropped.
            customFields = draft.customFields.filterValues { it.isNotBlank() },
        )
    }

    private fun outbox(): File = File(dir, "outbox")
    private fun photoFile(id: String, n: Int): File = File(outbox(), "${id}_$n.jpg")
    // Card photos use a parallel filename namespace so they don't collide with
    // the catalog `photoFile` index when both kinds are queued for the same
    // product. Drained back into draft.cardPhotos by the flush loop.
    private fun cardFile(id: String, n: Int): File = File(outbox(), "${id}_card_$n.jpg")

    fun add(id: String, draft: Backend.Draft) {
        // Fails before anything is written, so no orphan photo files are left behind.
        val userId = Backend.userId ?: error(tr(R.string.error_not_signed_in))
        // Write photos to disk; strip them from the draft so the outbox JSON
        // stays small. Flush time re-reads the bytes.
        draft.photos.forEachIndexed { i, bytes ->
            photoFile(id, i).writeBytes(bytes)
        }
        // Same for card photos, indexed via cardFile() so flush can map
        // file → index back to draft.cardPhotos.
        draft.cardPhotos.forEachIndexed { i, bytes ->
            cardFile(id, i).writeBytes(bytes)
        }
        val pending = Pending(
            id = id,
            userId = userId,
            queuedAt = java.time.Instant.now().toString(),
            draft = draft.copy(photos = emptyList(), cardPhotos = emptyList()),
            photoCount = draft.photos.size,
            cardCount = draft.cardPhotos.size,
        )
        // The JSON is written after the photo files, so any entry that pending() can see already
        // has its photos on disk.
        File(outbox(), "$id.json").writeText(
            json.encodeToString(Pending.serializer(), pending)
        )
        // Observers of changes re-read the outbox whenever this counter moves.
        _changes.value = _changes.value + 1
    }

    fun pending(): List<Pending> =
        (outbox().listFiles { f -> f.extension == "json" }.orEmpty())
            .mapNotNull { file ->
                runCatching {
                    // Unreadable or undecodable entries are skipped here and remain on disk.
                    json.decodeFromString(Pending.serializer(), file.readText())
                }.getOrNull()
            }
            .filter { it.userId == Backend.userId }
            .sortedBy { it.queuedAt }

    /** The flush loop. Sends queued products in order and returns the number
     *  of items still left in the outbox. */
    suspend fun flush(): Int = lock.withLock {
        // Only the signed-in user's entries are sent, oldest queuedAt first.
        for (p in pending()) {
            val photos = (0 until p.photoCount).map { photoFile(p.id, it).readBytes() }
            // Re-read card photos from their sidecar files.
            val cards = (0 until p.cardCount).map { cardFile(p.id, it).readBytes() }
            val draft = p.draft.copy(photos = photos, cardPhotos = cards)
            // Reusing the queued id on every retry lets a second attempt for an already-created
            // product be recognised as a duplicate key rather than creating a copy.
            runCatching { Backend.createProduct(draft, existingId = p.id) }
                .onSuccess {
                    // Clean up the outbox entry + its on-disk files.
                    File(outbox(), "${p.id}.json").delete()
                    // Deletion uses the stored counts, so it removes exactly the files that add
                    // wrote.
                    for (i in 0 until p.photoCount) photoFile(p.id, i).delete()
                    for (i in 0 until p.cardCount) cardFile(p.id, i).delete()
                    _changes.value = _changes.value + 1
                }
                .onFailure { err ->
                    // Stop at first failure so ordering is preserved. This
                    // leaves the item in the outbox for the next attempt.
                    if (err.message?.contains("duplicate key") != true) {
                        // This return leaves flush itself, not only the lambda, because
                        // runCatching, onFailure and withLock are inline; the failed entry and all
                        // later ones stay queued.
                        return pending().size
                    }
                    // Duplicate key = it already synced.
                    File(outbox(), "${p.id}.json").delete()
                    for (i in 0 until p.photoCount) photoFile(p.id, i).delete()
                    for (i in 0 until p.cardCount) cardFile(p.id, i).delete()
                    _changes.value = _changes.value + 1
                }
        }
        // Counts only entries visible to the current user.
        pending().size
    }
}
