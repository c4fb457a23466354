package unnamed

import android.graphics.Typeface
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The four untyped fields hold different things depending on the role the instance plays:
 * animation specs and vectors, file-manager transfer state, or text selection state. Each method
 * casts them to the type it expects, so an instance built for one role throws ClassCastException
 * if used for another.
 */
class RelayPullHandler : VectorSpec, SelectionListener, TransferCallback {
    @JvmField
    var tertiary: Any? = null

    @JvmField
    var quaternary: Any? = null

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    constructor() {
        val callback = Callback(26.toByte())
        callback.target = this
        tertiary = callback
    }

    constructor(specs: SpecProvider) {
        primary = specs
    }

    constructor(spec: FloatSpec) : this(FixedSpecProvider(14.toByte()).also { it.spec = spec })

    constructor(typeface: Typeface, metadataList: MetadataList) {
        quaternary = typeface
        primary = metadataList
        tertiary = EmojiNode(1024)
        // Length of the metadata vector in the flatbuffer table.
        val listField = metadataList.fieldOffset(6)
        val listLength: Int
        if (listField != 0) {
            val vectorOffset = listField + metadataList.bufferPosition
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(vectorOffset) + vectorOffset
            listLength = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            listLength = 0
        }
        // Two chars per entry because Character.toChars writes a surrogate pair for a code point
        // above U+FFFF. Entry i starts at index i*2.
        secondary = CharArray(listLength * 2)
        val countField = metadataList.fieldOffset(6)
        val count: Int
        if (countField != 0) {
            val vectorOffset = countField + metadataList.bufferPosition
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(vectorOffset) + vectorOffset
            count = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val metadata = EmojiMetadata()
            metadata.glyphState = 0
            metadata.repo = this
            metadata.index = index
            val item = metadata.item()
            val idField = item.fieldOffset(4)
            // An entry without an id field writes U+0000 into its slot.
            Character.toChars(
                if (idField != 0) (item.buffer as ByteBuffer).getInt(idField + item.bufferPosition) else 0,
                secondary as CharArray,
                index * 2
            )
            val lengthItem = metadata.item()
            val lengthField = lengthItem.fieldOffset(16)
            val codepointsLength: Int
            if (lengthField != 0) {
                val vectorOffset = lengthField + lengthItem.bufferPosition
                val vectorStart = (lengthItem.buffer as ByteBuffer).getInt(vectorOffset) + vectorOffset
                codepointsLength = (lengthItem.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsLength = 0
            }
            // An empty codepoint list would give an end index of -1 in the put below, so loading
            // fails here with IllegalArgumentException instead.
            require(codepointsLength > 0) { "invalid metadata codepoint length" }
            val root = tertiary as EmojiNode
            val endItem = metadata.item()
            val endField = endItem.fieldOffset(16)
            val endLength: Int
            if (endField != 0) {
                val vectorOffset = endField + endItem.bufferPosition
                val vectorStart = (endItem.buffer as ByteBuffer).getInt(vectorOffset) + vectorOffset
                endLength = (endItem.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                endLength = 0
            }
            // Inserted over codepoint positions 0 to length-1 inclusive. For example, a
            // three-codepoint sequence spans 0..2.
            root.put(metadata, 0, endLength - 1)
        }
    }

    // Bare instance; the caller fills in the fields.
    constructor(kind: Int)

    override fun durationNanos(
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): Long {
        // The overall duration is the longest per-component duration. A zero-size vector gives 0.
        val size = initialValue.size()
        var duration = 0L
        for (i in 0 until size) {
            duration = maxOf(
                duration,
                (primary as SpecProvider).get(i)
                    .durationNanos(initialValue.get(i), targetValue.get(i), initialVelocity.get(i))
            )
        }
        return duration
    }

    suspend fun dispatchPostFling(consumed: Velocity2D, available: Velocity2D): Velocity2D {
        // The parent's post-fling wins. The node in secondary is used only when there is no
        // parent, and with neither the result is zero velocity.
        val parent = (primary as ScrollNode?)?.parentNode()
        var velocity = Velocity2D(0L)
        if (parent == null) {
            val fallback = secondary as ScrollNode?
            if (fallback != null) {
                velocity = fallback.onPostFling(consumed, available)
            }
        } else {
            val current = (primary as ScrollNode?)?.parentNode()
            if (current != null) {
                velocity = current.onPostFling(consumed, available)
            }
        }
        return velocity
    }

    override fun handlePull(ctx: LinkSocket, json: JSONObject) {
        val flags = quaternary as BooleanArray
        // Set before any early return, so the pull counts as handled even when it ends in an error
        // reply.
        flags[0] = true
        val fileManager = secondary as FileManager
        val sha256 = tertiary as String?

        val transfer = fileManager.pendingReceives.get(sha256) as Transfer?
        if (transfer != null && !transfer.isClosed() &&
            (fileManager.relay.entries as ConcurrentHashMap<Any?, Any?>).containsKey(sha256)
        ) {
            val sharedChunkCount = transfer.chunkCount
            // One 512 KiB buffer is reused for every chunk, so each chunk is sent before the next
            // read overwrites it.
            val chunkBuf = ByteArray(524288)

            val relayRanges = mutableListOf<IntArray>()
            val arr = json.optJSONArray("ranges")
            // A missing "ranges" array means every chunk.
            if (arr == null) {
                // No ranges: send every chunk.
                relayRanges.add(intArrayOf(0, sharedChunkCount))
            } else {
                for (ri in 0 until arr.length()) {
                    val ra = arr.optJSONArray(ri)
                    // Entries that are not two-element arrays are skipped. Ranges are half-open
                    // and clamped to [0, chunk count], so a range whose start is at or past its
                    // end sends nothing.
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

            var serveItCompleted = 0
            for (rr in relayRanges) {
                for (i in rr[0] until rr[1]) {
                    // Wait up to 60 s for the chunk to arrive, polling every 500 ms.
                    val deadline = System.nanoTime() + 60_000_000_000L
                    // timedOut stays true only if the deadline passes while the chunk is still
                    // missing and the transfer still open. A closed transfer without the chunk
                    // ends the wait with ready false instead.
                    var timedOut = true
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
                        // Read under the same lock as the wait, so the result matches the state
                        // that ended it.
                        transfer.hasChunk(i)
                    }
                    if (timedOut) {
                        Log.write(
                            "W",
                            "relay pull: timed out waiting for chunk $i of ${
                                Logger.shortHash(
                                    12,
                                    0,
                                    sha256
                                )
                            }",
                            null
                        )
                        // Every failure replies with 14 and a reason, then returns without 13.
                        // Chunks already sent are not followed by a completion message.
                        ctx.send(
                            14,
                            JSONObject()
                                .put("sha256", sha256)
                                .put("reason", "relay timeout"))
                        return
                    }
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
                        Log.write(
                            "W",
                            "relay pull: cannot read chunk $i of ${
                                Logger.shortHash(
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
                    ctx.sendChunk(i, chunkBuf, read)
                    serveItCompleted++
                }
            }
            // 13 is sent only after every requested chunk has been streamed.
            ctx.send(
                13,
                JSONObject().put("sha256", sha256)
            )
            Log.write(
                "I",
                "relay: streamed $serveItCompleted chunks of ${
                    Logger.shortHash(
                        12,
                        0,
                        sha256
                    )
                } to ${ctx.peerName}",
                null
            )
            return
        }

        // Reached only when no open, relay-registered transfer exists for the hash.
        val file = fileManager.findFile(sha256)
        if (file == null) {
            Log.write("W", "pull: " + Logger.shortHash(12, 0, sha256) + " not available any more", null)
            ctx.send(
                14,
                JSONObject()
                    .put("sha256", sha256)
                    .put("reason", "not available any more")
            )
            return
        }

        val readBuf = ByteArray(524288)
        ChunkReader(
            fileManager.service,
            file
        ).use { stream ->
            val selectedRanges = json.optJSONArray("ranges")
            // The chunk count is the size rounded up to 512 KiB units, with a minimum of 1 so an
            // empty file still yields chunk 0. For example, 1,048,577 bytes gives 3 chunks.
            val totalChunks = maxOf(1L, (file.size + 524287L) / 524288L).toInt()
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
                    val read = stream.read(i, readBuf)
                    ctx.sendChunk(i, readBuf, read)
                }
            }
        }

        // Sent only after `use` has closed the reader and every range was streamed.
        ctx.send(
            13, JSONObject().put("sha256", sha256)
        )
    }

    suspend fun dispatchPreFling(available: Velocity2D): Velocity2D {
        val parent = (primary as ScrollNode?)?.parentNode()
        return if (parent == null) {
            Velocity2D(0L)
        } else {
            parent.onPreFling(available)
        }
    }

    override fun onStateChanged(state: TextLayoutState) {
        // Only a one-line layout whose single range has length 1, with a collapsed selection, can
        // set an index. Anything else clears it to -1.
        if ((state.layout().info as LayoutInfo).lineCount == 1 &&
            Flags.length(state.layout().rangeAt(0)) == 1 &&
            Flags.collapsed(state.selection)
        ) {
            val mode = ((secondary as StateHolder).value() as Mode).value
            // Mode 1 always proceeds. Mode 3 proceeds only if the paragraph's direction bit is set
            // (value 2 for right-to-left, value 1 for left-to-right). Other modes clear the index.
            if (mode != 1) {
                if (mode != 3) {
                    setIndex(-1)
                    return
                }
                val bits = ((tertiary as StateHolder).value() as DirectionMask).bits
                val rtl = ((state.layout().info as LayoutInfo).items[0] as Paragraph).isRtl
                if (if (rtl) (bits and 2) == 0 else (bits and 1) == 0) {
                    setIndex(-1)
                    return
                }
            }
            val start = Flags.start(state.layout().rangeAt(0))
            // Feedback fires only when the index changes, so repeated updates at the same position
            // do not trigger it again.
            if ((quaternary as IntState).getInt() != start) {
                (primary as Feedback).trigger()
                setIndex(start)
            }
            return
        }
        setIndex(-1)
    }

    override fun onChunk(index: Int, data: ByteArray, length: Int) {
        val fileManager = secondary as FileManager
        val sha256 = tertiary as String?
        @Suppress("UNCHECKED_CAST")
        val holder = primary as Array<Transfer?>
        var transfer = holder[0]
        // First chunk only: look up the pending receive, throw IOException if there is none, and
        // count it once in receiveCounts.
        if (transfer == null) {
            transfer = fileManager.pendingReceives.get(sha256) as Transfer?
            if (transfer == null) {
                throw IOException(
                    "no transfer in progress for " + (if (sha256 == null) "?" else Logger.shortHash(12, 0, sha256))
                )
            }
            holder[0] = transfer
            fileManager.receiveCounts.merge(sha256, 1, CountMerger(1.toByte()))
        }
        val wasEmpty = transfer.isEmpty()
        transfer.writeChunk(index, data, length)
        // Relay attachment is tried only for a write into an empty transfer, and only when the
        // hash is registered for relaying.
        if (wasEmpty) {
            if ((fileManager.relay.entries as ConcurrentHashMap<Any?, Any?>).containsKey(sha256)) {
                fileManager.relay.attach(sha256, transfer)
            }
        }
    }

    override fun onLinkReady(ctx: LinkSocket) {
        ctx.sendFrame(4, ByteArray(0))
    }

    override fun velocityAt(
        playTimeNanos: Long,
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector {
        // The result vector is allocated on the first call and then reused, so every call returns
        // the same instance and overwrites the previous result. valueAt and endVelocity keep
        // theirs in separate fields, so the three results never alias.
        if (tertiary == null) {
            tertiary = initialVelocity.newVector()
        }
        val velocity = tertiary as AnimVector
        val size = velocity.size()
        for (i in 0 until size) {
            velocity.set(
                (primary as SpecProvider).get(i)
                    .velocityAt(playTimeNanos, initialValue.get(i), targetValue.get(i), initialVelocity.get(i)),
                i
            )
        }
        return velocity
    }

    fun setIndex(index: Int) {
        (quaternary as IntState).setInt(index)
    }

    override fun valueAt(
        playTimeNanos: Long,
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector {
        if (secondary == null) {
            secondary = initialValue.newVector()
        }
        val value = secondary as AnimVector
        val size = value.size()
        for (i in 0 until size) {
            value.set(
                (primary as SpecProvider).get(i)
                    .valueAt(playTimeNanos, initialValue.get(i), targetValue.get(i), initialVelocity.get(i)),
                i
            )
        }
        return value
    }

    override fun endVelocity(
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector {
        if (quaternary == null) {
            quaternary = initialVelocity.newVector()
        }
        val velocity = quaternary as AnimVector
        val size = velocity.size()
        for (i in 0 until size) {
            velocity.set(
                (primary as SpecProvider).get(i)
                    .endVelocity(initialValue.get(i), targetValue.get(i), initialVelocity.get(i)),
                i
            )
        }
        return velocity
    }
}
