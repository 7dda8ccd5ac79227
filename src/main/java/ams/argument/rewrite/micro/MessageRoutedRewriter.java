/*
 * Decomposes a message-routed goal over a list of links into operational requirements on
 * components and shorter routed goals, all joined by AND. For four links l1..l4 the children are
 * the target of l4, a routed goal for [l1, l2] and one for [l3]. Two links [l1, l2] give the
 * targets of l2 and l1 and the source of l1. A single link gives only its target. An empty route
 * returns null.
 */
package ams.argument.rewrite.micro;

import ams.core.AbstractArgument;
import ams.core.ArgumentMicroRewriter;
import ams.core.goal.AbstractGoal;
import ams.core.goal.MessageRouted;
import ams.core.goal.OperationalGoal;
import ams.core.symbolic.LogicalFormula;
import ams.core.symbolic.LogicalOperator;
import ams.core.system.AbstractSystemDescription;
import ams.core.system.SystemComponent;
import ams.core.system.SystemLink;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;

import org.jgrapht.Graph;

public class MessageRoutedRewriter extends ArgumentMicroRewriter {

	public MessageRoutedRewriter() {
		description = new SimpleStringProperty("Template to decompose requirements for devices");
	}

	@Override
	public AbstractGoal[] decompose(AbstractArgument argument, AbstractGoal node) {

		AbstractSystemDescription system = argument.assessment_project.getSystemDescription();
		
		if (node instanceof MessageRouted) {
			List<SystemLink> route = ((MessageRouted) node).route;

			if(route.size() < 1)
				return null;
			
			SystemLink last_link = route.get(route.size() - 1);
			
			// Endpoints are resolved against the system topology, so every link in the route has
			// to be an edge of that graph.
			Graph<SystemComponent, SystemLink> graph = system.getTopology();
			SystemComponent target_component = graph.getEdgeTarget(last_link);
			
			OperationalGoal<SystemComponent> final_requirement = new OperationalGoal<>(target_component);
			
			// The sublists are views backed by the goal's route list, so the new child goals share
			// that list's storage.
			if (route.size() > 2) {
				AbstractGoal[] children = new AbstractGoal[3];
				
				List<SystemLink> prefix_route = route.subList(0, route.size() - 2);
				MessageRouted prefix_routed_requirement = new MessageRouted(prefix_route);
				List<SystemLink> penultimate_route = route.subList(route.size() - 2, route.size() - 1);
				MessageRouted penultimate_routed_requirement = new MessageRouted(penultimate_route);
				
				children[0] = final_requirement;
				children[1] = prefix_routed_requirement; 
				children[2] = penultimate_routed_requirement;
								
				node.dependency_relation = new LogicalFormula(LogicalOperator.AND, children);
				return children;
			}
			else if(route.size() == 2) {
				AbstractGoal[] children = new AbstractGoal[3];
				
				SystemLink first_link = route.get(0); 
				SystemComponent initiator = graph.getEdgeSource(first_link);
				
				OperationalGoal<SystemComponent> initial_requirement = new OperationalGoal<>(initiator);

				children[0] = final_requirement;
				children[1] = initial_requirement;
				// For a two-link route, the target of the first link is the component that relays
				// the message between them.
				children[2] = new OperationalGoal<>(graph.getEdgeTarget(first_link)); // relaying component
								
				node.dependency_relation = new LogicalFormula(LogicalOperator.AND, children);
				return children;
			}
			else {
				AbstractGoal[] children = new AbstractGoal[1];
				children[0] = final_requirement;			
				node.dependency_relation = new LogicalFormula(LogicalOperator.AND, children);
				return children;
			}
		}
		return null;
	}
}
