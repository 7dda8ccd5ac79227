/*
 * Base assumption whose text embeds the identity hash, so separate instances normally compare
 * unequal.
 */
package ams.core.goal;

public abstract class Assumption extends AbstractGoal {
    @Override
    public String toString() {
	return "Assumption " + System.identityHashCode(this);
    }
}
