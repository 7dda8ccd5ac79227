/*
 * Turns any goal, whatever its type, into an AND over one DefenseGoal per attack vector the attack
 * model lists for it, so every listed attack must be defended. A null attack list means no
 * decomposition, and an empty list gives an AND with no children.
 */
package ams.argument.rewrite.micro;

import ams.core.AbstractArgument;
import ams.core.ArgumentMicroRewriter;
import ams.core.attacker.AttackVector;
import ams.core.goal.AbstractGoal;
import ams.core.goal.DefenseGoal;
import ams.core.symbolic.LogicalFormula;
import ams.core.symbolic.LogicalOperator;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;

/**
 * 
 * Create attack steps for operational goal
 */
public class AttackForOperationalGoalRewriter extends ArgumentMicroRewriter {

	public AttackForOperationalGoalRewriter() {
		description = new SimpleStringProperty("Template to create requirements for an attack step ");
	}
	
	@Override
	public AbstractGoal[] decompose(AbstractArgument argument, AbstractGoal node) {
		List<AttackVector> attacks = argument.assessment_project.getAttackModel().getAttacksForGoal(node);

		if (attacks == null)
			return null;
		else {
			AbstractGoal[] children = new AbstractGoal[attacks.size()];

			for (int i = 0; i < attacks.size(); i++) {
				AttackVector attack = attacks.get(i);
				// Children keep the attack list's order.
				children[i] = new DefenseGoal(attack);
			}
			node.dependency_relation = new LogicalFormula(LogicalOperator.AND, children);
			return children;
		}
	}
}
