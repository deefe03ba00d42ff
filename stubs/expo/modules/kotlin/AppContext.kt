// Stand-in for Expo's AppContext: the modules with the React context and activity they run in, and
// JavaScript's way in to them.
package expo.modules.kotlin

import android.app.Activity
import com.facebook.react.bridge.ReactContext
import expo.modules.kotlin.modules.Module

class AppContext(modules: List<Class<out Module>>) {
  var reactContext: ReactContext? = null
  val currentActivity: Activity? get() = reactContext?.currentActivity

  val definitions = modules
    .map { type -> type.getDeclaredConstructor().newInstance().also { it.appContext = this }.definition() }
    .associateBy { it.name }

  /**
   * Calls [function] of the module named [module], as requireNativeModule(module)[function](...args)
   * does in JavaScript: a Function gives its value, an AsyncFunction its [Promise].
   */
  fun call(module: String, function: String, vararg args: Any?): Any? =
    definitions.getValue(module).functions.getValue(function)(args.toList())
}
