/*
 * Decomposes an operational goal on a system component into operational goals on each of its
 * direct subcomponents, joined by AND, so every subcomponent must work. A component whose
 * subcomponent list is null or empty returns null and stays a leaf. Goals on actors are not
 * handled here; they fall to ActorOperationalRewriter.
 */
package ams.argument.rewrite.micro;

import ams.core.AbstractArgument;
import ams.core.ArgumentMicroRewriter;
import ams.core.goal.AbstractGoal;
import ams.core.goal.OperationalGoal;
import ams.core.symbolic.LogicalFormula;
import ams.core.symbolic.LogicalOperator;
import ams.core.system.SystemComponent;

import java.util.Iterator;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

public class SystemComponentOperationalRewriter extends ArgumentMicroRewriter {

	public SystemComponentOperationalRewriter() {
		description = new SimpleStringProperty("Template to create device requirements for an actor ");
	}

	@Override
	public AbstractGoal[] decompose(AbstractArgument argument, AbstractGoal node) {

		if (node instanceof OperationalGoal) {			
			Object operational_object = ((OperationalGoal<?>) node).operational_object;
			if (operational_object instanceof SystemComponent) {				
		
				SystemComponent component = (SystemComponent)operational_object;
				
				List<SystemComponent> sub_component_list = component.subcomponents;
				if(component.subcomponents == null || component.subcomponents.isEmpty())
					return null;
				else {
					// Children keep the subcomponent list's order.
					AbstractGoal[] children = new AbstractGoal[sub_component_list.size()];
					int i = 0;
					for (Iterator<SystemComponent> iter = sub_component_list.iterator(); iter.hasNext();) {
						SystemComponent sub_component = iter.next();
						children[i++] = new OperationalGoal<SystemComponent>(sub_component);
					}
					node.dependency_relation = new LogicalFormula(LogicalOperator.AND, children);
					return children;
				}
			}
		}
		return null;
	}
}
