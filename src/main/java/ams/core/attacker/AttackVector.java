package ams.core.attacker;

import java.util.Arrays;

/** Represents a unique path through a set of attacks
 *
 */
public class AttackVector {
	private Attack[] attacks;
	public AttackVector(Attack... attacks) {
		this.attacks = attacks;
	}
	/**
	 * Any length other than one, including zero, yields 0.001.
	 */
	public double getSuccessProbability() {
		// Vectors of more than one attack get a fixed probability
		return attacks.length == 1 ? ((ProbabilitySuccess)attacks[0].getAttackClass().getSkillLevel()).value : 0.001d;
	}
	@Override
	public String toString() {
		return Arrays.toString(this.attacks);
	}
}
