// Stand-in for androidx.core's WindowInsetsControllerCompat and WindowInsetsCompat (an AAR that a
// Maven build can't use): it hands on to the platform's WindowInsetsController.
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController

class WindowInsetsControllerCompat(window: Window, view: View) {
    private val controller: WindowInsetsController = window.insetsController!!

    var systemBarsBehavior: Int
        get() = controller.systemBarsBehavior
        set(value) {
            controller.systemBarsBehavior = value
        }

    fun hide(types: Int) {
        controller.hide(types)
    }

    companion object {
        const val BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

class WindowInsetsCompat {
    object Type {
        fun systemBars(): Int = WindowInsets.Type.systemBars()
    }
}
