/*
 * Describes one kind of attack: an action name, the device class it targets, and a skill level of
 * generic type S. getAttackGoal returns the same action string as getAttackAction. getAbilityLevel
 * and getSkillLevel both return the skill level.
 */
package ams.core.attacker;

import ams.core.system.DeviceClass;

/** Represents an attack class / operation on a specific device type
 *
 */
public class AttackClass<P,S> {
	private String attack_action;
	private P prerequisites;	
	private S skill_level;
	private DeviceClass target_device_class;
	public AttackClass(String attack_action, DeviceClass target_device_class, S skill_level) {
		this.attack_action = attack_action;
		this.target_device_class = target_device_class;
		this.skill_level = skill_level;
	}
	public S getAbilityLevel() {
		return skill_level;
	}
	public String getAttackAction() {
		return attack_action;
	}
	public String getAttackGoal() {
		return attack_action;
	}
	public S getSkillLevel() {
		return skill_level;
	}
	public DeviceClass getTargetDevice() {
		return target_device_class;
	}
	@Override
	public String toString() {
		return this.attack_action + " " + this.target_device_class;
	}
}
