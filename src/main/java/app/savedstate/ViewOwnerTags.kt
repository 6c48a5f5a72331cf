package app.savedstate

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner
import app.savedstate.a_2

abstract class ViewOwnerTags {
    companion object {
        /**
         * Stores the given [SavedStateRegistryOwner] as a tag of this [View].
         */
        @JvmStatic
        fun View.setViewTreeSavedStateOwner(owner: SavedStateRegistryOwner?) {
            // A null owner replaces any earlier value stored under this key.
            setTag(a_2.a, owner)
        }
    }
}
