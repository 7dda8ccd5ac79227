package ams.core.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlTransient;

import org.jgrapht.DirectedGraph;
import org.jgrapht.Graphs;

/**
 * The entity of activity diagram modeled by
 * <li> {@link ActivityState state} (ellipse);
 * <li> {@link ActivityTransition transition} (unlabeled arrow line);
 * <li> {@link ActivityMessage message} (labeled arrow line);
 * <li> {@link ActivityDatum datum} (ellipse within a dash box);
 * <li> {@link ActivityMethod method} (solid arrow line).
 * 
 */
public abstract class AbstractWorkflow {

	private static final boolean DEBUG = false; // denote test

	/**
	 * {@link ams.core.goal.Datum Datum} of each operation.
	 */
	protected ActivityDatum[] data;

	/**
	 * Involving {@link UmlActor actor}.
	 */
	protected Set<UmlActor> involving_actors;

	/**
	 * {@link ActivityMethod Method} in each operation.
	 */
	protected ActivityMethod[] methods;

	/**
	 * Workflow ID.
	 */
	@XmlAttribute
	@XmlID
	public String name;

	/**
	 * Binding {@link ActivityDatum datum} and {@link ActivityMethod method} to
	 * each {@link ActivityState state}.
	 */
	protected void formalize() {
		// Each call appends to the states' neighbour and message lists, so running it twice would
		// duplicate entries; getMethods only calls it while methods is null.
		DirectedGraph<ActivityState, ActivityTransition> graph = getFlowGraph();

		// link states along each transition and create a message for it
		for (ActivityTransition transition : graph.edgeSet()) {
			ActivityState source = graph.getEdgeSource(transition);
			ActivityState target = graph.getEdgeTarget(transition);

			source.next_states.add(target);
			target.prior_states.add(source);

			// record both ends in the transition
			transition.source = source;
			transition.target = target;

			// message has no method -- assumed to be transparently passed
			ActivityMessage message = new ActivityMessage(this, source,
					transition);
			// The same message object is shared by both ends, so it is outgoing at the source and
			// incoming at the target.
			source.outgoing_messages.add(message);
			target.incoming_messages.add(message);
		}

		// create datum for operation action
		for (ActivityState state : graph.vertexSet()) {

			// only states with an actor get a datum
			if (state.actor != null)
				state.datum = new ActivityDatum(this, state);
		}

		// gather datum and method for each activity
		List<ActivityDatum> data = new ArrayList<ActivityDatum>();
		List<ActivityMethod> methods = new ArrayList<ActivityMethod>();

		// Data are gathered in vertex-set order and only for states with an actor, matching the
		// states that got a datum above.
		for (ActivityState state : graph.vertexSet()) {

			// only exists for operation action
			if (state.actor != null)
				data.add(state.datum);
		}

		// Setting methods to a non-null array marks the workflow as formalized for getMethods.
		this.methods = methods.toArray(new ActivityMethod[methods.size()]);
		this.data = data.toArray(new ActivityDatum[data.size()]);
	}

	/**
	 *
	 * @return all {@link ActivityDatum data} of the operations in this
	 * workflow.
	 */
	public ActivityDatum[] getData() {
		// Null until formalize has run, and this getter does not trigger it.
		return data;
	}

	/**
	 * Workflow flow graph.
	 *
	 * @return directed graph modeling workflow flow.
	 */
	public abstract DirectedGraph<ActivityState, ActivityTransition> getFlowGraph();

	/**
	 *
	 * @param state ActivityState under observation
	 * @return all incoming {@link ActivityState activity state(s)}.
	 */
	public ActivityState[] getIncomingStates(ActivityState state) {
		// State must be a vertex of the flow graph. This reads the graph itself, not prior_states,
		// so it works before formalize.
		List<ActivityState> states = Graphs.predecessorListOf(getFlowGraph(), state);
		return states.toArray(new ActivityState[states.size()]);
	}

	/**
	 *
	 * @return all {@link UmlActor actor}(s) operating in this workflow.
	 */
	@XmlTransient
	public Set<UmlActor> getInvolvingActors() {
		// Computed once and cached, so later changes to the flow graph are not reflected.
		if (involving_actors != null)
			return involving_actors;

		// TreeSet orders and deduplicates by UmlActor.compareTo, so actors with the same name
		// appear once.
		involving_actors = new TreeSet<UmlActor>();

		for (ActivityState state : getFlowGraph().vertexSet())
			if (state.actor != null)
				involving_actors.add(state.actor);

		for (ActivityTransition transition : getFlowGraph().edgeSet()) {
			UmlActor source_actor = getFlowGraph().getEdgeSource(transition).actor;
			if (source_actor != null)
				involving_actors.add(source_actor);

			UmlActor target_actor = getFlowGraph().getEdgeTarget(transition).actor;
			if (target_actor != null)
				involving_actors.add(target_actor);
		}

		return involving_actors;
	}

	/**
	 *
	 * @return final state of the workflow, or null if there is none.
	 */
	public ActivityState getLastAction() {
		// Matches by state name. If several states match, the first in vertex-set order wins.
		for (ActivityState state : getFlowGraph().vertexSet())
			if (state.isActivityFinal())
				return state;
		return null;
	}

	/**
	 *
	 * @return {@link ams.core.goal.Method method} in each operation.
	 */
	public ActivityMethod[] getMethods() {
		if (methods == null)
			formalize();
		return methods;
	}

	@Override
	public String toString() {
		return name;
	}
}
