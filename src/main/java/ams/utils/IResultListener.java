/*
 * Callback through which a producer hands over one finished result of type R.
 */
package ams.utils;

public interface IResultListener <R> {
	public void onResultReady(R result);
}
