/*
 * Keeps nine int values, in rising order, as public static non-final fields of an abstract class
 * with no methods.
 */
package app.resources;

/** Resource ids used by this package.
 */
 public abstract class IdIds{
	public static int idA = 2131230904;
	public static int idB = 2131231097;
	public static int idC = 2131231099;
	public static int idD = 2131231111;
	public static int idE = 2131231112;
	public static int idF = 2131231113;
	public static int idG = 2131231122;
	public static int idH = 2131231125;
	public static int idI = 2131231147;
}
