/*
 * Builds and queries the attacker's catalogue of attack classes. generateAttackClasses replaces
 * the list with two classes per device class: a "Compromise" of its operating system and a
 * "Disable" of its hardware. Each class gets a random success probability. getAttacksForGoal
 * matches a goal's system component by device class and wraps each matching class as a
 * single-attack vector.
 */
package ams.core.attacker;

import ams.core.goal.AbstractGoal;
import ams.core.goal.OperationalGoal;
import ams.core.system.DeviceClass;
import ams.core.system.HardwareDeviceClass;
import ams.core.system.OperatingSystemDeviceClass;
import ams.core.system.SystemComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Attacker {
	final static Random random = new Random();
	public List<AttackClass> attack_classes;
	public Attacker() {
		this.attack_classes = Collections.synchronizedList(new ArrayList<>());
	}
	static double getRandomAttackProbability() {
		// Range is [0, 0.01), since nextDouble lies in [0, 1); for example, a draw of 0.5 gives
		// 0.005.
		return random.nextDouble() / 100.0;
	}
	public void generateAttackClasses(List<DeviceClass> dev_classes) {
		this.attack_classes.clear();
		for (DeviceClass dc : dev_classes) {
			AttackClass os_compromise = new AttackClass<>("Compromise", new OperatingSystemDeviceClass(dc), new ProbabilitySuccess(getRandomAttackProbability()));
			this.attack_classes.add(os_compromise);
			AttackClass hw_disable = new AttackClass<>("Disable", new HardwareDeviceClass(dc), new ProbabilitySuccess(getRandomAttackProbability()));
			this.attack_classes.add(hw_disable);
		}
	}
	public List<AttackClass> getAttackClasses() {
		return this.attack_classes;
	}
	public List<AttackClass> getAttackClassesForDevice(DeviceClass dc) {
		List<AttackClass> attk_arr = new ArrayList<>();
		// Builds a new list, keeping each class whose target device equals dc.
		for (AttackClass attack_class : this.attack_classes)
			if (attack_class.getTargetDevice().equals(dc))
				attk_arr.add(attack_class);
		return attk_arr;
	}
	/**
	 * @param goal
	 * @return single-attack vectors against the goal's system component, or null if the goal has none
	 */
	public List<AttackVector> getAttacksForGoal(AbstractGoal goal) {
		// Returns null for goals that are not operational or whose object is not a system
		// component, and an empty list when no class matches.
		if (goal instanceof OperationalGoal) {
			OperationalGoal opgoal = (OperationalGoal)goal;
			if (opgoal.operational_object instanceof SystemComponent) {
				SystemComponent target = (SystemComponent) opgoal.operational_object;
				List<AttackClass> attack_classes = this.getAttackClassesForDevice(target.type);
				List<AttackVector> vectors = new ArrayList<>();
				for (AttackClass attack_class : attack_classes) {
					Attack<ProbabilitySuccess, Double> attack = new Attack<>(attack_class, target);
					vectors.add(new AttackVector(attack));
				}
				return vectors;
			}
		}
		return null;
	}
}
