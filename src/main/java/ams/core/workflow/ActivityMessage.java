package ams.core.workflow;

/**
 * A {@link ams.core.goal.Datum Datum} transmitted along a
 * {@link ActivityTransition transition} in an
 * {@link AbstractWorkflow workflow}.
 * 
 */
public class ActivityMessage extends ActivityDatum {
	// transition carrying this message
	private ActivityTransition transition;

	ActivityMessage(AbstractWorkflow workflow, ActivityState state, ActivityTransition transition) {
		// The state is the transition's source, so getTarget returns the sending actor, which may
		// be null.
		super(workflow, state);
		this.transition = transition;
	}

	@Override
	public String toString() {
		return "message communicated in transition [" + transition + "]";
	}
}
