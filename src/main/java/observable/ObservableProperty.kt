/*
 * Holds one value behind a delegated property and lets subclasses veto an assignment before it
 * happens and react after it, receiving both the old and the new value.
 */
package observable

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A delegated property that allows to be notified when it is (re)assigned a value.
 */
abstract class ObservableProperty<T>(initialValue: T) : ReadWriteProperty<Any?, T> {
    private var value: T = initialValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val oldValue = this.value
        // If beforeChange returns false, the assignment is dropped: the old value stays and
        // afterChange does not run.
        val shouldProceed = beforeChange(property, oldValue, value)

        if (!shouldProceed) return

        this.value = value
        afterChange(property, oldValue, value)
    }

    protected open fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T) = true

    protected abstract fun afterChange(property: KProperty<*>, oldValue: T, newValue: T)

    override fun toString(): String {
        return "ObservableProperty(value=${value})"
    }
}
