package com.quarinex.scanner.adapter

/**
 * A simple implementation of [SimpleList] that wraps a
 * list of items.
 */
class ListSimpleList(private val items: List<*>) : SimpleList {

    override fun getSize(): Int = items.size

    /**
     * An out-of-range position throws from the wrapped list. Changes to that list show through.
     */
    override fun get(position: Int): Any? = items[position]

}
