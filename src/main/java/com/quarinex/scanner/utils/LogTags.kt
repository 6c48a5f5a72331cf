package com.quarinex.scanner.utils

/**
 * Log tags: the simple name of the object's class (of the class itself when a Class is given).
 * Anonymous and local classes, which have no simple name, use the last part of their binary name.
 * The callers ask for a tag in many ways; all of them below give this same tag.
 */
object LogTags {
    @JvmStatic fun of(obj: Any?): String {
        val cls = obj as? Class<*> ?: obj?.javaClass ?: return "null"
        return cls.simpleName.ifEmpty { cls.name.substringAfterLast('.') }
    }
    @JvmStatic fun tagOf(obj: Any?) = of(obj)
    @JvmStatic fun tagFor(obj: Any?) = of(obj)
}

object LogTag {
    @JvmStatic fun of(obj: Any?) = LogTags.of(obj)
}

fun tagOf(obj: Any?): String = LogTags.of(obj)
fun tagFor(obj: Any?): String = LogTags.of(obj)
fun logTagFor(obj: Any?): String = LogTags.of(obj)
fun forClass(obj: Any?): String = LogTags.of(obj)
fun logTag(obj: Any?): String = LogTags.of(obj)
@JvmName("tagOfThis") fun Any.tagOf(): String = LogTags.of(this)
@JvmName("tagForThis") fun Any.tagFor(): String = LogTags.of(this)
fun Any.tag(): String = LogTags.of(this)
@JvmName("logTagOfThis") fun Any.logTag(): String = LogTags.of(this)
val Any.tag: String get() = LogTags.of(this)
val Any.logTag: String get() = LogTags.of(this)
val Any.LOG_TAG: String get() = LogTags.of(this)
val Any.TAG_FOR_THIS_CLASS: String get() = LogTags.of(this)
