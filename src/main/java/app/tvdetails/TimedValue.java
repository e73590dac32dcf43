/*
 * Pairs a TvDetails value with the long timestamp it was stored with; both fields are fixed at
 * construction.
 */
package app.tvdetails;

import app.catalog.TvDetails;

public final class TimedValue {
   public final long timestamp;
   public final TvDetails value;

   public TimedValue(long timestamp, TvDetails value) {
      this.timestamp = timestamp;
      this.value = value;
   }
}
