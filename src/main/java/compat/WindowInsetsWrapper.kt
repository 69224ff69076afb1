/*
 * Holds a platform WindowInsets, which may be null, as the base insets builder gives.
 */
package compat

import android.view.WindowInsets

class WindowInsetsWrapper(private val insets: WindowInsets?)
