/*
 * Goal that an arbitrary object is functioning.
 */
package ams.core.goal;

public class OperationalGoal<C> extends AbstractGoal {

    public C operational_object;

    OperationalGoal() {
    }

    public OperationalGoal(C operational_object) {
	this.operational_object = operational_object;
    }

    @Override
    public boolean equals(Object o) {
	// Non-null objects compare with their own equals; otherwise the inherited text comparison
	// decides, so two goals with null objects both print "null is functioning" and are equal.
	if (operational_object != null && o instanceof OperationalGoal) {
	    return operational_object
		    .equals(((OperationalGoal<?>) o).operational_object);
	}
	return super.equals(o);
    }

    @Override
    public String toString() {
	return operational_object + " is functioning";
    }
}
