// Stand-in for androidx.activity's ComponentActivity and enableEdgeToEdge: androidx.activity comes
// only as an AAR whose Compose UI chain a Maven build can't put on a class path.
package androidx.activity

import android.app.Activity

open class ComponentActivity : Activity() {
    internal val onDestroyActions = mutableListOf<() -> Unit>()

    override fun onDestroy() {
        super.onDestroy()
        onDestroyActions.forEach { it() }
    }
}

// Lays the window out behind the system bars.
fun ComponentActivity.enableEdgeToEdge() {
    window.setDecorFitsSystemWindows(false)
}
