/*
 * Extensions on a millisecond timestamp: one formats it as a friendly date string, the other gives
 * the seconds elapsed since it.
 */
package com.renvelia.android.extension

import com.renvelia.android.infraestructure.util.DateRenvelia
import com.renvelia.android.RenveliaApp as App
import com.renvelia.sdk_android.tools.TimeUtils

import java.util.Date

fun Long.toDateString(): String = DateRenvelia.getFriendlyDateString(App.instance, Date(this).time, true)

fun Long.secondsFrom() = TimeUtils.milliSecondsToSeconds(System.currentTimeMillis().minus(this))
