package ams.core;

/**
 * Rewriters change the given structure in place, one step per call.
 */
public interface IRewriter<L> {
	/**	Performs the rewriting.
	 * @param l	Data Structure to be rewritten.
	 * @return True if rewriting took place, false if no rewriting was done.
	 */
	boolean rewrite(L l);
}
