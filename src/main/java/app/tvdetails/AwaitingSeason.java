/*
 * A SeasonState value for a single season number; two AwaitingSeason instances are equal exactly
 * when their numbers match.
 */
package app.tvdetails;

public final class AwaitingSeason implements SeasonState {
   public final int season;

   public AwaitingSeason(int season) {
      this.season = season;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AwaitingSeason)) {
         return false;
      } else {
         return this.season == ((AwaitingSeason) other).season;
      }
   }

   /**
    * Integer.hashCode returns the number itself, so AwaitingSeason(3) hashes to 3 and equal
    * instances always hash alike.
    */
   @Override
   public final int hashCode() {
      return Integer.hashCode(this.season);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("AwaitingSeason(season=");
      builder.append(this.season);
      builder.append(')');
      return builder.toString();
   }
}
