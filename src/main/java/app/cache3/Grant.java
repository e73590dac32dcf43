/*
 * Immutable set of seven byte amounts making up a grant, from share and playback through to the
 * pool and the gross quota. It is printed as Granted(...) with each amount named.
 */
package app.cache3;

/**
 * [poolBytes] — the whole pool; [grossQuotaBytes] — the gross fill quota.
 */
public record Grant(
	long shareBytes,
	long playbackBytes,
	long targetBytes,
	long readBytes,
	long indexBytes,
	long poolBytes,
	long grossQuotaBytes)
{
	@Override
	public String toString() {
		return "Granted(shareBytes=" + shareBytes
				+ ", playbackBytes=" + playbackBytes
				+ ", targetBytes=" + targetBytes
				+ ", readBytes=" + readBytes
				+ ", indexBytes=" + indexBytes
				+ ", poolBytes=" + poolBytes
				+ ", grossQuotaBytes=" + grossQuotaBytes
				+ ")";
	}
}
