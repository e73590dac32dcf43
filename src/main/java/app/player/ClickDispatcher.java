/*
 * One OnClickListener type serves several player buttons: kind selects the branch, and show is
 * cast to the object that branch needs. Kinds 0 and 1 fire callbacks, kind 2 flips fullscreen,
 * kinds 3 and 5 reset track selection and close the settings popup, and kind 4 opens or closes
 * settings submenus. Any other kind drives the overflow animation. A show whose type does not
 * match its kind fails with ClassCastException on click.
 */
package app.player;

import android.view.View;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.recyclerview.widget.RecyclerView;
import app.controls.ControlLayout;
import app.controls.ControlView;
import app.controls.OptionsAdapter;
import app.controls.SettingHolder;
import app.controls.SettingsAdapter;
import app.controls.TrackAdapter;
import java.util.Objects;
import kotlin.jvm.functions.Function0;
import org.tordelor.tv.R;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object show;

    public ClickDispatcher(final int kind, final Object show) {
        this.kind = kind;
        this.show = show;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 2: {
                final ControlView controlView = (ControlView)this.show;
                // Reads the current fullscreen field and writes its negation, so each click
                // alternates the mode.
                controlView.setFullscreen(!controlView.fullscreen);
                return;
            }
            case 3: {
                final ControlView controlView = ((TrackAdapter)this.show).controlView;
                final Player player = controlView.player;
                // Proceeds only when a player is present and allows command 29; otherwise the
                // click does nothing and the popup stays open.
                if (player != null && player.isCommandAvailable(29)) {
                    final TrackSelectionParameters parameters = controlView.player.getTrackSelectionParameters();
                    final Player currentPlayer = controlView.player;
                    // Reset audio selection to automatic
                    currentPlayer.setTrackSelectionParameters(parameters.buildUpon().clearOverridesOfType(1).setTrackTypeDisabled(1, false).build());
                    final SettingsAdapter settingsAdapter = controlView.settingsAdapter;
                    final String string = controlView.getResources().getString(R.string.exo_track_selection_auto);
                    // The settings adapter's secondary text at index 1 is switched to the
                    // localized auto label, so that row shows the new choice.
                    settingsAdapter.subTexts[1] = string;
                    controlView.settingsWindow.dismiss();
                }
                return;
            }
            case 4: {
                final SettingHolder holder = (SettingHolder)this.show;
                final ControlView controlView = holder.controlView;
                final RecyclerView.Adapter bindingAdapter = holder.bindingAdapter;
                // position stays -1 unless the holder is bound, is attached to a RecyclerView that
                // has an adapter, and that adapter is the holder's own binding adapter. A detached
                // or nested holder therefore falls through to the dismiss branch.
                int position = -1;
                if (bindingAdapter != null) {
                    final RecyclerView recyclerView = holder.ownerRecyclerView;
                    if (recyclerView != null) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            final int globalPosition = holder.ownerRecyclerView.getAdapterPositionInRecyclerView(holder);
                            if (globalPosition != -1 && holder.bindingAdapter == adapter) {
                                position = globalPosition;
                            }
                        }
                    }
                }
                final View settingsButton = controlView.settingsButton;
                // Row 0 opens the options list and row 1 opens the track list, both anchored to
                // the settings button. That button must be non-null, or requireNonNull throws.
                if (position == 0) {
                    final OptionsAdapter optionsAdapter = controlView.optionsAdapter;
                    Objects.requireNonNull(settingsButton);
                    controlView.showSettingsWindow(optionsAdapter, settingsButton);
                } else if (position == 1) {
                    final TrackAdapter trackAdapter = controlView.trackAdapter;
                    Objects.requireNonNull(settingsButton);
                    controlView.showSettingsWindow(trackAdapter, settingsButton);
                } else {
                    controlView.settingsWindow.dismiss();
                }
                return;
            }
            case 5: {
                final ControlView controlView = ((TrackAdapter)this.show).controlView;
                final Player player = controlView.player;
                if (player != null && player.isCommandAvailable(29)) {
                    final TrackSelectionParameters parameters = controlView.player.getTrackSelectionParameters();
                    // Uses the same guard as kind 3, but clears overrides of track type 3 instead
                    // and leaves the settings texts untouched before dismissing.
                    controlView.player.setTrackSelectionParameters(parameters.buildUpon().clearOverridesOfType(3).e().g(null).i().build());
                    controlView.settingsWindow.dismiss();
                }
                return;
            }
            default: {
                final ControlLayout controlLayout = (ControlLayout)this.show;
                // reset runs first on every click. After that, only the show-overflow and
                // hide-overflow ids start an animator; any other id stops after the reset.
                controlLayout.reset();
                if (view.getId() == R.id.exo_overflow_show) {
                    controlLayout.overflowShowAnimator.start();
                } else if (view.getId() == R.id.exo_overflow_hide) {
                    controlLayout.overflowHideAnimator.start();
                }
                return;
            }
        }
    }
}
