/*
 * Evaluates an argument to a result of type R.
 */
package ams.core;

public interface IArgumentEvaluator<R> extends IFunction<AbstractArgument, R> {
}
