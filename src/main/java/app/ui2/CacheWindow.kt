/*
 * The cache window of the settings screen (CacheSettingsContent's "Кэш видео" row opens it): its
 * main view with the usage and the two buttons, the budget choice, or the confirmation before
 * clearing, switched by a CacheScreen kept while the window is open. It was a member of UiUtils,
 * whose other members include copies of library code that can't be built, so it lives here.
 */
package app.ui2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.window.Dialog
import app.cache.settings.CacheBudgetDialog as BudgetDialog
import app.cache.settings.CacheScreen
import app.cache.settings.CacheSettingsContent
import app.cache.settings.CacheState
import app.cache.settings.ClearCacheDialog as ClearConfirmDialog
import app.cache.settings.ClearState
import app.cache2.CacheBudgetOptions

    @Composable
    fun showCacheState(
        cacheState: CacheState,
        budgetOptions: CacheBudgetOptions?,
        clearState: ClearState,
        onClear: () -> Unit,
        onBudget: (Long?) -> Unit,
        onDismiss: () -> Unit
    ) {
        // screen picks which of the three views is drawn and is passed, together with expanded, to
        // CacheSettingsContent as mutable state. It survives recomposition but resets to Main when
        // this composable leaves composition.
        val screen = remember {
            mutableStateOf(CacheScreen.Main)
        }
        val expanded = remember {
            mutableStateOf(false)
        }
        val focusRequester = remember {
            FocusRequester()
        }
        val secondFocusRequester = remember {
            FocusRequester()
        }
        when {
            // The budget view needs options. When screen is Budget but budgetOptions is null, the
            // main content is drawn instead and screen keeps its Budget value.
            screen.value == CacheScreen.Budget && budgetOptions != null -> {
                // Keyed on onBudget so a new callback is picked up; after reporting the choice,
                // the view returns to Main.
                val onSelect: (Long?) -> Unit = remember(onBudget) {
                    { budget ->
                        onBudget(budget)
                        screen.value = CacheScreen.Main
                    }
                }
                val onBack: () -> Unit = remember {
                    { screen.value = CacheScreen.Main }
                }

                BudgetDialog(budgetOptions, onSelect, onBack)
            }
            screen.value == CacheScreen.Clear -> {
                // Confirm runs onClear and then returns to Main, while back returns to Main
                // without clearing.
                val onConfirm: () -> Unit = remember(onClear) {
                    {
                        onClear()
                        screen.value = CacheScreen.Main
                    }
                }
                val onBack: () -> Unit = remember {
                    { screen.value = CacheScreen.Main }
                }

                ClearConfirmDialog(onConfirm, onBack)
            }
            else -> {
                Dialog(onDismiss) {
                    CacheSettingsContent(
                        cacheState,
                        clearState,
                        budgetOptions,
                        focusRequester,
                        secondFocusRequester,
                        expanded,
                        screen
                    )
                }
            }
        }
    }
