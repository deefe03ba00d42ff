// Stand-in for React Native's ReactPackage: a part of the app that the host tells of each new
// React context.
package com.facebook.react

import com.facebook.react.bridge.ReactContext

interface ReactPackage {
  fun onReactContextCreated(reactContext: ReactContext)
}
