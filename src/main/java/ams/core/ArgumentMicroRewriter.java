/*
 * Base for single-step rewriters that grow an argument's goal graph. Each rewrite call takes the
 * goal at the head of the argument's queue and asks decompose for the goals it depends on. It
 * links those goals into the graph, queues the new ones, and then removes the head. JavaFX
 * properties expose the name, index, description and an enabled switch for binding.
 */
package ams.core;

import ams.core.goal.AbstractGoal;
import ams.core.goal.GoalDependencyEdge;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.jgrapht.DirectedGraph;

public abstract class ArgumentMicroRewriter implements IRewriter<AbstractArgument> {
	public final static boolean DEBUG = false;
	public BooleanProperty enabled = new SimpleBooleanProperty(true);
	/**
	 * Never assigned here, so descriptionProperty returns null unless a subclass sets it.
	 */
	public StringProperty description;
	public IntegerProperty index;
	public StringProperty name;
	protected ArgumentMicroRewriter() {
		// The display name puts a space before each uppercase letter of the class name. For
		// example, "FooBar" becomes " Foo Bar", with a leading space.
		String classSimpleName = getClass().getSimpleName();
		StringBuilder builder = new StringBuilder();
		for (int i=0; i<classSimpleName.length(); i++) {
			char c = classSimpleName.charAt(i);
			if (Character.isUpperCase(c))
				builder.append(' ');
			builder.append(c);
		}
		this.name = new SimpleStringProperty(builder.toString());
		this.index = new SimpleIntegerProperty(0);
	}
	public abstract AbstractGoal[] decompose(AbstractArgument arg, AbstractGoal dependee);
	public StringProperty descriptionProperty() {
		return description;
	}
	public BooleanProperty enabledProperty() {
		return enabled;
	}
	public IntegerProperty indexProperty() {
		return index;
	}
	public boolean isEnabled() {
		return this.enabled.get();
	}
	public StringProperty nameProperty() {
		return name;
	}
	@Override
	public boolean rewrite(AbstractArgument arg) {
		if (this.enabled.get() && !arg.goal_queue.isEmpty()) {
			AbstractGoal consider = arg.goal_queue.peek();
			AbstractGoal[] dependencies = this.decompose(arg, consider);
			// A null result means no rewrite, and the head stays queued, so the next call is
			// offered the same goal again.
			if (dependencies == null)
				return false;
			
			// Update the argument graph
			DirectedGraph<AbstractGoal, GoalDependencyEdge> graph = arg.getArgumentGraph();
			synchronized (graph) {
				for (AbstractGoal v : dependencies) {
					AbstractGoal u = AbstractArgument.addVertex(graph, v);
					if (!graph.containsEdge(consider, u))
						graph.addEdge(consider, u, new GoalDependencyEdge());
					// Only goals newly added to the graph are queued for further decomposition
					if (u == v)
						arg.goal_queue.add(u);
				}
				// The head is removed only after its dependencies are linked and queued, all under
				// the graph lock. An empty dependency array still removes the head and counts as a
				// rewrite.
				arg.goal_queue.poll();
			}
			return true;
		}
		return false;
	}
	public void setEnabled(boolean value) {
		this.enabled.set(value);
	}
}
