/*
 * Wraps a success probability; toString shows three decimals, e.g. 0.00123 as 0.001.
 */
package ams.core.attacker;

public class ProbabilitySuccess {
	double value;
	public ProbabilitySuccess(double value) {
		this.value = value;
	}
	@Override
	public String toString() {
		return "Probability success = " + String.format("%1$,.3f", value);
	}
}
