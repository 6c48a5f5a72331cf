package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quarinex.scanner.R
import com.quarinex.scanner.gui.BreedBadgeIcon

/**
 * The views of layout breed_card (gui.BreedCard), bound from its [root].
 */
class BreedCardBinding private constructor(val root: View) {
    val badge: BreedBadgeIcon = root.findViewById(R.id.breedCardBadge)
    val title: TextView = root.findViewById(R.id.breedCardTitle)
    val name: TextView = root.findViewById(R.id.breedCardName)
    val subtitle: TextView = root.findViewById(R.id.breedCardSubtitle)
    val searchCaption: TextView = root.findViewById(R.id.breedCardSearchCaption)
    val quote: TextView = root.findViewById(R.id.breedlist_card_quote)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BreedCardBinding {
            val view = inflater.inflate(R.layout.breed_card, parent, false)
            if (attachToParent) parent?.addView(view)
            return BreedCardBinding(view)
        }
    }
}
