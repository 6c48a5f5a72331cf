/*
 * Presents one object as a SimpleList that always reports a size of one.
 */
package com.quarinex.scanner.adapter;

final class SingleItemList implements SimpleList {

    private final Object item;

    public SingleItemList(Object item) {
        this.item = item;
    }

    @Override
    public Object get(int index) {
        // Any index other than 0, including negative ones, returns null instead of throwing.
        return index == 0 ? item : null;
    }

    @Override
    public int getSize() {
        return 1;
    }
}
