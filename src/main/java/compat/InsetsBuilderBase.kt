/*
 * Builds insets wrappers by API level: the base builder wraps null, while API 29 and every later
 * builder inherit a wrapper around an empty platform WindowInsets.
 */
package compat

import android.view.WindowInsets

open class InsetsBuilderBase {
    open fun build(): WindowInsetsWrapper = WindowInsetsWrapper(null)
}

open class InsetsBuilderApi29 : InsetsBuilderBase() {
    override fun build(): WindowInsetsWrapper = WindowInsetsWrapper(WindowInsets.Builder().build())
}

open class InsetsBuilderApi30 : InsetsBuilderApi29()

open class InsetsBuilderApi31 : InsetsBuilderApi30()

class InsetsBuilderApi34 : InsetsBuilderApi31()
