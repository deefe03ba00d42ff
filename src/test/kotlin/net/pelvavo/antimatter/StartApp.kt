package net.pelvavo.antimatter

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start command (see README), kept out of the test run: Robolectric, as Android's host,
 * creates MainApplication from the manifest and launches MainActivity through its launcher intent.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
  @Test
  fun start() {
    val activity = launch().get()
    val context = app().reactHost.currentReactContext!!
    println("${app().getString(R.string.app_name)}: ${activity.localClassName} is up with theme " +
      activity.resources.getResourceEntryName(activity.themeResId))
    println("JavaScript root component loaded: ${context.mainComponentName}")
    expo().definitions.values.forEach { println("JavaScript can call ${it.name}: ${it.functions.keys.joinToString()}") }
  }
}
