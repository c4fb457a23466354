/*
 * Answers a peer's pull and takes in the chunks it pushes. handlePull streams chunks from a
 * pending receive when one is open and routed through the relay, waiting for each chunk to arrive.
 * Otherwise it reads them from the local file. In both paths each requested range is clamped to
 * the chunk count, every chunk is sent with sendChunk, and message 13 ends the stream. A failure
 * sends message 14 with a reason and stops. onChunk and the relay path share the TransferManager's
 * pendingReceives and relay.routes, and the Stream found there is cached in result after the first
 * chunk.
 */
package unnamed

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Serves a data link the peer dialed for one file (PeerMessageHandler.receiveFileStream): a pull
 * is answered from the file while it is still arriving here for relaying, else from the stored
 * file, and chunks the peer pushes go into the pending receive. The caller fills in the fields:
 * result (an Array<Stream?> of one, which gets that receive), files (the TransferManager), sha
 * (the file's hash) and delegated (a BooleanArray of one, set when the link was a pull).
 */
class RelayPullHandler : TransferCallback {
    /**
     * All four fields are untyped and cast on each callback, so a wrong type fails there with
     * ClassCastException.
     */
    @JvmField
    var sha: Any? = null

    @JvmField
    var delegated: Any? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var files: Any? = null

    // Bare instance; the caller fills in the fields.
    constructor(kind: Int)

    /**
     * delegated[0] is set before any check, so even a pull that fails marks the link as a pull.
     */
    override fun handlePull(ctx: LinkSocket, json: JSONObject) {
        val flags = delegated as BooleanArray
        flags[0] = true
        val fileManager = files as TransferManager
        val sha256 = sha as String?

        val transfer = fileManager.pendingReceives.get(sha256) as Stream?
        if (transfer != null && !transfer.isClosed() &&
            (fileManager.relay.routes as ConcurrentHashMap<Any?, Any?>).containsKey(sha256)
        ) {
            // The stream's chunk count bounds requests even while chunks are still missing.
            val sharedChunkCount = transfer.chunkCount
            val chunkBuf = ByteArray(Stream.CHUNK)

            val relayRanges = mutableListOf<IntArray>()
            val arr = json.optJSONArray("ranges")
            if (arr == null) {
                // No ranges: send every chunk.
                relayRanges.add(intArrayOf(0, sharedChunkCount))
            } else {
                // Entries that are not two-element arrays are skipped. For example, [-3, 10] with
                // 4 chunks becomes [0, 4], and an end at or below its start sends nothing. An
                // empty array sends no chunks but still ends with 13.
                for (ri in 0 until arr.length()) {
                    val ra = arr.optJSONArray(ri)
                    if (ra == null || ra.length() != 2) continue
                    relayRanges.add(
                        intArrayOf(
                            maxOf(0, ra.optInt(0)),
                            minOf(
                                sharedChunkCount,
                                ra.optInt(1)
                            )
                        )
                    )
                }
            }

            var chunksSent = 0
            for (rr in relayRanges) {
                for (i in rr[0] until rr[1]) {
                    // Wait up to 60 s for the chunk to arrive, polling every 500 ms.
                    val deadline = System.nanoTime() + 60_000_000_000L
                    var timedOut = true
                    // Holding the monitor is needed for wait. Each wait lasts at most 500 ms, so
                    // the chunk and closed state are checked again even without a notify. A closed
                    // stream stops the wait with timedOut false.
                    val ready = synchronized(transfer) {
                        while (true) {
                            if (!transfer.hasChunk(i) && !transfer.isClosed()) {
                                val left = (deadline - System.nanoTime()) / 1_000_000L
                                if (left > 0L) {
                                    (transfer as java.lang.Object).wait(minOf(left, 500L))
                                    continue
                                }
                            } else {
                                timedOut = false
                            }
                            break
                        }
                        transfer.hasChunk(i)
                    }
                    // Chunks already sent stay sent, and the remaining ranges are dropped.
                    if (timedOut) {
                        Log2.log(
                            "W",
                            "relay pull: timed out waiting for chunk $i of ${
                                Format.truncate(
                                    12,
                                    0,
                                    sha256
                                )
                            }",
                            null
                        )
                        ctx.send(
                            14,
                            JSONObject()
                                .put("sha256", sha256)
                                .put("reason", "relay timeout"))
                        return
                    }
                    // Reached when the stream closed before chunk i arrived.
                    if (!ready) {
                        ctx.send(
                            14,
                            JSONObject()
                                .put("sha256", sha256)
                                .put("reason", "chunk not available")
                        )
                        return
                    }
                    val read = try {
                        transfer.readChunk(i, chunkBuf)
                    } catch (e: IOException) {
                        Log2.log(
                            "W",
                            "relay pull: cannot read chunk $i of ${
                                Format.truncate(
                                    12,
                                    0,
                                    sha256
                                )
                            }: ${e.message}",
                            null
                        )
                        ctx.send(
                            14,
                            JSONObject()
                                .put("sha256", sha256)
                                .put("reason", "relay source gone")
                        )
                        return
                    }
                    // Only the first read bytes of the shared buffer are valid.
                    ctx.sendChunk(i, chunkBuf, read)
                    chunksSent++
                }
            }
            ctx.send(
                13,
                JSONObject().put("sha256", sha256)
            )
            Log2.log(
                "I",
                "relay: streamed $chunksSent chunks of ${
                    Format.truncate(
                        12,
                        0,
                        sha256
                    )
                } to ${ctx.name}",
                null
            )
            return
        }

        // Reached when there is no pending receive, or it is closed, or the relay has no route for
        // this hash.
        val file = fileManager.findLocalFile(sha256)
        if (file == null) {
            Log2.log("W", "pull: " + Format.truncate(12, 0, sha256) + " not available any more", null)
            ctx.send(
                14,
                JSONObject()
                    .put("sha256", sha256)
                    .put("reason", "not available any more")
            )
            return
        }

        val readBuf = ByteArray(Stream.CHUNK)
        // The reader is closed when the block ends. An exception from readChunk here is not
        // caught, so it leaves handlePull with no message 14.
        ChunkedUriReader(
            fileManager.service,
            file
        ).use { stream ->
            val selectedRanges = json.optJSONArray("ranges")
            // This is ceil(size / CHUNK) with a floor of 1. For example, a size of 2.5 CHUNKs
            // gives 3, and an empty file still gives chunk 0.
            val totalChunks = maxOf(1L, (file.size + Stream.CHUNK - 1) / Stream.CHUNK).toInt()
            val ranges = mutableListOf<IntArray>()
            if (selectedRanges == null) {
                ranges.add(intArrayOf(0, totalChunks))
            } else {
                for (ri in 0 until selectedRanges.length()) {
                    val ra = selectedRanges.optJSONArray(ri)
                    if (ra == null || ra.length() != 2) continue
                    ranges.add(intArrayOf(maxOf(0, ra.optInt(0)), minOf(totalChunks, ra.optInt(1))))
                }
            }
            for (ri in ranges) {
                for (i in ri[0] until ri[1]) {
                    val read = stream.readChunk(i, readBuf)
                    ctx.sendChunk(i, readBuf, read)
                }
            }
        }

        ctx.send(
            13, JSONObject().put("sha256", sha256)
        )
    }

    override fun onChunk(index: Int, data: ByteArray, length: Int) {
        val fileManager = files as TransferManager
        val sha256 = sha as String?
        @Suppress("UNCHECKED_CAST")
        val holder = result as Array<Stream?>
        // Later chunks reuse the Stream cached in holder[0] and skip the lookup.
        var transfer = holder[0]
        // First chunk only: look up the pending receive, throw IOException if there is none, and
        // count it once in linkedPeers.
        if (transfer == null) {
            transfer = fileManager.pendingReceives.get(sha256) as Stream?
            if (transfer == null) {
                throw IOException(
                    "no transfer in progress for " + (if (sha256 == null) "?" else Format.truncate(12, 0, sha256))
                )
            }
            holder[0] = transfer
            fileManager.linkedPeers.merge(sha256, 1, CountMerger(1.toByte()))
        }
        // Checked before the write, so the relay is attached only on the write into an empty
        // stream, and only if a route exists at that moment.
        val wasEmpty = transfer.isEmpty()
        transfer.writeChunk(index, data, length)
        if (wasEmpty) {
            if ((fileManager.relay.routes as ConcurrentHashMap<Any?, Any?>).containsKey(sha256)) {
                fileManager.relay.attach(sha256, transfer)
            }
        }
    }

    override fun onLinkReady(ctx: LinkSocket) {
        // Message 4 with an empty payload is sent as soon as the link is ready.
        ctx.send(4, ByteArray(0))
    }
}
