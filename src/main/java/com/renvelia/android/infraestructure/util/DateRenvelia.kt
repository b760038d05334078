package com.renvelia.android.infraestructure.util

import android.content.Context
import android.text.format.DateUtils

object DateRenvelia {

    /** Returns the date as the user's locale writes it, with the year when showFullDate is set */
    fun getFriendlyDateString(context: Context, dateInMillis: Long, showFullDate: Boolean): String {
        val flags = DateUtils.FORMAT_SHOW_DATE or
                if (showFullDate) DateUtils.FORMAT_SHOW_YEAR else DateUtils.FORMAT_NO_YEAR
        return DateUtils.formatDateTime(context, dateInMillis, flags)
    }
}
