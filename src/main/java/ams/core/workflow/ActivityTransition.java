package ams.core.workflow;

import org.jgrapht.EdgeFactory;

/**
 * A transition between two {@link ActivityState states} in an
 * {@link AbstractWorkflow Activity}.
 * 
 */
public class ActivityTransition {

	// factory assists in constructing objects
	public static class ActivityTransitionFactory implements EdgeFactory<ActivityState, ActivityTransition> {
		/**
		 * construct edge between states
		 *
		 * @param source_state source state
		 * @param target_state target state
		 * @return edge instance
		 */
		@Override
		public ActivityTransition createEdge(ActivityState source_state, ActivityState target_state) {
			// Ends are set here and set again by formalize from the graph's own edge ends.
			return new ActivityTransition(source_state, target_state);
		}
	}

	public static final EdgeFactory<ActivityState, ActivityTransition> FACTORY = new ActivityTransitionFactory();

	// source state
	ActivityState source;
	// target state
	ActivityState target;

	/**
	 * Leaves source and target null until formalize fills them.
	 */
	ActivityTransition() {
	}

	// constructor with source and target states
	ActivityTransition(ActivityState source, ActivityState target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public String toString() {
		// Empty text, so a message prints as "message communicated in transition []".
		return "";
	}
}
