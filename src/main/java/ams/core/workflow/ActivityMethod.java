package ams.core.workflow;

import ams.core.goal.Datum;
import ams.core.goal.Method;

/**
 * The {@link Method method} of an operation in a
 * {@link AbstractWorkflow workflow}.
 * 
 */
public class ActivityMethod implements Method {
	private ActivityDatum[] input;
	private ActivityState state; // state of the operation
	private ActivityDatum output;
	private AbstractWorkflow workflow;

	/**
	 * Arrays are kept as passed, so later changes by the caller show through getInput.
	 */
	public ActivityMethod(AbstractWorkflow workflow, ActivityState state, ActivityDatum[] input, ActivityDatum output) {
		this.workflow = workflow;
		this.state = state;
		this.input = input;
		this.output = output;
	}

	@Override
	public Datum[] getInput() {
		return input;
	}

	@Override
	public Datum getOutput() {
		return output;
	}

	@Override
	public Object getTarget() {
		// Null when the operation's state has no actor.
		return state.actor;
	}
}
