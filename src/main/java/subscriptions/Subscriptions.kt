/*
 * Subscriptions by target id (SubscriptionRegistry), each one active until cancelled. OneArgLambda's
 * cleanup takes an active subscription out of the registry only while it is still the one stored
 * for its target.
 */
package subscriptions

import java.util.concurrent.ConcurrentHashMap

/** What is subscribed to, named by its id. */
class SubscriptionTarget(val id: String)

class Subscription {
    @Volatile
    var active: Boolean = true

    fun cancel() {
        active = false
    }
}

class SubscriptionRegistry {
    val subscriptions: ConcurrentHashMap<String, Subscription> = ConcurrentHashMap()
}
