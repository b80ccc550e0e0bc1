/*
 * Keeps int values in public static non-final fields of an abstract class with no methods. The
 * values fall into three ranges: the dimen fields in the middle, the dimenSmall letter fields
 * below them, and the dimenSmall fields ending in 0 above them.
 */
package app.resources;

/** Resource ids used by this package.
 */
 public abstract class DimenIds{
	/**
	 * dimenA through dimenJ are ten consecutive values. After them the dimen group keeps rising,
	 * with gaps, up to dimenZ.
	 */
	public static int dimenA = 2131166022;
	public static int dimenB = 2131166023;
	public static int dimenC = 2131166024;
	public static int dimenD = 2131166025;
	public static int dimenE = 2131166026;
	public static int dimenF = 2131166027;
	public static int dimenG = 2131166028;
	public static int dimenH = 2131166029;
	public static int dimenI = 2131166030;
	public static int dimenJ = 2131166031;
	public static int dimenK = 2131166036;
	public static int dimenL = 2131166037;
	public static int dimenM = 2131166125;
	public static int dimenN = 2131166126;
	public static int dimenO = 2131166128;
	public static int dimenP = 2131166132;
	public static int dimenQ = 2131166133;
	public static int dimenR = 2131166134;
	public static int dimenS = 2131166146;
	public static int dimenT = 2131166147;
	public static int dimenU = 2131166148;
	public static int dimenV = 2131166149;
	public static int dimenW = 2131166150;
	public static int dimenX = 2131166171;
	public static int dimenY = 2131166173;
	public static int dimenZ = 2131166191;
	/**
	 * From here to dimenSmallZ the letter fields rise and stay below dimenA. The interleaved
	 * fields ending in 0 rise on their own and start above dimenZ, so in this block declaration
	 * order does not match value order.
	 */
	public static int dimenSmallA = 2131165284;
	public static int dimenSmallA0 = 2131166202;
	public static int dimenSmallB = 2131165299;
	public static int dimenSmallB0 = 2131166236;
	public static int dimenSmallC = 2131165303;
	public static int dimenSmallC0 = 2131166249;
	public static int dimenSmallD = 2131165304;
	/**
	 * dimenSmallD0 through dimenSmallG0 are four consecutive values.
	 */
	public static int dimenSmallD0 = 2131166262;
	public static int dimenSmallE = 2131165309;
	public static int dimenSmallE0 = 2131166263;
	public static int dimenSmallF = 2131165315;
	public static int dimenSmallF0 = 2131166264;
	public static int dimenSmallG = 2131165324;
	public static int dimenSmallG0 = 2131166265;
	public static int dimenSmallH = 2131165325;
	public static int dimenSmallI = 2131165331;
	public static int dimenSmallJ = 2131165392;
	public static int dimenSmallK = 2131165393;
	public static int dimenSmallL = 2131165396;
	public static int dimenSmallM = 2131165397;
	public static int dimenSmallN = 2131165398;
	public static int dimenSmallO = 2131165458;
	public static int dimenSmallP = 2131165460;
	public static int dimenSmallQ = 2131165462;
	public static int dimenSmallR = 2131165463;
	public static int dimenSmallS = 2131165669;
	public static int dimenSmallT = 2131165851;
	public static int dimenSmallU = 2131165856;
	public static int dimenSmallV = 2131166006;
	public static int dimenSmallW = 2131166007;
	public static int dimenSmallX = 2131166008;
	public static int dimenSmallY = 2131166014;
	/**
	 * These fields are not final, so they are not compile-time constants: they cannot be switch
	 * case labels, and an assignment anywhere changes the value for every reader.
	 */
	public static int dimenSmallZ = 2131166017;
}
