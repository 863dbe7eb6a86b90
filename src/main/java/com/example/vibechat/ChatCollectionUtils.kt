package com.example.vibechat

object ChatCollectionUtils {
    // Existing items first, then new ones whose key is not there yet, at most [limit] in all.
    @JvmStatic
    fun <T> mergeUniqueByKey(existing: List<T>, incoming: List<T>, limit: Int, key: (T) -> String): List<T> {
        val seen = HashSet<String>()
        val merged = ArrayList<T>()
        // Keys repeated within existing are dropped too. A limit of zero or less gives an empty
        // list.
        for (item in existing + incoming) {
            if (merged.size >= limit) break
            if (seen.add(key(item))) merged.add(item)
        }
        return merged
    }
}
