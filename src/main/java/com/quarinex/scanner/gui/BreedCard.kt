package com.quarinex.scanner.gui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.breed.ExtendedBreed
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.activities.BreedActivity
import databinding.BreedCardBinding

/**
 * A card showing a breed: badge, name and description, for the unknown breed also an invitation
 * to scan, and in a search the reason it matched. [binding]'s title line is empty (hidden) unless
 * a caller sets it (then [refreshLayout]). A [compact] card has a smaller badge. A [standalone]
 * card (one outside a list) shows its breed at once and opens the breed's page when tapped;
 * in a list, the list binds it ([bind]) and handles taps.
 */
class BreedCard(
    context: Context,
    val breed: ExtendedBreed,
    parent: ViewGroup,
    compact: Boolean,
    standalone: Boolean
) : FrameLayout(context) {

    val binding: BreedCardBinding = BreedCardBinding.inflate(LayoutInflater.from(context), parent, false)

    init {
        addView(binding.root)
        if (compact) {
            val size = (40 * resources.displayMetrics.density).toInt()
            binding.badge.layoutParams = binding.badge.layoutParams.apply { width = size; height = size }
        }
        if (standalone) {
            bind()
            setOnClickListener { (context as? BaseActivity)?.let { BreedActivity.start(breed, it) } }
        }
    }

    fun bind() {
        binding.badge.setBreed(breed)
        binding.name.text = breed.displayName
        binding.subtitle.text = breed.description
        binding.quote.visibility = if (breed.isKnown) View.GONE else View.VISIBLE
        refreshLayout()
    }

    /** Shows why the breed matched a search; null hides the caption. */
    fun setSearchCaption(caption: String?) {
        binding.searchCaption.text = caption
        binding.searchCaption.visibility = if (caption == null) View.GONE else View.VISIBLE
    }

    /** Shows the title line only when it has a text, after a caller changed the card's views. */
    fun refreshLayout() {
        binding.title.visibility = if (binding.title.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        requestLayout()
    }
}
