// Stand-in for React Native's ReactHost: it has no React context until an activity loads its main
// component; that context then keeps the activity as current while the activity is alive.
package com.facebook.react

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.ReactContext

class ReactHost(private val context: Context, val packages: List<ReactPackage>) {
  var currentReactContext: ReactContext? = null
    private set

  fun loadApp(activity: Activity, mainComponentName: String) {
    check(ReactNativeApplicationEntryPoint.loadedBy != null) { "React Native is not loaded" }
    val reactContext = currentReactContext ?: ReactContext(context).also { created ->
      currentReactContext = created
      packages.forEach { it.onReactContextCreated(created) }
    }
    reactContext.currentActivity = activity
    reactContext.mainComponentName = mainComponentName
  }

  fun onActivityDestroyed(activity: Activity) {
    currentReactContext?.takeIf { it.currentActivity === activity }?.currentActivity = null
  }
}
