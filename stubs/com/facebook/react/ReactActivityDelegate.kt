// Stand-in for React Native's ReactActivityDelegate: loads the activity's main component into the
// application's React host and shows a plain root view.
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout

open class ReactActivityDelegate(val activity: Activity, val mainComponentName: String?) {
  private val host get() = (activity.application as ReactApplication).reactHost!!

  open fun onCreate(savedInstanceState: Bundle?) {
    host.loadApp(activity, mainComponentName!!)
    activity.setContentView(FrameLayout(activity))
  }

  open fun onDestroy() {
    host.onActivityDestroyed(activity)
  }
}
