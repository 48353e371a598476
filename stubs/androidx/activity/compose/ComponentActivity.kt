// Stand-in for androidx.activity.compose.setContent (an AAR that a Maven build can't use): it
// composes the content with the real Compose runtime, frames from the Choreographer, on the main
// thread. Nothing here emits UI nodes, so the applier does nothing.
package androidx.activity.compose

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val frameClock = object : MonotonicFrameClock {
        override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R = onFrame(awaitFrame())
    }
    val scope = CoroutineScope(Dispatchers.Main + frameClock)
    val recomposer = Recomposer(scope.coroutineContext)
    scope.launch { recomposer.runRecomposeAndApplyChanges() }
    // State written outside a composition reaches the recomposer only when apply notifications are sent.
    val main = Handler(Looper.getMainLooper())
    val writeObserver = Snapshot.registerGlobalWriteObserver { main.post { Snapshot.sendApplyNotifications() } }
    val composition = Composition(NoApplier, recomposer)
    composition.setContent(content)
    onDestroyActions += {
        composition.dispose()
        writeObserver.dispose()
        recomposer.cancel()
        scope.cancel()
    }
}

private object NoApplier : AbstractApplier<Unit>(Unit) {
    override fun insertTopDown(index: Int, instance: Unit) {}

    override fun insertBottomUp(index: Int, instance: Unit) {}

    override fun remove(index: Int, count: Int) {}

    override fun move(from: Int, to: Int, count: Int) {}

    override fun onClear() {}
}
