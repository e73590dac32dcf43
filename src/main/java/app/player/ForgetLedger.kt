/*
 * Notes the piece indexes a stream session forgot; it starts empty.
 */
package app.player

class ForgetLedger {
    @Volatile var indexes: Set<Int> = emptySet()
}
