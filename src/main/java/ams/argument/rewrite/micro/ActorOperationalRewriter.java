/*
 * Decomposes an operational goal on a UML actor into one child: the system component mapped to
 * that actor must be operational. Any other goal, or an actor with no mapped component or no
 * system description, returns null, which means no decomposition.
 */
package ams.argument.rewrite.micro;

import ams.core.AbstractArgument;
import ams.core.ArgumentMicroRewriter;
import ams.core.goal.AbstractGoal;
import ams.core.goal.OperationalGoal;
import ams.core.symbolic.LogicalFormula;
import ams.core.symbolic.LogicalOperator;
import ams.core.system.AbstractSystemDescription;
import ams.core.system.SystemComponent;
import ams.core.workflow.UmlActor;

import javafx.beans.property.SimpleStringProperty;

public class ActorOperationalRewriter extends ArgumentMicroRewriter {

	public ActorOperationalRewriter() {
		description = new SimpleStringProperty("Template to create requirements for the actor of a workflow step ");

	}

	public AbstractGoal[] decompose(AbstractArgument argument, AbstractGoal node) {

		AbstractSystemDescription system = argument.assessment_project.getSystemDescription();

		if (node instanceof OperationalGoal) {

			Object goal_object = ((OperationalGoal<?>) node).operational_object;
			if (goal_object instanceof UmlActor) {
				SystemComponent component = system != null ? system.actor_component_map.get(goal_object) : null;

				if (component == null)
					return null;

				AbstractGoal[] children = new AbstractGoal[1];
				children[0] = new OperationalGoal<>(component);
				// An AND with a single child makes the goal hold exactly when the component goal
				// holds.
				node.dependency_relation = new LogicalFormula(LogicalOperator.AND, children);
				return children;
			}
		}
		return null;
	}
}
