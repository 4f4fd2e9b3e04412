/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package ellabex.com.firebanalberta;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="ellabex.com.firebanalberta.permission.C2D_MESSAGE";
  }
}
