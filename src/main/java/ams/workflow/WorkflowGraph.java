package ams.workflow;

import ams.core.workflow.ActivityState;
import ams.core.workflow.ActivityTransition;
import ams.core.workflow.UmlActor;
import ams.utils.graph.FXGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;

import org.jgrapht.DirectedGraph;
import org.jgrapht.Graphs;

/**
 * Rendering of workflow (activity) graphs.
 */
public class WorkflowGraph extends FXGraph<ActivityState, ActivityTransition> {
    
    /** rendering lanes */
    private List<ActivityLane> lanes;
    /** rendering lanes JavaFX node */
    private Group lanes_group;
    
    /** activity state ordering for layout */
    private List<ActivityState> state_ordering;
    /** activity state to lane map */
    private Map<ActivityState, ActivityLane> state_to_lanes;
    
    /**
     * Construct workflow graph from a directed graph.
     */
    public WorkflowGraph(DirectedGraph<ActivityState, ActivityTransition> base_graph) {
        super(base_graph);
    }
    
    /**
     * Spread actors in lanes.
     */
    private void buildLanes() {
        this.lanes = new ArrayList<ActivityLane>();
        // nullsFirst lets all states without an actor share one lane keyed by null. naturalOrder
        // requires UmlActor to be Comparable.
        Map<UmlActor, ActivityLane> actor_to_lane = new TreeMap<UmlActor, ActivityLane>(Comparator.nullsFirst(Comparator.naturalOrder()));
        this.state_to_lanes = new HashMap<ActivityState, WorkflowGraph.ActivityLane>();
        
        /* build lanes */
        for (ActivityState state: this.state_ordering) {
        	/* actor for activity swimlane */
        	UmlActor state_actor = state.actor;
        	
        	// A state without an actor borrows the actor of its first neighbor, in either
        	// direction, that has one.
        	if (state_actor == null) {
	        	/* associate activity with neighbor actor */
	        	for (ActivityState neighbor: Graphs.neighborListOf(this, state)) {
	        		if (neighbor.actor != null) {
	        			state_actor = neighbor.actor;
	        			break;
	        		}
	        	}
        	}
        	if (state_actor == null)
        		System.out.println("Warning: cannot associate actor for state " + state);
        	
        	/* get corresponding lane */
        	ActivityLane lane = actor_to_lane.get(state_actor);
        	// Lanes are created in order of first appearance in state_ordering, and this order
        	// sets them left to right.
        	if (lane == null) {
        		actor_to_lane.put(state_actor, lane = new ActivityLane(state_actor));
        		this.lanes.add(lane);
        	}
        	this.state_to_lanes.put(state, lane);
        	lane.states.add(state);        	
        }
    }
    
    /**
     * Give vertices an initial layout.
     */
    protected void initializeVerticesLayout() {
    	/* initial layout */
		orderState();
		// The order of these calls matters: buildLanes needs state_ordering, layout needs the
		// lanes, and the lanes are drawn last.
		buildLanes();
        this.performGraphLayout();
        renderLanes();
    }
    
    /**
     * Sort activity vertices based on their dependencies
     * (if state B is the successor of state A, B will be located after A).
     */
    private void orderState() {
    	/* order nodes */
        this.state_ordering = new ArrayList<ActivityState>();
        Queue<ActivityState> inactive_states = new LinkedList<ActivityState>(this.vertexSet());
        int requeued = 0; // states put back in a row since the last one was ordered
        
        while (!inactive_states.isEmpty()) {
        	ActivityState state = inactive_states.remove();
        	// States with no predecessors go to the front, so start states come first.
        	if (this.inDegreeOf(state) == 0)
        		this.state_ordering.add(0, state);
        	else {
        		boolean ordered = false;
        		// The state is inserted right after its first predecessor that is already ordered.
        		for (ActivityState pred: Graphs.predecessorListOf(this, state)) {
        			int index = this.state_ordering.indexOf(pred);
        			if (index != -1) {
        				this.state_ordering.add(index + 1, state);
        				ordered = true;
        				break;
        			}
        		}
        		// A state is requeued only while fewer states than remain in the queue have been
        		// requeued in a row. For example, with [B, C] where B and C only precede each
        		// other, B is requeued (0 < 1), then C is appended (1 < 1 fails).
        		if (!ordered && requeued++ < inactive_states.size()) {
        			inactive_states.add(state);
        			continue;
        		}
        		if (!ordered) // a whole round ordered nothing: a cycle that no start state leads to, enter it here
        			this.state_ordering.add(state);
        	}
        	// Any state placed in the ordering resets the count of states requeued in a row.
        	requeued = 0;
        }
    }
    
    /**
     * Layout states (i.e. constraint nodes position inside and outside their swimlanes).
     */
    public void performGraphLayout() {
    	this.performing_layout = true;
        
        /* expected position */
        int x = 200;
        for (ActivityLane lane: this.lanes) {
        	for (ActivityState state: lane.states) {
        		// The row is the state's index in the global ordering. For example, row 2 gives y
        		// = 100 + 2 * 200 = 500.
        		int row = this.state_ordering.indexOf(state);
        		int y = 100 + row * 200;
        		
        		/* position */
                Node node = this.vertex_map.get(state);
                // On the first layout the node is created at x, y. Later layouts center it on x
                // using its width.
                if (node == null) {
                	node = this.renderVertex(state);
                	this.addNodeForVertex(state, node, x, y);
                	continue;
                }
                node.setTranslateX(x - node.getBoundsInParent().getWidth() / 2.);
                node.setTranslateY(y);
        	}
        	// Lanes are 400 wide, so x = 200, 600, ... is the center of each lane.
        	x += 400;
        }
        this.performing_layout = false;
    }
    
    /**
     * Render swim lanes.
     */
    private void renderLanes() {
        int x = 0;
        
        /* get lanes group */
        if (this.lanes_group == null) {
            this.lanes_group = new Group();
            // Index 0 puts the lanes behind the vertices.
            this.graph_view.getChildren().add(0, this.lanes_group);
        }
        
        int lane_width = 400;
        // Allows one 200-pixel row per vertex plus a 200 margin. For example, 5 vertices give a
        // height of 1200.
        int lane_height = 200 + this.vertexSet().size() * 200;
        
    	/* current lane */
    	for (ActivityLane lane: this.lanes) {
            /* rectangle */
            Rectangle node_rect = new Rectangle(x, 0., lane_width, lane_height);
            node_rect.getStyleClass().add("activitylane");
            
            /* label */
            Label label = new Label(lane.actor != null ? lane.actor.name : "");
            label.getStyleClass().add("actorlabel");
            label.setTranslateX(x + 10);
            label.setTranslateY(10);
            
            /* group */
            Group group = new Group();
            group.getChildren().addAll(node_rect, label);
            this.lanes_group.getChildren().add(group);
            x += lane_width;
    	}
    }
    
    /** return vertex JavaFX node */
    protected Node renderVertex(ActivityState state) {
        // The initial state is a filled circle of radius 25. The final state is a white ring with
        // an inner dot.
        if (state.isActivityInitial())
            return new Circle(25, 25, 25);
        else
        if (state.isActivityFinal()) {
            Group vertex = new Group();
            Circle circle = new Circle(25, 25, 25);
            circle.setFill(Color.WHITE);
            circle.setStroke(Color.BLACK);
            circle.setStrokeWidth(3);
            vertex.getChildren().addAll(
                    circle, new Circle(25, 25, 15));
            return vertex;
        }
        return super.renderVertex(state);
    }
    
    /**
     * Activity lane class used to represent a swimlane (i.e. activities sharing the same actor).
     */
    private static class ActivityLane {
    	/** lane associated actor */
        private UmlActor actor;
        /** lane activity states (order given by workflow) */
        private List<ActivityState> states;
        public ActivityLane(UmlActor actor) {
        	this.states = new ArrayList<ActivityState>();
            this.actor = actor;
        }
    }

}
