/*
 * Exposes one permission name string as a constant in a nested holder class.
 */
package zallelio.hiddenhotel;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.example.hiddenhotel.permission.C2D_MESSAGE";
	}
}
