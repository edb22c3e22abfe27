package com.JALDATO.showsourcing.poc

import android.content.Context
import androidx.annotation.StringRes

/** The app's context for strings read outside composition; ShowSourcingApp sets it at start. */
lateinit var strings: Context

fun tr(@StringRes id: Int, vararg args: Any?): String = strings.getString(id, *args)

@JvmName("trOf")
fun Int.tr(vararg args: Any?): String = strings.getString(this, *args)
