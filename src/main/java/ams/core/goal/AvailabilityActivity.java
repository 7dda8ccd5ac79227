/*
 * Goal that a workflow activity stays available; the no-argument constructor leaves the activity
 * null, which prints as "null".
 */
package ams.core.goal;

import ams.core.workflow.AbstractWorkflow;

public class AvailabilityActivity extends AbstractGoal {

    public AbstractWorkflow activity;

    public AvailabilityActivity() {
    }

    public AvailabilityActivity(AbstractWorkflow activity) {
	this.activity = activity;
    }

    @Override
    public String toString() {
	return "Availability of [" + activity + "] workflow";
    }

}
