/*
 * Turns config address lists into per-entry problems and into a cleaned list of non-blank entries.
 * check returns a list the same length as its input, holding null for a good entry or one of the
 * problem objects below, whose toString gives the message.
 */
package unnamed

/** Checks and cleans the comma-separated address lists of the config (peers, own addresses). */
object AddressLists {
    @JvmStatic
    fun check(list: ArrayList<String>, allowEmpty: Boolean, validate: Boolean, set: Set<String>): ArrayList<Any?> {
        // With validation off every entry counts as good, so the result is all nulls.
        if (!validate) {
            return ArrayList<Any?>(list.size).apply {
                list.forEach { add(null) }
            }
        }
        val seen = HashSet<String>()
        return ArrayList<Any?>(list.size).apply {
            list.forEach { tag ->
                val trimmed = tag.trim()
                val result: Any?
                if (trimmed.isEmpty()) {
                    // Blanks are accepted when allowEmpty is set; otherwise a lone blank entry
                    // reports "required" and a blank among others reports "empty entry".
                    result = if (!allowEmpty) EmptyTag().apply { this.onlyTag = list.size == 1 } else null
                } else {
                    val problem = ConfigStore.addressError(trimmed)
                    val normalized = ConfigStore.normalizeAddress(trimmed)
                    // Checks run in order: syntax, then a repeat of an earlier good entry, then a
                    // clash with set. For example [a, A] gives null and then DuplicateTag, since
                    // both normalize to lowercase. Only good entries go into seen.
                    result = when {
                        problem != null -> TagError().apply { this.message = problem }
                        normalized in seen -> DuplicateTag
                        normalized in set -> ReservedTag
                        else -> {
                            seen.add(normalized)
                            null
                        }
                    }
                }
                add(result)
            }
        }
    }

    @JvmStatic
    fun addresses(list: ArrayList<String>): ArrayList<String> {
        // Trims each entry and drops blanks, keeping order and duplicates.
        return list
            .map { string -> string.trim() }
            .filterTo(ArrayList()) { string -> string.isNotEmpty() }
    }
}

class EmptyTag {
    @JvmField
    var onlyTag = false

    override fun toString() = if (onlyTag) "required" else "empty entry"
}

class TagError {
    @JvmField
    var message: String? = null

    override fun toString() = message ?: "invalid"
}

object DuplicateTag {
    override fun toString() = "listed twice"
}

object ReservedTag {
    override fun toString() = "one of this device's own addresses"
}
