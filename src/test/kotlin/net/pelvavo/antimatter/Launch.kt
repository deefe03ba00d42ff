package net.pelvavo.antimatter

import android.os.HandlerThread
import expo.modules.ExpoModulesPackage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

fun app() = RuntimeEnvironment.getApplication() as MainApplication

/** MainActivity as the launcher builds it, through the app's launch intent, not yet created. */
fun build(): ActivityController<MainActivity> =
  Robolectric.buildActivity(MainActivity::class.java, app().packageManager.getLaunchIntentForPackage(app().packageName))

/** Starts MainActivity as the launcher does. */
fun launch() = build().setup()

/** The app's Expo modules, as its React host holds them. */
fun expo() = (app().reactHost.packages.single() as ExpoModulesPackage).appContext

/** Calls a module function by name, as JavaScript's requireNativeModule(module)[function] does. */
fun js(module: String, function: String, vararg args: Any?) = expo().call(module, function, *args)

/** The newest HandlerThread called [name]. */
fun handlerThread(name: String) =
  Thread.getAllStackTraces().keys.filter { it.name == name }.maxBy { it.id } as HandlerThread

/** Runs what is due on the newest HandlerThread called [name]. */
fun idle(name: String) = shadowOf(handlerThread(name).looper).idle()
