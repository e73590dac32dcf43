/*
 * Hilt view model that exposes the injected UpdateInstaller and uses its stateScope flow as the
 * screen's state.
 */
package app.install

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class TvUpdateViewModel @Inject constructor(
    val controller: UpdateInstaller
) : ViewModel() {

    val state: StateFlow<*> = controller.stateScope
}
