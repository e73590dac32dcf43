/*
 * Value object for a Transition to a target index with a reason; equality and hashing use both
 * fields, so two nodes to index 2 with different reasons are distinct.
 */
package app.player;

import fallback.FallbackReason;

public final class SwitchNode implements Transition {
   public final int toIndex;
   public final FallbackReason reason;

   public SwitchNode(int toIndex, FallbackReason reason) {
      this.toIndex = toIndex;
      this.reason = reason;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SwitchNode)) {
         return false;
      } else {
         SwitchNode node = (SwitchNode) other;
         if (this.toIndex != node.toIndex) {
            return false;
         } else {
            return this.reason == node.reason;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Combines the same two fields that equals compares, so equal nodes always share a hash;
      // toIndex 2 contributes 62.
      return this.reason.hashCode() + Integer.hashCode(this.toIndex) * 31;
   }

   @Override
   public final String toString() {
      return "SwitchNode(toIndex=" + this.toIndex + ", reason=" + this.reason + ")";
   }
}
