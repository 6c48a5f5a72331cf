package com.quarinex.scanner.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A simple view holder for the list.
 */
class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view)
