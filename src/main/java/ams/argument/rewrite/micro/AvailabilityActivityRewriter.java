/*
 * Decomposes an availability-of-activity goal into the availability of that activity's last
 * action, joined with a one-child AND. It returns null for other goal types and for an activity
 * whose last action is null, leaving the goal to other rewriters.
 */
package ams.argument.rewrite.micro;

import ams.core.AbstractArgument;
import ams.core.ArgumentMicroRewriter;
import ams.core.goal.AbstractGoal;
import ams.core.goal.AvailabilityActivity;
import ams.core.goal.WorkflowActionAvailability;
import ams.core.symbolic.LogicalFormula;
import ams.core.symbolic.LogicalOperator;
import ams.core.workflow.ActivityState;

import javafx.beans.property.SimpleStringProperty;

public class AvailabilityActivityRewriter extends ArgumentMicroRewriter {

	public AvailabilityActivityRewriter() {
		description = new SimpleStringProperty("Template to connect goal node to assessed workflow(s)");

	}

	@Override
	public AbstractGoal[] decompose(AbstractArgument argument, AbstractGoal node) {

		if (node instanceof AvailabilityActivity) {
			ActivityState action = ((AvailabilityActivity)node).activity.getLastAction();
			if(action == null)
				return null;
			else {
				
				AbstractGoal[] children = new AbstractGoal[1];
				children[0] = new WorkflowActionAvailability(action);
				node.dependency_relation = new LogicalFormula(LogicalOperator.AND, children);
				return children;
			}
		}
		return null;
	}

}
