/*
 * A single Function2 that draws one of three composable screens from arguments captured when it is
 * built. switchId 0 selects IntrinsicsKt.titledRow, 1 selects ContentScreenKt.contentScreen, and
 * any other value selects UiUtils.connectionScreen. invoke(composer, changedFlags) casts each
 * stored field back to the type its branch expects. It then sets bit 0 of the stored flags, passes
 * them through Updater.updateChangedFlags, calls the screen and returns the shared unit instance.
 * The nine-argument constructor takes switchId from its caller, while the eight-argument one fixes
 * it at 1.
 */
package app.home;

import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.downloads.DownloadState;
import androidx.compose.ui.graphics.vector.ImageVector;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import androidx.compose.ui.Modifier;
import app.install.ConnectionState;
import app.player.KeyedRetryLoader;
import app.ui2.UiUtils;
import app.ui.content.ContentScreenKt;
import app.ui2.IntrinsicsKt;
import kotlin.Function;
import kotlin.Unit;

import java.util.List;

public final class ScreenContentLambda implements Function2 {

    /**
     * Selects the branch in invoke. Only 0 and 1 have their own cases; every other value, for
     * example 2 or -1, falls through to the connection-screen branch.
     */
    public final int switchId;
    public final Object screenState;
    public final Object controller;
    public final Object viewModel;
    public final Function callback;
    public final Object onAction;
    public final Object onDismiss;
    public final Object contentSource;
    /**
     * Holds the changed-flags captured from the enclosing call. invoke ORs in 1 before forwarding
     * them, so 6 becomes 7 and 7 stays 7.
     */
    public final int flags;

    /**
     * Field names do not describe what each branch reads. For example, contentSource holds the
     * ActionRunner in branch 0 but the last Function0 in the default branch. Callers must pass
     * values in the order that the chosen branch casts them.
     */
    public ScreenContentLambda(Object controllerExpr, Object downloadController, Object contentFilter,
                                Function currentState, Object contentKey, Object modifier,
                                Object enabled, int flags, int switchId) {
        this.switchId = switchId;
        this.screenState = controllerExpr;
        this.controller = downloadController;
        this.viewModel = contentFilter;
        this.callback = currentState;
        this.onAction = contentKey;
        this.onDismiss = modifier;
        this.contentSource = enabled;
        this.flags = flags;
    }

    /**
     * Argument order differs from field order here: contentSource receives the second argument and
     * controller the third. Branch 1 reads them back as content and networkState.
     */
    public ScreenContentLambda(DownloadState downloadState, FocusRequester contentSource,
                               FocusRequester controller, Function1 viewModel, Function1 callback,
                               Function0 onAction, Function0 onDismiss, int flags) {
        this.switchId = 1;
        this.screenState = downloadState;
        this.contentSource = contentSource;
        this.controller = controller;
        this.viewModel = viewModel;
        this.callback = callback;
        this.onAction = onAction;
        this.onDismiss = onDismiss;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return switch (this.switchId) {
            case 0 -> {
                // If the constructor was given a value of another type, the cast throws
                // ClassCastException. Null fields pass every cast unchanged.
                String controllerExpr = (String) this.screenState;
                ImageVector downloadController = (ImageVector) this.controller;
                List contentFilter = (List) this.viewModel;
                Function2 currentState = (Function2) this.callback;
                KeyedRetryLoader contentKey = (KeyedRetryLoader) this.onAction;
                Modifier handler = (Modifier) this.onDismiss;
                FocusRequester enabled = (FocusRequester) this.contentSource;
                // p2 must be a non-null Integer. It is only dereferenced, never used, so a null p2
                // throws NullPointerException before any drawing happens.
                Composer composer = (Composer) p1;
                ((Integer) p2).getClass();

                // Bit 0 is forced on before updateChangedFlags; for example, flags 4 becomes 5.
                int updatedFlags = this.flags | 1;

                IntrinsicsKt.titledRow(controllerExpr, downloadController, contentFilter, currentState,
                        (index, slug) -> { contentKey.setTarget(index, slug); return Unit.INSTANCE; }, handler, enabled, composer,
                        RecomposeScopeImplKt.updateChangedFlags(updatedFlags), 0);
                yield Unit.INSTANCE;
            }

            case 1 -> {
                // This branch is the only one the eight-argument constructor can reach, because
                // that constructor hard-codes switchId to 1.
                DownloadState settings = (DownloadState) this.screenState;
                FocusRequester content = (FocusRequester) this.contentSource;
                FocusRequester networkState = (FocusRequester) this.controller;
                Function1 errorState = (Function1) this.viewModel;
                Function1 onClearError = (Function1) this.callback;
                Function0 onNavigateAway = (Function0) this.onAction;
                Function0 onNavigateToReportError = (Function0) this.onDismiss;
                Composer composer = (Composer) p1;
                ((Integer) p2).intValue();

                int updatedFlags = this.flags | 1;

                ContentScreenKt.contentScreen(settings, content, networkState, errorState,
                        onClearError, onNavigateAway, onNavigateToReportError, composer,
                        RecomposeScopeImplKt.updateChangedFlags(updatedFlags));
                yield Unit.INSTANCE;
            }

            default -> {
                // Every field is a Function0 in this branch apart from the ConnectionState, so all
                // six callbacks must be Function0 instances.
                ConnectionState settings = (ConnectionState) this.screenState;
                Function0 networkState = (Function0) this.controller;
                Function0 recentSearches = (Function0) this.viewModel;
                Function0 successMessage = (Function0) this.callback;
                Function0 errorState = (Function0) this.onAction;
                Function0 retryAction = (Function0) this.onDismiss;
                Function0 clearError = (Function0) this.contentSource;
                Composer composer = (Composer) p1;
                ((Integer) p2).intValue();

                int updatedFlags = this.flags | 1;

                UiUtils.INSTANCE.showUpdateState(settings, networkState, recentSearches, successMessage,
                        errorState, retryAction, clearError, composer, RecomposeScopeImplKt.updateChangedFlags(updatedFlags));
                yield Unit.INSTANCE;
            }
        };
    }
}
