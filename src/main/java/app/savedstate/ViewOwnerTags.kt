package app.savedstate

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.R

abstract class ViewOwnerTags {
    companion object {
        /**
         * Stores the given [SavedStateRegistryOwner] as a tag of this [View].
         */
        @JvmStatic
        fun View.setViewTreeSavedStateOwner(owner: SavedStateRegistryOwner?) {
            // A null owner replaces any earlier value stored under this key.
            setTag(R.id.view_tree_saved_state_registry_owner, owner)
        }
    }
}
