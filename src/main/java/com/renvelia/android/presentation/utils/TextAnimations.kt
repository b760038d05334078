/*
 * Changes a TextView's text so the parent animates the resulting layout change.
 */
package com.renvelia.android.presentation.utils

import android.transition.TransitionManager
import android.view.ViewGroup
import android.widget.TextView

/**
 * Sets the text, animating the parent's layout change.
 */
fun TextView.changeText(parent: ViewGroup, text: String) {
    // Must come before the text is set, so the parent's layout before the change is recorded.
    TransitionManager.beginDelayedTransition(parent)
    this.text = text
}

/**
 * The extension already has this (TextView, ViewGroup, String) JVM signature, so this twin needs
 * another name.
 */
@JvmName("changeTextOf")
fun changeText(textView: TextView, parent: ViewGroup, text: String) = textView.changeText(parent, text)
