/*
 * Models an argument as a directed graph of goals rooted at root_goal, shown through an inner
 * FXGraph subclass. Changing the root through updateGoal or resetAndRewrite starts a background
 * thread that runs the assessment's rewriter on this argument. rewriting_in_progress is set in
 * initializeForRewriting and cleared in onRewritingFinish, and layout requests are dropped while
 * it is set. Graph edits made here lock on the assessment object. Layout waits until every vertex
 * has measured bounds and is then done with Graphviz.
 */
package ams.argument;

import ams.Assessment;
import ams.argument.rewrite.AvailabilityCaseArgumentRewriter;
import ams.core.AbstractArgument;
import ams.core.attacker.Attacker;
import ams.core.goal.AbstractGoal;
import ams.core.goal.AvailabilityActivity;
import ams.core.goal.BaseGoal;
import ams.core.goal.DefenseGoal;
import ams.core.goal.GoalDependencyEdge;
import ams.core.goal.MessageRouted;
import ams.core.goal.MessageTransmission;
import ams.core.goal.OperationalGoal;
import ams.core.goal.WorkflowActionAvailability;
import ams.core.system.AbstractSystemDescription;
import ams.core.workflow.UmlActor;
import ams.utils.graph.FXGraph;
import ams.utils.graph.GraphUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javafx.geometry.Bounds;
import javafx.scene.Node;

import org.jgrapht.DirectedGraph;
import org.jgrapht.Graphs;
import org.jgrapht.graph.DefaultDirectedGraph;

public class Argument extends AbstractArgument {
	private static final boolean DEBUG = false;
	
	/**
	 * Styles vertices by goal kind and delays layout until all vertex sizes are known.
	 */
	private class ArgumentGraph
				extends FXGraph<AbstractGoal, GoalDependencyEdge> {
		private static final boolean DEBUG = false;
		private static final boolean USE_GRAPHVIZ = true;
		
		
		public ArgumentGraph(
				DirectedGraph<AbstractGoal, GoalDependencyEdge> graph
			) {
			super(graph);
		}
		
		@Override
		protected Node renderVertex(AbstractGoal vertex) {
			Node vertex_node = super.renderVertex(vertex);
			
			// The checks run in order: a message whose sender is a UmlActor becomes ggoal before
			// the general message case below gives gsgoal, and goals matching no case get no extra
			// class.
			if (vertex == root_goal)
				vertex_node.getStyleClass().add("rootgoal");
			else if (vertex instanceof AvailabilityActivity
					|| vertex instanceof WorkflowActionAvailability
					|| (vertex instanceof MessageTransmission
							&& ((MessageTransmission) vertex).sender instanceof UmlActor))
				vertex_node.getStyleClass().add("ggoal");
			else if (vertex instanceof OperationalGoal)
				vertex_node.getStyleClass().add(((OperationalGoal) vertex).operational_object
						instanceof UmlActor ? "ggoal" : "gsgoal");
			else if (vertex instanceof MessageTransmission
					|| vertex instanceof MessageRouted)
				vertex_node.getStyleClass().add("gsgoal");
			else if (vertex instanceof DefenseGoal)
				vertex_node.getStyleClass().add("gsagoal");
			
			return vertex_node;
		}
		
		@Override
		protected void initializeVerticesLayout() {
			// Do nothing
		}
		
		@Override
		protected void onVertexBoundChanged(
				AbstractGoal vertex_item,
				Node vertex_node,
				Bounds old_bounds,
				Bounds new_bounds) {
			// Vertices are counted until every vertex has reported non-empty bounds; zero-width or
			// zero-height bounds are ignored. With 5 vertices and 4 measured, the new bounds are
			// only recorded; once all 5 are counted, later bound changes go on to the base class.
			if (measured_vertices.size() == vertexSet().size())
				// All bounds measured, start arranging
				super.onVertexBoundChanged(vertex_item, vertex_node, old_bounds, new_bounds);
			else
				// Store the bounds and wait
				if ((new_bounds.getWidth() >= 1) && (new_bounds.getHeight() >= 1))
					measured_vertices.add(vertex_item);
		}
		
		@Override
		public void performGraphLayout() {
			if (rewriting_in_progress)
				// Ignore this request if it arrives during the rewriting phase
				return;
			
			// The flag is set only around the Graphviz call.
			performing_layout = true;
			layoutWithGraphviz();
			performing_layout = false;
		}
		
		@Override
		public boolean removeVertex(AbstractGoal vertex) {
			// Dropping the vertex from the measured set keeps its count comparable with vertexSet.
			measured_vertices.remove(vertex);
			
			return super.removeVertex(vertex);
		}
		
		/**
		 * Breadth-first walk from the root that puts each goal at its first level.
		 * Graphs.neighborListOf returns neighbours along both edge directions. For root→A, root→B
		 * and A→C the levels are [root], [A, B], [C]. Goals not connected to the root are left
		 * out.
		 */
		private void distributeGoalsByLevels() {
			if (goals_by_level == null)
				goals_by_level = new ArrayList<List<AbstractGoal>>();
			else
				goals_by_level.clear();
			
			int level = 0;
			List<AbstractGoal> previous_level = new ArrayList<AbstractGoal>();
			previous_level.add(root_goal);
			goals_by_level.add(previous_level);
			
			// The list of goals not processed yet
			Set<AbstractGoal> remaining_goals = new HashSet<AbstractGoal>(vertexSet());
			remaining_goals.remove(root_goal);
			
			while (!previous_level.isEmpty()) {
				level++;
				
				List<AbstractGoal> next_level = new ArrayList<AbstractGoal>();

				for (AbstractGoal node : previous_level) {
					for (AbstractGoal successor : Graphs.neighborListOf(
								this,
								node
							)) {
						if (!remaining_goals.contains(successor))
							continue;
						
						next_level.add(successor);
						remaining_goals.remove(successor);
					}
				}
				
				previous_level = next_level;
				if (!previous_level.isEmpty())
					goals_by_level.add(previous_level);
			}
		}
		
		/**
		 * The list of goals arranged by levels, starting from the root goal
		 */
		private List<List<AbstractGoal>> goals_by_level;
		
		/**
		 * The set of vertices whose bounds have been measured
		 */
		private Set<AbstractGoal> measured_vertices = new HashSet<AbstractGoal>();
	}
	
    /**
     * The root goal is added before the graph is wrapped, so a new argument always shows its root.
     */
    public Argument (
			Assessment assessment_project,
			String argument_name
		) {
		super(assessment_project, argument_name);
		
		DirectedGraph<AbstractGoal, GoalDependencyEdge> graph =
				new DefaultDirectedGraph<AbstractGoal, GoalDependencyEdge>(
						GoalDependencyEdge.getFactory()
					);
		graph.addVertex(root_goal);
		argument_graph = new ArgumentGraph(graph);
	}
	
	@Override
	public boolean equals(Object object) {
		// Equality depends only on the argument name, whatever the graph holds.
		if (!(object instanceof Argument))
			return false;
		
		return argument_name.equals(((Argument) object).argument_name);
	}
	
	@Override
	public FXGraph<AbstractGoal, GoalDependencyEdge> getArgumentGraph() {
		return argument_graph;
	}
	
	@Override
	public AbstractGoal getBaseGoal() {
		// Returns null unless the root is a BaseGoal.
		return root_goal instanceof BaseGoal ? root_goal : null;
	}
	
	@Override
	public void initializeForRewriting() {
		// Rewriting starts from the current leaves and blocks layout until onRewritingFinish.
		// Measurements are cleared so layout waits for fresh sizes of the rewritten graph.
		initializeLeavesQueue();
		rewriting_in_progress = true;
		
		AbstractSystemDescription system_desc = assessment_project.getSystemDescription();
		if (system_desc != null)
			system_desc.initializeActorComponentMap();
		
		Attacker attack_model = assessment_project.getAttackModel();
		assert(attack_model != null);
		
		argument_graph.measured_vertices.clear();
	}
	
	/**
	 * The queue object is reused and refilled with every vertex that has no outgoing edge.
	 */
	private synchronized void initializeLeavesQueue() {
		if (goal_queue == null)
			goal_queue = new LinkedList<>();
		else {
			goal_queue.clear();
		}
		
		for (AbstractGoal vertex : argument_graph.vertexSet())
			if (argument_graph.outDegreeOf(vertex) == 0)
				goal_queue.add(vertex);
	}
	
	private void onGoalChanged(AbstractGoal new_goal) {
		// The name tracks the root goal's text, which toString and equals then use.
		argument_name = root_goal.toString();
		
		Thread rewriting_thread = new Thread() {
				@Override
				public void run() {
					AvailabilityCaseArgumentRewriter rewriter =
							(AvailabilityCaseArgumentRewriter) assessment_project.getArgumentRewriter();
					rewrite_time = rewriter.rewriteInf(Argument.this);
				}
			};
		
		// Returns at once; rewrite_time is filled in by the thread when rewriting ends.
		rewriting_thread.start();
	}
	
	public void onRewritingFinish() {
		rewriting_in_progress = false;
	}

	public void resetAndRewrite() {
		// not while a rewriting of this project runs
		synchronized (assessment_project) {
			GraphUtils.clearGraph(argument_graph);
			argument_graph.addVertex(root_goal);
		}
		
		onGoalChanged(root_goal);
	}
	
	@Override
	public String toString() {
		return argument_name;
	}
	
	public void updateGoal(AbstractGoal old_goal, AbstractGoal new_goal) {
		// Identity comparison: replacing the root object also moves root_goal to the new goal
		// before the vertex is swapped.
		if (old_goal == root_goal)
			root_goal = new_goal;
		
		synchronized (assessment_project) {
			argument_graph.replaceVertex(old_goal, new_goal);
		}
		
		onGoalChanged(new_goal);
	}
	
	private ArgumentGraph argument_graph;
	
	/**
	 * Indicates whether a rewriting request is being served.
	 */
	private volatile boolean rewriting_in_progress;
}
