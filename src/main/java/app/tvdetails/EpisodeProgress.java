/*
 * Immutable value holding one episode's watch progress (percent, position, duration and update
 * time), with value equality over all four fields.
 */
package app.tvdetails;

public final class EpisodeProgress {
   public final float percent;
   public final long positionMs;
   public final long updatedAtMillis;
   public final long durationMs;

   public EpisodeProgress(float percent, long positionMs, long updatedAtMillis, long durationMs) {
      this.percent = percent;
      this.positionMs = positionMs;
      this.updatedAtMillis = updatedAtMillis;
      this.durationMs = durationMs;
   }

   /**
    * percent is compared with Float.compare rather than ==, so NaN equals NaN and 0.0f differs
    * from -0.0f; the three longs must match exactly.
    */
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof EpisodeProgress)) {
         return false;
      } else {
         EpisodeProgress progress = (EpisodeProgress) other;
         if (Float.compare(this.percent, progress.percent) != 0) {
            return false;
         } else if (this.positionMs != progress.positionMs) {
            return false;
         } else if (this.updatedAtMillis != progress.updatedAtMillis) {
            return false;
         } else {
            return this.durationMs == progress.durationMs;
         }
      }
   }

   /**
    * Combines the fields in declaration order with the usual multiplier 31. This stays consistent
    * with equals, since both use every field and Float.hashCode separates the same float bit
    * patterns that Float.compare does.
    */
   @Override
   public final int hashCode() {
      return ((Float.hashCode(this.percent) * 31 + Long.hashCode(this.positionMs)) * 31 + Long.hashCode(this.updatedAtMillis)) * 31 + Long.hashCode(this.durationMs);
   }

   /**
    * Prints all four fields, for example EpisodeProgress(percent=0.5, positionMs=600000,
    * updatedAtMillis=1, durationMs=1200000).
    */
   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("EpisodeProgress(percent=");
      builder.append(this.percent);
      builder.append(", positionMs=");
      builder.append(this.positionMs);
      builder.append(", updatedAtMillis=");
      builder.append(this.updatedAtMillis);
      builder.append(", durationMs=");
      builder.append(this.durationMs);
      builder.append(')');
      return builder.toString();
   }
}
