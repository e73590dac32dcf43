package app.background;

import org.libtorrent4j.swig.partial_piece_info;

final public class PartialPiece {
    public final partial_piece_info info;

    public PartialPiece(partial_piece_info pi) {
        this.info = pi;
    }
}
