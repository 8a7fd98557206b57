package se.galvolin.test.worddomination;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	/**
	 * Full permission name; its prefix is the worddomination package, not the test package this
	 * class is in.
	 */
	public static final class permission {
		public static final String C2D_MESSAGE="se.galvolin.worddomination.permission.C2D_MESSAGE";
	}
}
