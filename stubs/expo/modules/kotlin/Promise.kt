// Stand-in for Expo's Promise: keeps what the native side resolves for the JavaScript caller.
package expo.modules.kotlin

class Promise {
  var settled = false
    private set
  var value: Any? = null
    private set

  fun resolve(value: Any?) {
    this.value = value
    settled = true
  }
}
