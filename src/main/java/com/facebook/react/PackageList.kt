// The app's autolinked React Native packages, as React Native's tooling would generate them.
package com.facebook.react

import android.app.Application
import expo.modules.ExpoModulesPackage
import expo.modules.ExpoModulesPackageList

class PackageList(application: Application) {
  val packages: List<ReactPackage> = listOf(ExpoModulesPackage(ExpoModulesPackageList.modulesList))
}
