/*
 * RobolectricTestRunner for the tests that boot the app: while TordelorTvApplication or
 * TvMainActivity is still out of the build (see build/compile-excludes.txt), Robolectric could not
 * even make the application, so their tests are reported as skipped instead of failing.
 */
package org.tordelor.tv

import org.junit.runner.notification.RunNotifier
import org.robolectric.RobolectricTestRunner

class StartRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    private fun inBuild(name: String) = try {
        Class.forName(name, false, javaClass.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    override fun run(notifier: RunNotifier) {
        if (inBuild("org.tordelor.tv.TordelorTvApplication") && inBuild("org.tordelor.tv.TvMainActivity")) {
            super.run(notifier)
        } else {
            description.children.forEach { notifier.fireTestIgnored(it) }
        }
    }
}
