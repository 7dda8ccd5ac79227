/*
 * Edge type for JGraphT goal dependency graphs. The factory ignores both endpoints and returns a
 * fresh edge that holds no data. Because equals is not overridden, every edge is distinct.
 */
package ams.core.goal;

import org.jgrapht.EdgeFactory;

public class GoalDependencyEdge {

    public static final EdgeFactory<AbstractGoal, GoalDependencyEdge> FACTORY = new EdgeFactory<AbstractGoal, GoalDependencyEdge>() {
	@Override
	public GoalDependencyEdge createEdge(AbstractGoal sourceVertex,
		AbstractGoal targetVertex) {
	    return new GoalDependencyEdge();
	}
    };

    public static EdgeFactory<AbstractGoal, GoalDependencyEdge> getFactory() {
	return FACTORY;
    }

    @Override
    public String toString() {
	// Empty text keeps edge labels blank when the graph is printed.
	return "";
    }
}
