/*
 * Checks AppHealthModule through its JavaScript functions. Start needs a React context; it then
 * installs a default uncaught-exception handler that chains to the previous one, and it runs a
 * heartbeat thread that pings the main thread. Stop undoes both. blockMain drives the heartbeat
 * and main loopers by hand with Robolectric's clock to make main-thread waits of a chosen length.
 * drainHangs and takeLastCrash each hand their results back only once.
 */
package net.pelvavo.apphealth

import android.os.Looper
import net.pelvavo.antimatter.handlerThread
import net.pelvavo.antimatter.idle
import net.pelvavo.antimatter.js
import net.pelvavo.antimatter.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppHealthTest {
  private val original = Thread.getDefaultUncaughtExceptionHandler()
  /**
   * Records whatever the module's handler hands on.
   */
  private val previous = Thread.UncaughtExceptionHandler { _, e -> handedOn = e }
  private var handedOn: Throwable? = null

  @After
  fun restore() {
    // Stops the heartbeat and restores the handler after each test, so neither carries over into
    // the next one.
    js("AppHealth", "stop")
    Thread.setDefaultUncaughtExceptionHandler(original)
  }

  private fun start() {
    // Set before start, so the module's handler has this one to chain to.
    Thread.setDefaultUncaughtExceptionHandler(previous)
    launch()
    assertEquals(true, js("AppHealth", "start"))
  }

  /** Holds the main thread for [ms] while a fresh ping from the heartbeat waits on it. */
  private fun blockMain(ms: Long) {
    val main = shadowOf(Looper.getMainLooper())
    // First clears any ping already pending on either thread.
    idle("dcp0-app-health")
    main.idle()
    // One second later the heartbeat's next pulse posts a fresh ping, which then waits ms before
    // the main idle runs it.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    idle("dcp0-app-health")
    ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
    main.idle()
  }

  private fun drainedMs() = (js("AppHealth", "drainHangs") as List<*>).map { (it as Map<*, *>)["blockedMs"] }

  @Test
  fun startNeedsAReactContextInstallsOnceAndStopUndoesIt() {
    // Before launch there is no React context, so start gives false and no crash is saved.
    assertEquals(false, js("AppHealth", "start"))
    assertNull(js("AppHealth", "takeLastCrash"))
    start()
    val installed = Thread.getDefaultUncaughtExceptionHandler()
    assertNotSame(previous, installed)
    assertEquals(true, js("AppHealth", "start"))
    // A second start keeps the handler that the first one installed.
    assertSame(installed, Thread.getDefaultUncaughtExceptionHandler())
    blockMain(3000)
    val heartbeat = handlerThread("dcp0-app-health")
    js("AppHealth", "stop")
    heartbeat.join(5000)
    assertFalse(heartbeat.isAlive)
    assertSame(previous, Thread.getDefaultUncaughtExceptionHandler())
    // Stop also cleared the 3000 ms hang recorded just before it.
    assertEquals(emptyList<Any>(), drainedMs())
  }

  /** start races its first pulse on the new heartbeat thread; a lost race shows in about one start in a hundred. */
  @Test
  fun everyStartPingsTheMainThread() {
    launch()
    val main = shadowOf(Looper.getMainLooper())
    repeat(1000) {
      assertEquals(true, js("AppHealth", "start"))
      idle("dcp0-app-health")
      // Each start must leave a ping waiting on the main thread.
      assertFalse(main.isIdle)
      main.idle()
      js("AppHealth", "stop")
    }
  }

  @Test
  fun mainThreadWaitsOf3sOrMoreAreDrainedOldestFirst() {
    start()
    blockMain(3000)
    // 2999 ms is under the limit and is not kept, while 3000 and 7000 are kept, oldest first.
    blockMain(2999)
    blockMain(7000)
    val hangs = js("AppHealth", "drainHangs") as List<*>
    assertEquals(listOf(3000, 7000), hangs.map { (it as Map<*, *>)["blockedMs"] })
    assertEquals(setOf("blockedMs", "at"), (hangs[0] as Map<*, *>).keys)
    assertEquals(emptyList<Any>(), drainedMs())
  }

  @Test
  fun onlyTheNewestTenHangsAreKept() {
    start()
    // This makes eleven hangs, from 3001 to 3011 ms, and the oldest one, 3001, is dropped.
    for (ms in 3001L..3011L) blockMain(ms)
    assertEquals((3002..3011).toList(), drainedMs())
  }

  @Test
  fun uncaughtExceptionIsSavedHandedOnAndTakenOnce() {
    start()
    val crash = IllegalStateException("x".repeat(9000))
    Thread { throw crash }.apply { start(); join() }
    assertSame(crash, handedOn)
    val saved = js("AppHealth", "takeLastCrash") as Map<*, *>
    assertEquals("IllegalStateException", saved["name"])
    assertEquals(crash.message, saved["message"])
    // The 9000-character message is kept whole, but the stack is cut to its first 8000 characters.
    assertEquals(crash.stackTraceToString().take(8000), saved["stack"])
    assert((saved["at"] as Long) > 0)
    assertNull(js("AppHealth", "takeLastCrash"))
  }
}
