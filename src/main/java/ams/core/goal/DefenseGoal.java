/*
 * Goal of defending against the given AttackVector; equality follows the vector's printed text.
 */
package ams.core.goal;

import ams.core.attacker.AttackVector;

public class DefenseGoal extends AbstractGoal {

    public AttackVector attack_vector;

    public DefenseGoal(AttackVector attack_vector) {
	this.attack_vector = attack_vector;
    }

    @Override
    public String toString() {
	return "Defense against " + attack_vector;
    }
}
