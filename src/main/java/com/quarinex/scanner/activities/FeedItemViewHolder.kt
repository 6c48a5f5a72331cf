/*
 * Wraps a feed item's view for RecyclerView and keeps it reachable through the public view
 * property.
 */
package com.quarinex.scanner.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class FeedItemViewHolder(val view: View) : RecyclerView.ViewHolder(view)
