/*
 * Enum of five tabs, each tied to a string resource id used as its label.
 */
package com.JALDATO.showsourcing.poc

import androidx.annotation.StringRes
import com.JALDATO.showsourcing.R

/**
 * Declaration order sets each ordinal, so Create is 0 and Settings is 4.
 */
enum class Tab(@StringRes val label: Int) {
    Create(R.string.tab_create),
    Products(R.string.tab_products),
    Vendors(R.string.tab_vendors),
    Alerts(R.string.tab_alerts),
    Settings(R.string.tab_settings),
}
