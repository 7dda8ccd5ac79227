/*
 * Plain goal whose description, and therefore equality, rests on its identity hash.
 */
package ams.core.goal;

public class BaseGoal extends AbstractGoal {
    @Override
    public String toString() {
	return "Base goal " + System.identityHashCode(this);
    }
}
