/*
 * Roots the goal hierarchy: each goal can carry a logical dependency formula and a free value. By
 * default, equality and hashing both come from the subclass's toString text, so two goals that
 * print the same are treated as the same goal. JAXB learns the listed subtypes from the
 * annotations.
 */
package ams.core.goal;

import ams.core.IFunction;
import ams.core.symbolic.IFormula;
import ams.core.symbolic.LogicalFormula;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement(name = "AbstractGoal")
@XmlSeeAlso(value = { AvailabilityActivity.class, BaseGoal.class,
	MessageRouted.class, MessageTransmission.class,
	OperationalGoal.class, WorkflowActionAvailability.class })
public abstract class AbstractGoal {

    // Maps a goal to its dependency formula, which stays null when none was set.
    public static final IFunction<AbstractGoal, IFormula> extractor = new IFunction<AbstractGoal, IFormula>() {
	@Override
	public IFormula eval(AbstractGoal g) {
	    return g.dependency_relation;
	}
    };

    public LogicalFormula dependency_relation;

    public Object value;

    public AbstractGoal() {
    }

    @Override
    public boolean equals(Object o) {
	// Equal descriptions mean equal goals, and hashCode uses the same text, so hashed collections
	// stay consistent.
	return (o instanceof AbstractGoal) ? toString().equals(o.toString())
		: false;
    }

    @Override
    public int hashCode() {
	return toString().hashCode();
    }

    @Override
    abstract public String toString();
}
