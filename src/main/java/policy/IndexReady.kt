/*
 * An index estimate that found the media index readable: every piece of the head range that holds
 * it is finished (estimate.IndexProbe).
 */
package policy

import app.cache3.PieceRange

data class IndexReady(val range: PieceRange) : IndexEstimate
