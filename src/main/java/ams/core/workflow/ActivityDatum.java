/*
 * Ties a datum to the state it belongs to; getTarget answers with that state's actor, which is
 * null when the state has no actor.
 */
package ams.core.workflow;

import ams.core.goal.Datum;

/**
 * A {@link ams.core.goal.Datum Datum} in an {@link AbstractWorkflow workflow}.
 * 
 */
public class ActivityDatum implements Datum {
	public ActivityState state;
	public AbstractWorkflow workflow;

	ActivityDatum(AbstractWorkflow workflow, ActivityState state) {
		this.workflow = workflow;
		this.state = state;
	}

	@Override
	public Object getTarget() {
		return state.actor;
	}

	@Override
	public String toString() {
		return "data in operation [" + state + "]";
	}
}
