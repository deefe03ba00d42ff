// The app's Expo module classes, as Expo's autolinking would generate them.
package expo.modules

import net.pelvavo.apphealth.AppHealthModule
import net.pelvavo.framemetrics.FrameMetricsModule
import net.pelvavo.windowshot.WindowShotModule

object ExpoModulesPackageList {
  val modulesList = listOf(
    AppHealthModule::class.java,
    FrameMetricsModule::class.java,
    WindowShotModule::class.java,
  )
}
