/*
 * Checks that the click lambda reads the state's current value on each call rather than capturing
 * it once: swapping the value between clicks changes what runs.
 */
package app.navigation

import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Test

class GetAnimeFiltersContinuationTest {
    @Test
    fun aClickCallsTheCallbackTheStateHoldsAtThatMoment() {
        val calls = mutableListOf<String>()
        val model = mutableStateOf<() -> Unit>({ calls += "first" })
        val onClick = GetAnimeFiltersContinuation(model, 1)
        onClick()
        model.value = { calls += "second" }
        onClick()
        assertEquals(listOf("first", "second"), calls)
    }
}
