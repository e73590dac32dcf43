/*
 * Renders a navigation destination as a four-argument composable function, with kind fixed at
 * construction. Kind 0 calls the stored composable lambda directly. Kind 1 reads a "slug" string
 * from the back stack entry and passes it to the lambda. Any other kind draws a details card for
 * the target, with a click handler that is remembered.
 */
package app.navigation2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.navigation.NavBackStackEntry
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import app.anime.ContentItem
import app.navigation.GetAnimeFiltersContinuation
import app.ui.ContentUtils
import androidx.compose.runtime.State

class ComposableRoute(val kind: Int, val payload: Any) :
    Function4<AnimatedContentScope, Any, Composer, Int, Unit> {

    override fun invoke(
        scope: AnimatedContentScope,
        target: Any,
        composer: Composer,
        i: Int,
    ) {
        when (kind) {
            0 -> {
                (payload as ComposableLambda).invoke(composer, 0)
            }
            1 -> {
                val arguments = (target as NavBackStackEntry).arguments
                val slug = arguments?.getString("slug")
                // If the arguments bundle or the slug key is missing, the destination stays empty
                // instead of failing.
                if (slug != null) {
                    (payload as ComposableLambda).invoke(slug, composer, 0)
                }
            }
            else -> {
                val content = target as ContentItem
                composer.startReplaceableGroup(-2130854403)
                val model = payload as State<*>
                // The handler is created once for this composition slot and reused on
                // recomposition, so the same instance reaches DetailsCard each time.
                var visibilityController = composer.rememberedValue()
                if (visibilityController == Composer.Empty) {
                    visibilityController = GetAnimeFiltersContinuation(model, 1)
                    composer.updateRememberedValue(visibilityController)
                }
                val onClick = visibilityController as Function0<*>
                composer.endReplaceableGroup()
                // The flags evaluate as ((i shr 3) and 0xe) or 0xd80. For i = 0x50 this gives 0xa
                // and 0xe = 0xa, then 0xa or 0xd80 = 0xd8a.
                val card: @Composable () -> Unit = { ContentUtils.DetailsCard(content, null, onClick as () -> Unit) }
                composableLambdaInstance(-2130854403, false, card).invoke(composer, i shr 3 and 0xe or 0xd80)
            }
        }
    }
}
