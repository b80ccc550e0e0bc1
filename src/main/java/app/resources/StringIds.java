package app.resources;

/** Resource ids used by this package.
 */
 public abstract class StringIds{
	/**
	 * Fields are not final, so callers read each value at run time, not at compile time.
	 */
	public static int stringA = 2131361794;
	public static int stringB = 2131361834;
	public static int stringC = 2131361847;
}
