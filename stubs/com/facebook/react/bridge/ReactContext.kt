// Stand-in for React Native's ReactContext. Its JavaScript side is a plain list: each device event
// emitted through getJSModule is added, in order, as (name, data) for a JavaScript listener to read.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

class ReactContext(base: Context) : ContextWrapper(base) {
  var currentActivity: Activity? = null
  var mainComponentName: String? = null
  val jsEvents = mutableListOf<Pair<String, Any?>>()

  fun <T> getJSModule(type: Class<T>): T =
    type.cast(RCTDeviceEventEmitter { name, data -> jsEvents.add(name to data) })
}
