/*
 * Constant for the app's package-scoped C2D_MESSAGE permission name.
 */
package il.meltarel.volumecontrolads;

public final class Manifest {
   public static final class permission {
      public static final String C2D_MESSAGE = "il.meltarel.volumecontrolads.permission.C2D_MESSAGE";
   }
}
