/*
 * Decomposes a message transmission between two actors into alternative routes between the system
 * components mapped to the sender and the receiver, joined by OR so that one working route is
 * enough. Each route found becomes a message-routed goal over its link list. It returns null when
 * no system description or actor map exists, when an actor has no mapped component, or when both
 * actors map to the same component.
 */
package ams.argument.rewrite.micro;

import ams.core.AbstractArgument;
import ams.core.ArgumentMicroRewriter;
import ams.core.goal.AbstractGoal;
import ams.core.goal.MessageRouted;
import ams.core.goal.MessageTransmission;
import ams.core.symbolic.LogicalFormula;
import ams.core.symbolic.LogicalOperator;
import ams.core.system.AbstractSystemDescription;
import ams.core.system.SystemComponent;
import ams.core.system.SystemLink;
import ams.core.workflow.UmlActor;

import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;

import org.jgrapht.GraphPath;

/**
 * 
 * Objective: Identify potential attacks on leaf properties
 */
public class MessageTransmissionRewriter extends ArgumentMicroRewriter {

	public MessageTransmissionRewriter() {
		description = new SimpleStringProperty("Template to identify potential attacks on leaf properties");

	}

	@SuppressWarnings("unchecked")
	@Override
	public AbstractGoal[] decompose(AbstractArgument argument, AbstractGoal node) {

		AbstractSystemDescription system = argument.assessment_project.getSystemDescription();
		Map<UmlActor, SystemComponent> actor_component_map = system != null ? system.actor_component_map : null;

		if (node instanceof MessageTransmission) {
			MessageTransmission msg_transmission = (MessageTransmission) node;

			if (system == null || actor_component_map == null)
				return null;

			// The casts assume sender and receiver are UmlActor instances; any other type throws
			// ClassCastException.
			UmlActor sender = (UmlActor) msg_transmission.sender;
			UmlActor receiver = (UmlActor) msg_transmission.receiver;

			SystemComponent start_component = actor_component_map.get(sender);
			SystemComponent target_component = actor_component_map.get(receiver);

			if (start_component == null || target_component == null)
				return null;

			// A local transmission, where both actors share one component, is left undecomposed.
			if (start_component.equals(target_component)) // local message transmission
				;
			else {
				// 10 is passed as the route count argument, and the children follow the order in
				// which the routes are returned.
				List<GraphPath<SystemComponent, SystemLink>> simplePaths = system
						.getKRoutes(start_component, target_component, 10);

				// An empty route list produces an OR with no children.
				AbstractGoal[] targets = new AbstractGoal[simplePaths.size()];
				int i = 0;
				for (GraphPath<SystemComponent, SystemLink> path : simplePaths) {
					List<SystemLink> link_list = path.getEdgeList();
					MessageRouted routed_requirement = new MessageRouted(link_list);
					targets[i++] = routed_requirement;
				}

				msg_transmission.dependency_relation = new LogicalFormula(LogicalOperator.OR, targets);
				return targets;
			}
		}
		return null;
	}
}
