package com.quarinex.scanner.adapter

/**
 * A read-only list of items of any type, by position.
 */
interface SimpleList {
    fun getSize(): Int

    operator fun get(position: Int): Any?
}

/**
 * The items of [left] followed by those of [right]; changes of either show through.
 */
class ConcatenatedSimpleList(private val left: SimpleList, private val right: SimpleList) : SimpleList {

    override fun getSize(): Int = left.getSize() + right.getSize()

    override fun get(position: Int): Any? =
        if (position < left.getSize()) left[position] else right[position - left.getSize()]
}
