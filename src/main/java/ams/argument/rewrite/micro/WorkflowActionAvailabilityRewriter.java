/*
 * Decomposes the availability of a workflow action into what it needs: an operational goal for its
 * actor when there is one, and for each prior state that state's availability. When both the
 * action and a prior state have actors, it also adds a message transmission from the prior actor
 * to this one. For example, actor A with priors p1 (actor B) and p2 (no actor) gives Op(A),
 * Avail(p1), Msg(B to A), Avail(p2).
 */
package ams.argument.rewrite.micro;

import ams.core.AbstractArgument;
import ams.core.ArgumentMicroRewriter;
import ams.core.GenericMessage;
import ams.core.goal.AbstractGoal;
import ams.core.goal.MessageTransmission;
import ams.core.goal.OperationalGoal;
import ams.core.goal.WorkflowActionAvailability;
import ams.core.symbolic.LogicalFormula;
import ams.core.symbolic.LogicalOperator;
import ams.core.workflow.ActivityState;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

public class WorkflowActionAvailabilityRewriter extends ArgumentMicroRewriter {

	public WorkflowActionAvailabilityRewriter() {
		description = new SimpleStringProperty("Template to look up required previous steps in a workflow");

	}

	@Override
	public AbstractGoal[] decompose(AbstractArgument argument, AbstractGoal node) {

		if (node instanceof WorkflowActionAvailability) {
			ActivityState state = ((WorkflowActionAvailability) node).state;

			// A null prior list returns null even when the action has an actor. An empty list
			// still reaches the code below.
			if(state.prior_states == null)
				return null;

			int number_of_predecessors = state.prior_states.size();
			// The capacity is only a starting size; message goals can make the list grow past it.
			List<AbstractGoal> targets = new ArrayList<>(
					number_of_predecessors + (state.actor != null ? 1 : 0));

			boolean has_actor = (state.actor != null);
			if (has_actor) {
				targets.add(new OperationalGoal<>(state.actor));
			}

			for (int i = 0; i < number_of_predecessors; i++) {
				ActivityState previous_action = state.prior_states.get(i);

				targets.add(new WorkflowActionAvailability(previous_action));

				if (has_actor && previous_action.actor != null) {
					targets.add(new MessageTransmission(previous_action.actor, state.actor, new GenericMessage()));
				}
			}
			// With no actor and no priors, no relation is set and an empty array is returned, not
			// null.
			if (targets.size() > 0)
				node.dependency_relation = new LogicalFormula(LogicalOperator.AND, targets);
			return targets.toArray(new AbstractGoal[targets.size()]);
		}
		return null;
	}

}
