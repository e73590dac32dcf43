/*
 * Supplies the content for five routes, with kind picking the settings, browse, tabs, about or
 * license screen. Each branch takes the composer from p3 and, inside a U and p(false) bracket,
 * caches a callback built from the navigator. A new LicenseNavAction, NavigatorAction or ca.i_2 is
 * created and stored with e0 only when h returns true for the navigator or K returns j0.l_2.a;
 * otherwise the value K returned is reused. The license branch also reads componentId and part
 * from the arguments of the entry in p2.
 */
package app.navigation

import android.os.BaseBundle
import app.about.AboutScreenKt
import app.browse.BrowseScreenKt
import app.content.ScreenComposablesKt
import app.downloads.TabsKt
import app.licenses.LicensePart
import app.settings.SettingsScreenKt
import app.background.task.t0_2
import l6.g0_2

class ComposableRouteContent(
    @JvmField val navigator: g0_2,
    @JvmField val kind: Int,
) : (Any?, Any?, Any?, Any?) -> Any? {
    override operator fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
    ): Any? {
        // p1 and p4 are never read, and only the license branch reads p2.
        when (kind) {
            0 -> {
                val composer = p3 as j0.p_2
                // The order is U, then h and K, then e0 if needed, then p(false); kinds 0 and 3
                // cache two callbacks, each in its own bracket with its own number.
                composer.U(-826246732)
                val navController = navigator
                val changed = composer.h(navController)
                var navigate = composer.K()
                val empty: t0_2 = j0.l_2.a
                if (changed || navigate === empty) {
                    // Kind 0 of LicenseNavAction opens details for an id and a ContentType.
                    navigate = LicenseNavAction(navController, 0)
                    composer.e0(navigate)
                }
                val onNavigate = navigate as Function2<*, *, *>
                composer.p(false)
                composer.U(-826240621)
                val changedAgain = composer.h(navController)
                var open = composer.K()
                if (changedAgain || open === empty) {
                    // Stored and reused under the same rule, then cast to a three-argument
                    // function for SettingsScreen.
                    open = ca.i_2(1, navController)
                    composer.e0(open)
                }
                val onOpen = open as Function3<*, *, *, *>
                composer.p(false)
                SettingsScreenKt.SettingsScreen(onNavigate, onOpen, null, null, composer, 0)
                return Unit
            }

            1 -> {
                val composer = p3 as j0.p_2
                composer.U(-826210379)
                val navController = navigator
                val changed = composer.h(navController)
                var navigate = composer.K()
                if (changed || navigate === j0.l_2.a) {
                    // Browse uses kind 2 and tabs uses kind 3; both open details exactly as kind 0
                    // does.
                    navigate = LicenseNavAction(navController, 2)
                    composer.e0(navigate)
                }
                val onNavigate = navigate as Function2<*, *, *>
                composer.p(false)
                BrowseScreenKt.BrowseScreen(onNavigate, null, null, composer, 0)
                return Unit
            }

            2 -> {
                val composer = p3 as j0.p_2
                composer.U(-826191927)
                val navController = navigator
                val changed = composer.h(navController)
                var navigate = composer.K()
                if (changed || navigate === j0.l_2.a) {
                    navigate = LicenseNavAction(navController, 3)
                    composer.e0(navigate)
                }
                val onNavigate = navigate as Function2<*, *, *>
                composer.p(false)
                TabsKt.TabsScreen(onNavigate, null, composer, 0)
                return Unit
            }

            3 -> {
                val composer = p3 as j0.p_2
                composer.U(1010353234)
                val navController = navigator
                val changed = composer.h(navController)
                var openLicense = composer.K()
                val empty: t0_2 = j0.l_2.a
                if (changed || openLicense === empty) {
                    // Kind 6 falls to the licenses branch of LicenseNavAction, which builds the
                    // route from an id and an optional part.
                    openLicense = LicenseNavAction(navController, 6)
                    composer.e0(openLicense)
                }
                val onOpenLicense = openLicense as Function2<*, *, *>
                composer.p(false)
                composer.U(1010358432)
                val changedAgain = composer.h(navController)
                var back = composer.K()
                if (changedAgain || back === empty) {
                    // Back actions use NavigatorAction kind 4 here and kind 5 on the license
                    // screen.
                    back = NavigatorAction(navController, 4)
                    composer.e0(back)
                }
                val onBack = back as Function0<*>
                composer.p(false)
                AboutScreenKt.AboutScreen(onOpenLicense, onBack, composer, 0)
                return Unit
            }

            else -> {
                val entry = p2 as l6.l_2
                val composer = p3 as j0.p_2
                // When the entry has no arguments, componentId stays null and LicenseScreen is
                // still called with it.
                val arguments: BaseBundle? = entry.g()
                var part: LicensePart? = null
                val componentId = arguments?.getString("componentId")
                val partArguments: BaseBundle? = entry.g()
                if (partArguments != null) {
                    val partName = partArguments.getString("part")
                    if (partName != null) {
                        // Matches the part argument exactly against LicensePart names, the same
                        // form LicenseNavAction writes after ?part=; a missing or unknown name
                        // leaves part null.
                        val iterator = LicensePart.entries.iterator()
                        while (iterator.hasNext()) {
                            val candidate = iterator.next()
                            if (candidate.name == partName) {
                                part = candidate
                                break
                            }
                        }
                    }
                }
                composer.U(1010373216)
                val navController = navigator
                val changed = composer.h(navController)
                var back = composer.K()
                if (changed || back === j0.l_2.a) {
                    back = NavigatorAction(navController, 5)
                    composer.e0(back)
                }
                val onBack = back as Function0<*>
                composer.p(false)
                ScreenComposablesKt.LicenseScreen(componentId, part, onBack, composer, 0)
                return Unit
            }
        }
    }
}
