/*
 * Marks the Hilt service component for TorrentDownloadService as an entry point;
 * InjectableService.onCreate casts the generated component to this type before reading its
 * providers.
 */
package app.torrent.download;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

import org.tordelor.torrent.service.TorrentDownloadService;

@OriginatingElement(topLevelClass = TorrentDownloadService.class)
@InstallIn({ServiceComponent.class})
@GeneratedEntryPoint
public interface ServiceEntryPoint {
}
