/*
 * Goal that a workflow activity state is reached; the state is fixed at construction.
 */
package ams.core.goal;

import ams.core.workflow.ActivityState;

public class WorkflowActionAvailability extends AbstractGoal {

    public final ActivityState state;

    public WorkflowActionAvailability() {
	// The no-argument form supplies a fresh ActivityState, so the final field is not null here.
	state = new ActivityState();
    }

    public WorkflowActionAvailability(ActivityState state) {
	this.state = state;
    }

    @Override
    public String toString() {
	return "State [" + state.toString() + "] is successfully reached.";
    }
}
