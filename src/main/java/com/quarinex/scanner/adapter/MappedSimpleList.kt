package com.quarinex.scanner.adapter

/**
 * A [SimpleList] that maps the items of an inner [SimpleList] using a [transformer]
 * function. Null items of the inner list stay null and are not passed to the transformer.
 */
class MappedSimpleList(
    private val inner: SimpleList, private val transformer: (Any?) -> Any?) : SimpleList {

    override fun getSize(): Int {
        return inner.getSize()
    }

    override fun get(position: Int): Any? {
        // A null item short-circuits, so the transformer never receives null even though its type
        // allows it. The transformer runs anew on each get.
        val item = inner[position] ?: return null

        return transformer(item)
    }

}
