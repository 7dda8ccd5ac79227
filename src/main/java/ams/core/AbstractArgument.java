/*
 * Holds one argument built over an assessment. Subclasses supply the goal dependency graph, and
 * this base class fills a work queue with the graph's leaf goals so that rewriters can expand
 * them. initializeForRewriting must run before rewriting, because it is what fills goal_queue. It
 * also has the system description build its actor-component map and fetches the attack model,
 * which regenerates the attack classes. Two arguments are equal when their names are equal.
 */
package ams.core;

import ams.core.attacker.Attacker;
import ams.core.goal.AbstractGoal;
import ams.core.goal.BaseGoal;
import ams.core.goal.GoalDependencyEdge;
import ams.core.system.AbstractSystemDescription;

import java.util.LinkedList;
import java.util.Set;

import javax.xml.bind.annotation.XmlElementRef;

import org.jgrapht.DirectedGraph;
import org.jgrapht.Graph;

public abstract class AbstractArgument {
	private final static boolean DEBUG = false;
	public String argument_name;
	@XmlElementRef
	public AbstractAssessment assessment_project;
	public LinkedList<AbstractGoal> goal_queue;
	public long rewrite_time;
	public AbstractGoal root_goal;

	/**
	 * Returns the instance already in the graph that equals v, so every caller shares one vertex
	 * per goal; otherwise v is added and returned. Callers can test the result for identity with v
	 * to learn whether v was new.
	 */
	public static <V> V addVertex(Graph<V, ?> dependency_graph, V v) {
		if (dependency_graph.containsVertex(v)) {
			for (V u : dependency_graph.vertexSet())
				if (u.equals(v))
					return u;
		} else
			dependency_graph.addVertex(v);
		return v;
	}
	public AbstractArgument(AbstractAssessment assessment_project, String argument_name) {
		this.assessment_project = assessment_project;
		this.argument_name = argument_name;
		this.root_goal = new BaseGoal();
	}
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AbstractArgument)
			return this.argument_name.equals(((AbstractArgument)obj).argument_name);
		else
			return false;
	}
	abstract public DirectedGraph<AbstractGoal, GoalDependencyEdge> getArgumentGraph();
	public AbstractGoal getBaseGoal() {
		// Returns null if root_goal has been reassigned to a goal that is not a BaseGoal.
		if (root_goal instanceof BaseGoal)
			return root_goal;
		else
			return null;
	}
	public void initializeForRewriting() {
		this.initializeLeavesQueue();
		
		AbstractSystemDescription sys_desc = assessment_project.getSystemDescription();
		if (sys_desc != null)
			sys_desc.initializeActorComponentMap();
		Attacker attack_model = assessment_project.getAttackModel();
		assert attack_model != null;
	}
	/**
	 * Leaves are vertices with no outgoing dependency edges. An existing queue is cleared rather
	 * than replaced, so the same list object is refilled.
	 */
	private synchronized void initializeLeavesQueue() {
		if (this.goal_queue == null)
			this.goal_queue = new LinkedList<>();
		else
			this.goal_queue.clear();
		
		DirectedGraph<AbstractGoal, GoalDependencyEdge> arg_graph = this.getArgumentGraph();
		for (AbstractGoal u : arg_graph.vertexSet())
			if (arg_graph.outDegreeOf(u) == 0)
				this.goal_queue.add(u);
	}
	@Override
	public String toString() {
		return this.argument_name;
	}
}
