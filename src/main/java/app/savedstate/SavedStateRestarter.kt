package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.SavedStateRegistryController

/**
 * Holds a [SavedStateRegistry] for the given [SavedStateRegistryOwner] and restores and saves its state.
 */
class SavedStateRestarter private constructor(private val owner: SavedStateRegistryOwner) {
    private val controller = SavedStateRegistryController.create(owner)
    val registry: SavedStateRegistry = controller.savedStateRegistry

    private var attached: Boolean = false

    /**
     * Attaches the registry to the owner's lifecycle; only allowed while the owner is still initializing.
     */
    fun attach() {
        val lifecycle: Lifecycle = owner.lifecycle
        // Throws IllegalStateException unless the lifecycle is still INITIALIZED, so attach() must
        // run before the owner moves past initialization.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }
        controller.performAttach()
        // restore() reads this flag to decide whether it still has to attach.
        attached = true
    }

    /**
     * Restores the registry from [savedState], attaching it first if needed.
     * Fails once the owner has been started.
     */
    fun restore(savedState: Bundle?) {
        if (!attached) {
            attach()
        }
        val lifecycle = owner.lifecycle
        // CREATED still passes here, but an unattached registry has already failed attach()'s
        // INITIALIZED check by this point.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }
        controller.performRestore(savedState)
    }

    /**
     * Writes the state of the registry into [outBundle].
     */
    fun save(outBundle: Bundle) = controller.performSave(outBundle)

    companion object {
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): SavedStateRestarter = SavedStateRestarter(owner)
    }
}
