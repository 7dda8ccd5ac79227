package ams.workflow;

import ams.core.workflow.AbstractWorkflow;
import ams.core.workflow.ActivityState;
import ams.core.workflow.ActivityTransition;
import ams.utils.graph.FXGraph;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Workflow class.
 * A workflow is a logical activity plan that is performed by a set of actors.
 * A workflow can be represented as a directed graph of {@link ActivityState} nodes.
 */
public abstract class Workflow extends AbstractWorkflow {
    
    /**
     * Activity graph for the workflow representation.
     */
    @XmlTransient
    public FXGraph<ActivityState, ActivityTransition> activity_flow_graph;
    
    /**
     * The field is excluded from XML binding, so this returns null unless a subclass has set it.
     */
    @Override
    public FXGraph<ActivityState, ActivityTransition> getFlowGraph() {
        return this.activity_flow_graph;
    }
    
}
