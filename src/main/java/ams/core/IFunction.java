/*
 * A function from X to Y whose eval may throw any exception.
 */
package ams.core;

public interface IFunction<X, Y> {
	Y eval(X x) throws Exception;
}
