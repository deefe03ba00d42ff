// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the app's release level and the
// new-architecture (fabric) flag.
package com.facebook.react.defaults

import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  lateinit var releaseLevel: ReleaseLevel
  val fabricEnabled = true
}
