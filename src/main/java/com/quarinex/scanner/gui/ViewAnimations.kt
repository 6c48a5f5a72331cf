package com.quarinex.scanner.gui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View

/** An endless pulse of this view (growing by a fifth and back), each half taking [durationMillis]. */
fun View.pulseAnimator(durationMillis: Int): ObjectAnimator =
    ObjectAnimator.ofPropertyValuesHolder(
        this,
        PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f),
        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f),
    ).apply {
        duration = durationMillis.toLong()
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
    }

/** Turns this view from [fromDegrees] to [toDegrees]. */
fun View.rotate(fromDegrees: Float, toDegrees: Float): Animator =
    ObjectAnimator.ofFloat(this, View.ROTATION, fromDegrees, toDegrees).setDuration(ROTATION_MILLIS)

private const val ROTATION_MILLIS = 300L
