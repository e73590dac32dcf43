/*
 * The companion of Platform (Platform.Companion). It is itself a Platform and passes every clock
 * reading and log call on to AndroidPlatform, the one platform the app runs on, so
 * Platform.current() and Platform.Companion lead to the same clocks and the same logcat output.
 */
package platform

import org.tordelor.common.platform.AndroidPlatform
import org.tordelor.common.platform.Platform

object PlatformCompanion : Platform by AndroidPlatform()
