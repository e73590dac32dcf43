/*
 * Empty entry point installed in the singleton component; HiltTordelorTvApplicationBase casts the
 * application component to it before reaching the cache manager.
 */
package org.tordelor.tv;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(SingletonComponent.class)
@OriginatingElement(
    topLevelClass = TordelorTvApplication.class
)
@GeneratedEntryPoint
public interface SingletonEntryPoint {
}
