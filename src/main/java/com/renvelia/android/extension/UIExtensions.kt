/*
 * Fragment transaction wrappers for both the AndroidX and framework managers, API-level guards,
 * and a clipboard copy helper.
 */
package com.renvelia.android.extension

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * Commits in finally, so the transaction is committed even if the block throws; the exception
 * still propagates.
 */
inline fun FragmentManager.transactions(block: (FragmentTransaction) -> Unit) {
    val transaction = beginTransaction()
    try {
        block(transaction)
    } finally {
        transaction.commit()
    }
}

inline fun android.app.FragmentManager.transactions(block: (android.app.FragmentTransaction) -> Unit) {
    val transaction = beginTransaction()
    try {
        block(transaction)
    } finally {
        transaction.commit()
    }
}

@SuppressLint("NewApi")
fun supportLollipop(block: () -> Unit) {
    // Runs the block only on Lollipop or later; the lint check is suppressed because the block is
    // guarded here at runtime.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) block()
}

@SuppressLint("NewApi")
fun supportM(block: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) block()
}

fun <T> Context.copyToClipboard(toCopy: T) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Any value is copied as its toString() text, under the clip label "copy".
    val data = ClipData.newPlainText("copy", toCopy.toString())
    clipboard.setPrimaryClip(data)
}
