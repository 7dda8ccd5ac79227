package ams.core.attacker;

import ams.core.system.SystemComponent;

/** Represents an attack of a given attack class on a specific target component
 */
public class Attack<P,S> {
	public final AttackClass<P,S> attack_class;
	public SystemComponent target;
	public Attack(AttackClass<P,S> attack_class, SystemComponent target) {
		this.attack_class = attack_class;
		this.target = target;
	}
	public AttackClass<P, S> getAttackClass() {
		return this.attack_class;
	}
	/**
	 * The attack class's skill level must be a ProbabilitySuccess, otherwise this cast throws.
	 */
	public double getSuccessProbability() {
		return ((ProbabilitySuccess)this.attack_class.getSkillLevel()).value;
	}
	@Override
	public String toString() {
		return this.attack_class.getAttackAction() + " " + this.target;
	}
}
