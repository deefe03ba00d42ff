// Stand-in for React Native's ReactNativeApplicationEntryPoint: records that React Native was
// loaded, and for which application.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  var loadedBy: Context? = null
    private set

  fun loadReactNative(context: Context) {
    loadedBy = context
  }
}
