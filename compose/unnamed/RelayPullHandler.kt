/*
 * Serves several roles over four untyped fields, and each constructor fills only the fields its
 * role reads. As an animation spec over vectors, it asks the per-dimension provider in primary for
 * index i and writes into one result vector per query (value in secondary, velocity in tertiary,
 * end velocity in quaternary), each made lazily from an input vector and then reused. As an emoji
 * metadata index, it reads a flatbuffer list, storing each entry's code point as two chars and
 * inserting each entry into the EmojiNode held in tertiary. It also forwards flings to a parent
 * scroll node and keeps a selection index in quaternary from text layout changes.
 */
package unnamed

import android.graphics.Typeface
import java.nio.ByteBuffer

/**
 * The Compose roles of RelayPullHandler (animation specs and vectors, emoji metadata, text
 * selection state), moved here from the built class in src/pending/java/unnamed, which keeps the
 * four untyped fields, the bare constructor and the file-manager transfer role.
 */
class RelayPullHandler : VectorSpec, SelectionListener {
    /**
     * For this role only tertiary is set, to a callback whose target is this object.
     */
    constructor() {
        val callback = Callback(26.toByte())
        callback.target = this
        tertiary = callback
    }

    constructor(specs: SpecProvider) {
        primary = specs
    }

    /**
     * Wraps the float spec in a FixedSpecProvider and hands it on, so the SpecProvider constructor
     * sets primary.
     */
    constructor(spec: FloatSpec) : this(FixedSpecProvider(14.toByte()).also { it.spec = spec })

    constructor(typeface: Typeface, metadataList: MetadataList) {
        quaternary = typeface
        primary = metadataList
        tertiary = EmojiNode(1024)
        // Length of the metadata vector in the flatbuffer table.
        val listField = metadataList.fieldOffset(6)
        val listLength: Int
        // A zero field offset means the field is absent, which gives length 0. Otherwise the int
        // at the field is a relative offset to the vector, and the vector's first int is its
        // length.
        if (listField != 0) {
            val vectorOffset = listField + metadataList.bufferPosition
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(vectorOffset) + vectorOffset
            listLength = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            listLength = 0
        }
        // Two slots per entry, so a code point above U+FFFF fits as a surrogate pair; a code point
        // that needs one char leaves its second slot as zero.
        secondary = CharArray(listLength * 2)
        // The same vector length is read again here to bound the loop over entries.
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
            // An absent id field yields code point 0, written at slot index * 2.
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
            // Every entry needs at least one code point; an empty or absent list throws
            // IllegalArgumentException and abandons the whole build.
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
            // Passes 0 and the last index of the entry's code point list, e.g. 0 and 2 for three
            // code points.
            root.put(metadata, 0, endLength - 1)
        }
    }

    override fun durationNanos(
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): Long {
        // The longest per-dimension duration wins; a size-0 vector gives 0.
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
        val parent = (primary as ScrollNode?)?.parentNode()
        var velocity = Velocity2D(0L)
        // With no parent, the node in secondary takes the fling if there is one. Otherwise the
        // parent is looked up again and gets it. If neither is there, a zero velocity is returned.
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

    suspend fun dispatchPreFling(available: Velocity2D): Velocity2D {
        val parent = (primary as ScrollNode?)?.parentNode()
        // Without a parent nothing is consumed before the fling, so the result is a zero velocity.
        return if (parent == null) {
            Velocity2D(0L)
        } else {
            parent.onPreFling(available)
        }
    }

    override fun onStateChanged(state: TextLayoutState) {
        // Only a one-line layout whose first range has Flags.length 1, with a collapsed selection,
        // can set an index; any other state clears it to -1.
        if ((state.layout().info as LayoutInfo).lineCount == 1 &&
            Flags.length(state.layout().rangeAt(0)) == 1 &&
            Flags.collapsed(state.selection)
        ) {
            // Mode 1 always goes on. Mode 3 goes on only when the direction bit of the first
            // paragraph is set (the 2 bit for right-to-left, the 1 bit for left-to-right). Every
            // other mode clears the index.
            val mode = ((secondary as StateHolder).value() as Mode).value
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
            // Feedback fires only when the start differs from the stored index, so repeated
            // changes at the same position trigger it once.
            if ((quaternary as IntState).getInt() != start) {
                (primary as Feedback).trigger()
                setIndex(start)
            }
            return
        }
        setIndex(-1)
    }

    override fun velocityAt(
        playTimeNanos: Long,
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector {
        // Made once from the first call's initialVelocity; later calls overwrite and return this
        // same vector, so a caller that keeps a result sees it change.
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

    /**
     * Writes into the IntState held in quaternary; -1 marks that no index is set.
     */
    fun setIndex(index: Int) {
        (quaternary as IntState).setInt(index)
    }

    override fun valueAt(
        playTimeNanos: Long,
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector {
        // Made once and reused like the velocity vector, so each call overwrites the previous
        // result.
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
        // The end-velocity vector is likewise made once and overwritten on each call.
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
