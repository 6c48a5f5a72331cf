package com.quarinex.scanner.utils

import android.net.Uri

/**
 * An optional value: a [Value] (a [Loaded] uri or an [Image] are values too) or
 * [UserRightsHolderEmpty], which holds nothing.
 */
sealed class ImageDisplayState<out T> {
    open class Value<out T>(val value: T) : ImageDisplayState<T>() {
        override fun equals(other: Any?) = other is Value<*> && other.javaClass == javaClass && other.value == value
        override fun hashCode() = value.hashCode()
    }

    /** A value that was loaded, usually the uri of an image. */
    class Loaded<out T>(value: T) : Value<T>(value)

    class Image<out T>(image: T) : Value<T>(image) {
        val image: T get() = value
    }

    class UserRightsHolderEmpty<out T> : ImageDisplayState<T>() {
        override fun equals(other: Any?) = other is UserRightsHolderEmpty<*>
        override fun hashCode() = 0
    }

    /** The held value, or null when empty. */
    fun value(): T? = (this as? Value<T>)?.value
    fun getNowBlocking(): T? = value()
    val hasValue: Boolean get() = this is Value
    /** The held value if it is a uri. */
    val uri: Uri? get() = value() as? Uri

    companion object {
        @JvmStatic fun <T> of(value: T?): ImageDisplayState<T> = if (value == null) UserRightsHolderEmpty() else Value(value)
        @JvmStatic fun <T> create(value: T?): ImageDisplayState<T> = of(value)
        @JvmStatic fun fromUri(uri: Uri?): ImageDisplayState<Uri> = if (uri == null) UserRightsHolderEmpty() else Loaded(uri)
        @JvmStatic fun <T> fromImageResult(image: T?): ImageDisplayState<T> = if (image == null) UserRightsHolderEmpty() else Image(image)
    }
}
