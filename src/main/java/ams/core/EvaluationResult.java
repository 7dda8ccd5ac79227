/*
 * Captures a summary of an evaluated argument as named JavaFX properties: the goal, the workflow
 * step count, the device count, the argument graph's vertex count and the rewrite time. The
 * constructor requires the root goal to be an AvailabilityActivity, or the cast throws. It also
 * requires the project to have a system description with a topology.
 */
package ams.core;

import ams.core.goal.AvailabilityActivity;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;

public class EvaluationResult {
	public AbstractArgument argument;
	public List<Property> properties;
	public EvaluationResult(AbstractArgument argument) {
		this.argument = argument;
		this.properties = new ArrayList<>();
		AvailabilityActivity root_goal = (AvailabilityActivity) argument.root_goal;
		this.properties.add(
			new SimpleStringProperty(null, "Assessment goal", "Availability of " + root_goal.activity + " workflow"));
		this.properties.add(
			new SimpleIntegerProperty(null, "# steps in workflow", root_goal.activity.getFlowGraph().vertexSet().size()));
		this.properties.add(
			new SimpleIntegerProperty(null, "# devices in system", this.argument.assessment_project.getSystemDescription().getTopology().vertexSet().size()));
		this.properties.add(
			new SimpleIntegerProperty(null, "# vertices in argument graph", this.argument.getArgumentGraph().vertexSet().size()));
		this.properties.add(
			new SimpleLongProperty(null, "Graph generation time (ms)", this.argument.rewrite_time));
	}
}
