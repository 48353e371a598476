/*
 * Tests the sign-in activity under Robolectric by playing the game's scripts, Android and the
 * person at the sheet. Each test calls VKIDOneTapActivity.start on the launched game and opens the
 * intent it asked Android for. The test then acts through OneTapBottomSheetState.showing and
 * checks what Calls recorded. With the Choreographer paused, nothing composes or finishes until
 * frames() steps the main looper.
 */
package com.melreren.vkid

import android.content.pm.ActivityInfo
import android.view.WindowInsetsController
import com.unity3d.player.Launcher
import com.unity3d.player.Launcher.frames
import com.vk.id.onetap.common.OneTapOAuth
import com.vk.id.onetap.compose.onetap.sheet.OneTapBottomSheetState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/**
 * Records each report as one string, e.g. onError(1001, "Network down") becomes "error 1001
 * Network down", so a single list compare checks order and count.
 */
class Calls : AuthCodeUnityCallback {
    val calls = mutableListOf<String>()

    override fun onAuthCode(code: String, deviceId: String) { calls += "code $code $deviceId" }

    override fun onAuth(accessToken: String) { calls += "token $accessToken" }

    override fun onError(code: Int, message: String) { calls += "error $code $message" }
}

@RunWith(RobolectricTestRunner::class)
class VKIDOneTapActivityTest {
    /**
     * Launched on first use; every start in a test shares this one game activity.
     */
    private val game by lazy { Launcher.launch(null) }
    /**
     * Every activity start() opened, so destroyRunning can find those still alive.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * Paused frames run only when frames() advances the looper's clock, so each test chooses when
     * the sheet composes and the activity reacts.
     */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    // An activity left running would keep its auth in progress for the next test.
    @After
    fun destroyRunning() = opened.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    // Starts the sign-in as the game's scripts do and opens the activity Android was asked for.
    private fun start(callback: Calls, codeChallenge: String = "challenge", oAuth: IntArray = intArrayOf()): ActivityController<*> {
        // An empty codeChallenge makes the sheet's signIn report an access token instead of a
        // code.
        VKIDOneTapActivity.start("Car Race", codeChallenge, arrayOf("email"), 0, oAuth, game, callback)
        // frames() lets the new activity bring up its sheet before the test reaches showing.
        return Launcher.open(shadowOf(game).nextStartedActivity).also { opened += it; frames() }
    }

    /**
     * showing is null unless a sheet is visible, so this fails at once if none was shown.
     */
    private fun sheet() = OneTapBottomSheetState.showing!!

    // What Android does once the activity finishes.
    private fun ActivityController<*>.closesAfterFrames() {
        frames()
        assertTrue(get().isFinishing)
        pause().stop().destroy()
    }

    @Test
    fun signInReportsOnceAndClosesTheActivity() {
        val callback = Calls()
        // With a code challenge only the code and device id reach the callback; the token argument
        // is dropped.
        start(callback).apply { sheet().signIn("auth-code", "device-1", "unused") }.closesAfterFrames()
        start(callback, codeChallenge = "").apply { sheet().signIn("unused", "unused", "token-1") }.closesAfterFrames()
        // One entry per activity shows each sign-in was reported once, with no extra cancel at
        // destroy.
        assertEquals(listOf("code auth-code device-1", "token token-1"), callback.calls)
    }

    @Test
    fun closingWithoutSignInReportsTheLastFailureOrACancel() {
        val callback = Calls()
        start(callback).apply { sheet().close() }.closesAfterFrames()
        // The failure alone adds nothing; closing reports it once with its description instead of
        // the cancel message.
        start(callback).apply { sheet().fail("Network down"); sheet().close() }.closesAfterFrames()
        assertEquals(
            listOf("error 1001 User returns to main activity without auth", "error 1001 Network down"),
            callback.calls,
        )
    }

    @Test
    fun destroyedBeforeAResultReportsOneCancel() {
        val callback = Calls()
        // Destroyed while its sheet still shows, before any frame lets it finish.
        start(callback).pause().stop().destroy()
        assertEquals(listOf("error 1001 User returns to main activity from launcher"), callback.calls)
    }

    @Test
    fun secondStartWhileOneRunsIsRefused() {
        val first = Calls()
        val second = Calls()
        val running = start(first)
        // Refused at once on the second callback only, while the first activity keeps running.
        VKIDOneTapActivity.start("Car Race", "challenge", arrayOf(), 0, intArrayOf(), game, second)
        assertEquals(listOf("error 1002 Auth already in progress"), second.calls)
        // The first sign-in still completes and reports to the first callback.
        sheet().signIn("auth-code", "device-1", "unused")
        running.closesAfterFrames()
        assertEquals(listOf("code auth-code device-1"), first.calls)
    }

    @Test
    fun activityWithoutAStartFinishesAtOnce() {
        // Built without a start, the activity has nothing to report and finishes during setup.
        assertTrue(Robolectric.buildActivity(VKIDOneTapActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun sheetFollowsTheGameAndGetsOneTapServices() {
        game.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // Four values, one repeated, must yield a set of two one-tap services.
        val activity = start(Calls(), oAuth = intArrayOf(0, 2, 1, 2)).get()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertEquals(
            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            activity.window.insetsController!!.systemBarsBehavior,
        )
        assertEquals(setOf(OneTapOAuth.OK, OneTapOAuth.MAIL), sheet().oauths)
    }
}
