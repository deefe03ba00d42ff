// Stand-in for React Native's DeviceEventManagerModule: its emitter sends device events to
// JavaScript.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  fun interface RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?)
  }
}
