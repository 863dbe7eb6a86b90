// Stand-in for Firebase Realtime Database (not Google's SDK): an in-process, in-memory realtime tree for VibeChat.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.util.TreeMap

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreExtraProperties

/**
 * The timestamp comes from this device's clock at write time; with Firebase, the server fills in
 * its own time.
 */
object ServerValue {
    /** Placeholder replaced by System.currentTimeMillis() when it is written. */
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}

class DatabaseException(message: String) : RuntimeException(message)

class DatabaseError internal constructor(val code: Int, val message: String) {
    override fun toString() = "DatabaseError($code): $message"
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

object Transaction {
    interface Handler {
        fun doTransaction(currentData: MutableData): Result
        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }

    class Result internal constructor(internal val data: MutableData?)

    @JvmStatic
    fun success(resultData: MutableData): Result = Result(resultData)
}

/** Immutable view of a node (the tree is copy-on-write, so a snapshot never changes). */
class DataSnapshot internal constructor(val key: String?, private val node: Any?) {
    val value: Any? get() = Tree.plain(node)
    val children: Iterable<DataSnapshot>
        get() = (node as? Map<*, *>)?.map { (k, v) -> DataSnapshot(k as String, v) } ?: emptyList()
    val childrenCount: Long get() = ((node as? Map<*, *>)?.size ?: 0).toLong()

    fun exists(): Boolean = node != null
    fun child(path: String): DataSnapshot = Tree.split(path).let { DataSnapshot(it.lastOrNull() ?: key, Tree.nodeAt(node, it)) }
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? = Tree.convert(Tree.plain(node), valueType) as T?
    override fun toString() = "DataSnapshot { key = $key, value = $value }"
}

class MutableData internal constructor(internal var node: Any?) {
    var value: Any?
        get() = Tree.plain(node)
        set(v) { node = Tree.toNode(v) }

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? = Tree.convert(Tree.plain(node), valueType) as T?
}

class FirebaseDatabase private constructor() {
    val reference: DatabaseReference get() = DatabaseReference(emptyList())

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

class DatabaseReference internal constructor(private val path: List<String>) {
    val key: String? get() = path.lastOrNull()

    /**
     * Any characters are accepted here; Firebase throws DatabaseException for a path containing
     * '.', '#', '$', '[' or ']'.
     */
    fun child(pathString: String): DatabaseReference = DatabaseReference(path + Tree.split(pathString))
    fun push(): DatabaseReference = DatabaseReference(path + Tree.pushKey())

    /**
     * The returned task is already complete when this returns; Firebase completes it only after
     * the server confirms the write.
     */
    fun setValue(value: Any?): Task<Void> = done { Tree.write(listOf(path to Tree.toNode(value))) }
    fun removeValue(): Task<Void> = setValue(null)
    /**
     * Updates apply one by one in map order, so a key that is an ancestor of another simply
     * overwrites or is overwritten; Firebase rejects such an update with DatabaseException.
     */
    fun updateChildren(update: Map<String, Any?>): Task<Void> =
        done { Tree.write(update.map { (k, v) -> (path + Tree.split(k)) to Tree.toNode(v) }) }

    fun get(): Task<DataSnapshot> = TaskCompletionSource<DataSnapshot>().apply { setResult(Tree.snapshot(path)) }.task

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        Tree.listen(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        Tree.unlisten(path, listener)
    }

    fun runTransaction(handler: Transaction.Handler) = Tree.transaction(path, handler)

    override fun toString() = "/" + path.joinToString("/")

    private inline fun done(write: () -> Unit): Task<Void> {
        val source = TaskCompletionSource<Void>()
        try {
            write()
            source.setResult(null)
        } catch (e: Exception) {
            source.setException(e)
        }
        return source.task
    }
}

/** The process-wide tree: nested TreeMaps (never mutated once published) with Long/Double/Boolean/String leaves. */
internal object Tree {
    private class Registration(val path: List<String>, val listener: ValueEventListener)

    private val lock = Any()
    private var root: Any? = null
    private val registrations = ArrayList<Registration>()
    private var lastPushTime = 0L
    private var pushCounter = 0L
    private const val PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"

    // Children are ordered like Firebase orders keys: 32-bit integer keys numerically first, then strings.
    private val keyOrder = Comparator<String> { a, b ->
        val x = a.toIntKey()
        val y = b.toIntKey()
        when {
            x != null && y != null -> x.compareTo(y)
            x != null -> -1
            y != null -> 1
            else -> a.compareTo(b)
        }
    }

    private fun String.toIntKey(): Int? =
        if (this == "0" || (isNotEmpty() && this[0] != '0' && !startsWith("-0"))) toIntOrNull() else null

    fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

    fun nodeAt(node: Any?, path: List<String>): Any? {
        var n = node
        for (segment in path) n = (n as? Map<*, *>)?.get(segment) ?: return null
        return n
    }

    fun snapshot(path: List<String>): DataSnapshot = synchronized(lock) { DataSnapshot(path.lastOrNull(), nodeAt(root, path)) }

    fun pushKey(): String = synchronized(lock) {
        val now = maxOf(System.currentTimeMillis(), lastPushTime)
        pushCounter = if (now == lastPushTime) pushCounter + 1 else 0
        lastPushTime = now
        // The last twelve characters are a counter starting at 0 each millisecond, so keys are
        // predictable. Firebase fills them with random characters and increments those only within
        // one millisecond.
        encode(now, 8) + encode(pushCounter, 12)
    }

    private fun encode(value: Long, width: Int): String {
        val chars = CharArray(width)
        var v = value
        for (i in width - 1 downTo 0) {
            chars[i] = PUSH_CHARS[(v % 64).toInt()]
            v /= 64
        }
        return String(chars)
    }

    fun write(updates: List<Pair<List<String>, Any?>>) = synchronized(lock) {
        val old = root
        var next = root
        for ((path, node) in updates) next = setAt(next, path, 0, node)
        root = next
        for (reg in registrations) {
            if (updates.none { (p, _) -> overlaps(p, reg.path) }) continue
            val after = nodeAt(next, reg.path)
            if (nodeAt(old, reg.path) != after) deliver(reg, after)
        }
    }

    private fun setAt(node: Any?, path: List<String>, i: Int, value: Any?): Any? {
        if (i == path.size) return value
        val copy = TreeMap<String, Any?>(keyOrder)
        (node as? Map<*, *>)?.forEach { (k, v) -> copy[k as String] = v }
        val child = setAt(copy[path[i]], path, i + 1, value)
        if (child == null) copy.remove(path[i]) else copy[path[i]] = child
        return copy.ifEmpty { null }
    }

    private fun overlaps(a: List<String>, b: List<String>): Boolean {
        for (i in 0 until minOf(a.size, b.size)) if (a[i] != b[i]) return false
        return true
    }

    fun listen(path: List<String>, listener: ValueEventListener) = synchronized(lock) {
        val reg = Registration(path, listener)
        registrations.add(reg)
        deliver(reg, nodeAt(root, path))
    }

    fun unlisten(path: List<String>, listener: ValueEventListener) = synchronized(lock) {
        registrations.removeAll { it.listener === listener && it.path == path }
    }

    private fun deliver(reg: Registration, node: Any?) {
        val snapshot = DataSnapshot(reg.path.lastOrNull(), node)
        Handler(Looper.getMainLooper()).post {
            val active = synchronized(lock) { registrations.any { it === reg } }
            if (active) reg.listener.onDataChange(snapshot)
        }
    }

    fun transaction(path: List<String>, handler: Transaction.Handler) {
        var committed = false
        var error: DatabaseError? = null
        for (attempt in 0 until 25) {
            val before = synchronized(lock) { nodeAt(root, path) }
            val result = try {
                handler.doTransaction(MutableData(before))
            } catch (e: Exception) {
                error = DatabaseError(-11, "User code called from the Firebase Database runloop threw an exception: $e")
                break
            }
            val data = result.data ?: break
            val written = synchronized(lock) {
                (nodeAt(root, path) === before).also { if (it) write(listOf(path to data.node)) }
            }
            if (written) {
                committed = true
                break
            }
        }
        // When all 25 attempts lose the race, onComplete gets no error and committed false, where
        // Firebase reports a max-retries DatabaseError.
        val snapshot = snapshot(path)
        Handler(Looper.getMainLooper()).post { handler.onComplete(error, committed, snapshot) }
    }

    // ---- values in: Kotlin/Java objects -> tree nodes ----

    fun toNode(value: Any?): Any? = when (value) {
        // Arrays are stored as index-keyed maps and Chars as strings here; Firebase refuses arrays
        // with a DatabaseException asking for Lists.
        null -> null
        is String, is Boolean -> value
        is Char -> value.toString()
        is Double, is Float -> value.toDouble().let { d -> if (d == Math.rint(d) && Math.abs(d) < 9.0E18) d.toLong() else d }
        is Number -> value.toLong()
        is Enum<*> -> value.name
        is Map<*, *> ->
            if (value == ServerValue.TIMESTAMP) System.currentTimeMillis()
            else mapNode(value.entries.map { (k, v) -> k.toString() to v })
        is Collection<*> -> mapNode(value.mapIndexed { i, v -> i.toString() to v })
        is Array<*> -> mapNode(value.mapIndexed { i, v -> i.toString() to v })
        else -> mapNode(beanProperties(value))
    }

    private fun mapNode(entries: List<Pair<String, Any?>>): Any? {
        val map = TreeMap<String, Any?>(keyOrder)
        for ((k, v) in entries) toNode(v)?.let { map[k] = it }
        return map.ifEmpty { null }
    }

    private fun beanProperties(bean: Any): List<Pair<String, Any?>> {
        val out = ArrayList<Pair<String, Any?>>()
        for (m in bean.javaClass.methods) {
            if (Modifier.isStatic(m.modifiers) || m.parameterCount != 0 || m.declaringClass == Any::class.java) continue
            val name = when {
                m.name.startsWith("get") && m.name.length > 3 -> m.name.substring(3)
                m.name.startsWith("is") && m.name.length > 2 &&
                    (m.returnType == Boolean::class.javaPrimitiveType || m.returnType == Boolean::class.javaObjectType) -> m.name.substring(2)
                else -> continue
            }
            out.add(name.replaceFirstChar { it.lowercaseChar() } to m.invoke(bean))
        }
        for (f in bean.javaClass.fields) if (!Modifier.isStatic(f.modifiers)) out.add(f.name to f.get(bean))
        return out
    }

    // ---- values out: tree nodes -> plain maps/lists -> requested classes ----

    /** Fresh HashMap/ArrayList copy; maps whose keys are 0..n (mostly dense) come back as lists, as in Firebase. */
    fun plain(node: Any?): Any? {
        if (node !is Map<*, *>) return node
        val indexes = node.keys.map { (it as String).toIntKey() ?: -1 }
        if (node.isNotEmpty() && indexes.all { it >= 0 } && indexes.max() < 2 * node.size) {
            val list = ArrayList<Any?>(List(indexes.max() + 1) { null })
            node.values.forEachIndexed { i, v -> list[indexes[i]] = plain(v) }
            return list
        }
        return node.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k as String to plain(v) }
    }

    fun convert(value: Any?, type: Type): Any? {
        if (value == null) return null
        return when (type) {
            is WildcardType -> convert(value, type.upperBounds[0])
            is TypeVariable<*> -> value
            is ParameterizedType -> convertGeneric(value, type.rawType as Class<*>, type.actualTypeArguments)
            is Class<*> -> convertClass(value, type)
            else -> value
        }
    }

    private fun convertGeneric(value: Any, raw: Class<*>, args: Array<Type>): Any? = when {
        Map::class.java.isAssignableFrom(raw) -> {
            // Index-keyed maps come back from plain() as lists; turn them back into maps here.
            val map = value as? Map<*, *>
                ?: (value as? List<*>)?.withIndex()?.filter { it.value != null }?.associate { it.index.toString() to it.value }
                ?: fail(value, raw)
            map.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k.toString() to convert(v, args[1]) }
        }
        Collection::class.java.isAssignableFrom(raw) -> {
            val items = (value as? Collection<*>) ?: (value as? Map<*, *>)?.values ?: fail(value, raw)
            val out = items.mapTo(ArrayList()) { convert(it, args[0]) }
            if (Set::class.java.isAssignableFrom(raw)) LinkedHashSet(out) else out
        }
        else -> convertClass(value, raw)
    }

    private fun convertClass(value: Any, cls: Class<*>): Any? {
        val boxed = (cls.kotlin.javaObjectType as Class<*>)
        return when {
            boxed == Any::class.java -> value
            // Numbers and booleans become their text here; Firebase throws when a non-String value
            // is read as String.
            boxed == String::class.java -> if (value is Map<*, *> || value is List<*>) fail(value, cls) else value.toString()
            boxed == Boolean::class.javaObjectType -> value as? Boolean ?: fail(value, cls)
            Number::class.java.isAssignableFrom(boxed) -> {
                val n = value as? Number ?: fail(value, cls)
                when (boxed) {
                    Long::class.javaObjectType -> n.toLong()
                    // Values outside the Int range wrap or clamp silently here; Firebase throws
                    // DatabaseException for them.
                    Int::class.javaObjectType -> n.toInt()
                    Double::class.javaObjectType -> n.toDouble()
                    Float::class.javaObjectType -> n.toFloat()
                    Short::class.javaObjectType -> n.toShort()
                    Byte::class.javaObjectType -> n.toByte()
                    else -> n
                }
            }
            Map::class.java.isAssignableFrom(cls) || Collection::class.java.isAssignableFrom(cls) ->
                convertGeneric(value, cls, arrayOf(Any::class.java, Any::class.java))
            cls.isEnum -> cls.enumConstants.firstOrNull { (it as Enum<*>).name == value.toString() } ?: fail(value, cls)
            else -> toBean(value as? Map<*, *> ?: fail(value, cls), cls)
        }
    }

    private fun toBean(map: Map<*, *>, cls: Class<*>): Any {
        val ctor = try {
            cls.getDeclaredConstructor().apply { isAccessible = true }
        } catch (e: NoSuchMethodException) {
            throw DatabaseException("Class ${cls.name} does not define a no-argument constructor.")
        }
        val bean = ctor.newInstance()
        for ((k, v) in map) {
            val name = k as String
            val setterName = "set" + name.replaceFirstChar { it.uppercaseChar() }
            val setter = cls.methods.firstOrNull { it.name == setterName && it.parameterCount == 1 && !Modifier.isStatic(it.modifiers) }
            if (setter != null) {
                val converted = convert(v, setter.genericParameterTypes[0])
                if (converted != null || !setter.parameterTypes[0].isPrimitive) setter.invoke(bean, converted)
                continue
            }
            val field = cls.fields.firstOrNull { it.name == name && !Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }
            if (field != null) {
                val converted = convert(v, field.genericType)
                if (converted != null || !field.type.isPrimitive) field.set(bean, converted)
            }
        }
        return bean
    }

    private fun fail(value: Any, cls: Class<*>): Nothing =
        throw DatabaseException("Failed to convert value of type ${value.javaClass.name} to ${cls.name}")
}
