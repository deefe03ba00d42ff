// Stand-in for React Native's Arguments and WritableMap: a plain map handed to JavaScript.
package com.facebook.react.bridge

class WritableMap : HashMap<String, Any?>() {
  fun putDouble(key: String, value: Double) {
    put(key, value)
  }
}

object Arguments {
  fun createMap() = WritableMap()
}
