// Stand-in for Expo's package: creates the given module classes in one AppContext, which follows
// the host's React context.
package expo.modules

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactContext
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module

class ExpoModulesPackage(modules: List<Class<out Module>>) : ReactPackage {
  val appContext = AppContext(modules)

  override fun onReactContextCreated(reactContext: ReactContext) {
    appContext.reactContext = reactContext
  }
}
