/*
 * Deferred composable call with two variants chosen by $r8$classId. Id 0 renders
 * LoaderSections.KeyedListSection from a tab list, a label, an i1.f_2, a content lambda, a
 * KeyedRetryLoader and a title. Id 1 renders SectionsKt.ListSection from three strings, a
 * callback, a detail string and a v0.o_2. Both constructors pack their values into the same
 * generic fields, so each field's meaning depends on the id, and invoke casts them back
 * accordingly.
 */
package app.player;

import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import loader.LoaderSections;
import sections.SectionsKt;

public final class ModuleLaunchTask implements Function2 {
  /**
   * Selects the cast layout in invoke; a mismatched id would throw ClassCastException at the first
   * cast.
   */
  public final int $r8$classId;
    public final String label;
    public final String $title;
    public final Object obj;
    public final Object paint;
    public final Object payload;
    public final Object target;
    public final int $flags;
    public final int $mode;

    /**
     * Field layout for id 0: obj holds the tabs, paint the i1.f_2, payload the content lambda and
     * target the loader.
     */
    public ModuleLaunchTask(List
     tabs,
      String indeterminate,
      i1.f_2 call,
      Function2 testId,
      KeyedRetryLoader timestamp,
      String progressBarDebugInfo,
      int i,
      int j) {
      this.$r8$classId = 0;
     this.obj = tabs;
      this.label = indeterminate;
      this.paint = call;
      this.payload = testId;
      this.target = timestamp;
      this.$title = progressBarDebugInfo;
      this.$flags = i;
      this.$mode = j;
   }

   /**
    * Field layout for id 1: obj holds color, paint the callback, payload expanded and target
    * padding.
    */
   public ModuleLaunchTask(String label, String iconName, String color, Function0 callback, String expanded, v0.o_2 padding, int pos, int length) {
      this.$r8$classId = 1;
      this.label = label;
      this.$title = iconName;
      this.obj = color;
      this.paint = callback;
      this.payload = expanded;
      this.target = padding;
      this.$flags = pos;
      this.$mode = length;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      switch (this.$r8$classId) {
         case 0: {
            List tabs = (List)this.obj;
            i1.f_2 call = (i1.f_2)this.paint;
            Function2 content = (Function2)this.payload;
            KeyedRetryLoader loader = (KeyedRetryLoader)this.target;
            j0.p_2 composerImpl = (j0.p_2)composer;
            ((Integer)changed).intValue();
            // Only bit 0 is forced on before passing; $mode goes through unchanged as the last
            // argument.
            int updatedFlags = j0.d_2.Z(this.$flags | 1);
            LoaderSections.KeyedListSection(tabs, this.label, call, content, loader, this.$title, composerImpl, updatedFlags, this.$mode);
            break;
         }
         default: {
            String name = (String)this.obj;
            Function0 callback = (Function0)this.paint;
            String detail = (String)this.payload;
            v0.o_2 modifier = (v0.o_2)this.target;
            j0.p_2 composerImpl = (j0.p_2)composer;
            ((Integer)changed).intValue();
            int updatedFlags = j0.d_2.Z(this.$flags | 1);
            SectionsKt.ListSection(this.label, this.$title, name, callback, detail, modifier, composerImpl, updatedFlags, this.$mode);
            break;
         }
      }
      return Unit.INSTANCE;
   }
}
