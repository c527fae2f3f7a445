package ru.ralretec

import android.content.Context

object PreferenceNames {
    /**
     * The file behind PreferenceManager.getDefaultSharedPreferences, which the settings screens use.
     */
    fun defaultName(context: Context) = context.packageName + "_preferences"
}
