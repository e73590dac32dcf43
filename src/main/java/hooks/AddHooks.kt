/*
 * A hook that tests may install around adding a torrent file to the session. Nothing installs one
 * in the app, so hook stays null; the add task refuses to run with a hook it cannot use.
 */
package hooks

import java.util.concurrent.atomic.AtomicReference

object AddHooks {
    val hook: AtomicReference<Any?> = AtomicReference(null)
}
