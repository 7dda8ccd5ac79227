/*
 * Top-level assessment model, bound to XML through its public members, which gathers workflows, a
 * system description, an attack model and evaluation results. It derives the goals to assess from
 * the workflows: one availability goal per workflow and one confidentiality goal per datum of each
 * workflow. Arguments pull the system description and the attack model from here when they prepare
 * for rewriting.
 */
package ams.core;

import ams.core.attacker.Attacker;
import ams.core.goal.AbstractGoal;
import ams.core.goal.AvailabilityActivity;
import ams.core.goal.Confidentiality;
import ams.core.goal.Datum;
import ams.core.system.AbstractSystemDescription;
import ams.core.workflow.AbstractWorkflow;
import ams.core.workflow.ActivityDatum;
import ams.core.workflow.UmlActor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(namespace = "ams")
@XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
public class AbstractAssessment {
	protected Set<UmlActor> all_actors;
	protected Attacker attack_model;
	protected List<EvaluationResult> evaluation_results;
	protected AbstractSystemDescription system_desc;
	protected List<AbstractWorkflow> workflows;
	
	public void addEvaluationResult(EvaluationResult result) {
		this.evaluation_results.add(result);
	}
	
	/**
	 * Computed once and then cached, so workflows changed later are not reflected. The set holds a
	 * null entry alongside the actors of every workflow.
	 */
	public Set<UmlActor> getAllActors() {
		if (this.all_actors != null)
			return this.all_actors;
		
		this.all_actors = new HashSet<>();
		this.all_actors.add(null);
		for (AbstractWorkflow workflow : workflows)
			all_actors.addAll(workflow.getInvolvingActors());
		return all_actors;
	}
	public IRewriter<? extends AbstractArgument> getArgumentRewriter() {
		return null;
	}
	public Attacker getAttackModel() {
		// Each call regenerates the attack classes from the current device classes whenever a
		// system description exists, replacing the previous list.
		if (this.system_desc != null)
			this.attack_model.generateAttackClasses(this.system_desc.getDeviceClasses());
		return this.attack_model;
	}
	public EvaluationResult getEvaluationResult() {
		// Only the first recorded result is returned; null when none has been added.
		return this.evaluation_results.size() > 0 ? this.evaluation_results.get(0) : null;
	}
	/**
	 * Availability goals come first. For example, two workflows, the first with three data and the
	 * second with none, give 2 availability goals followed by 3 confidentiality goals, 5 in all.
	 */
	public AbstractGoal[] getGoals() {
		List<AbstractGoal> goals = new ArrayList<>(workflows.size());
		for (AbstractWorkflow workflow : workflows)
			goals.add(new AvailabilityActivity(workflow));
		for (AbstractWorkflow workflow : workflows) {
			ActivityDatum[] data = workflow.getData();
			if (data != null)
				for (Datum datum : data)
					goals.add(new Confidentiality(datum));
		}
		return goals.toArray(new AbstractGoal[goals.size()]);
	}
	/**
	 * @return the system_desc
	 */
	@XmlTransient
	public AbstractSystemDescription getSystemDescription() {
		return system_desc;
	}
	/**
	 * @return the workflows
	 */
	@XmlTransient
	public List<AbstractWorkflow> getWorkflows() {
		return workflows;
	}
}
