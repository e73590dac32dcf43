/*
 * Abstract base tying the view-model component to the view-model factories entry point;
 * ViewModelComponentImpl supplies both maps that entry point asks for.
 */
package org.tordelor.tv;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewModelComponentBase implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}
