/*
 * Holds one assessment project: the imported system description and workflows, the arguments built
 * from them, the attack model, the argument rewriter and the list of evaluation results. The
 * project is saved and loaded as XML through one shared JAXB context. The getters for the system
 * description and the workflows are excluded from the XML, so the two source file fields carry
 * that state. After loading, the listener imports the system and then the workflow from those
 * files. setWorkflows replaces the argument list with one argument rooted at the first workflow,
 * and setSystemDescription reruns rewriting of that argument.
 */
package ams;

import ams.argument.Argument;
import ams.argument.rewrite.AvailabilityCaseArgumentRewriter;
import ams.core.AbstractArgument;
import ams.core.AbstractAssessment;
import ams.core.EvaluationResult;
import ams.core.attacker.Attacker;
import ams.core.goal.AbstractGoal;
import ams.core.goal.AvailabilityActivity;
import ams.core.goal.Confidentiality;
import ams.core.goal.Datum;
import ams.core.system.AbstractSystemDescription;
import ams.core.workflow.AbstractWorkflow;
import ams.core.workflow.ActivityDatum;
import ams.core.workflow.UmlActor;
import ams.system.CSETSystem;
import ams.system.SystemDescription;
import ams.workflow.SmartgridipediaWorkflow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.control.TreeItem;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(namespace = "ams")
@XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
public class Assessment extends AbstractAssessment {
	private static final boolean DEBUG = true;
	
	/**
	 * One context serves both load and saveAs; if creating it throws, only the stack trace is
	 * printed and the field stays null.
	 */
	private static JAXBContext JAXB_CONTEXT;
	static {
		try {
			JAXB_CONTEXT = JAXBContext.newInstance(
						Assessment.class,
						File.class,
						AbstractArgument.class,
						AbstractGoal.class
					);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A malformed or unreadable file surfaces as a JAXBException; the imports run inside the
	 * listener before unmarshal returns.
	 */
	public static Assessment load(File path) throws JAXBException {
		Unmarshaller unmarshaller = JAXB_CONTEXT.createUnmarshaller();
		unmarshaller.setListener(UNMARSHALLER_LISTENER);
		
		Assessment assessment = (Assessment) unmarshaller.unmarshal(path);
		System.out.println("Loaded assessment project from " + path + " successfully");
		
		return assessment;
	}
	
	private static final Marshaller.Listener MARSHALLER_LISTENER = new Marshaller.Listener() {
		@Override
		public void beforeMarshal(Object source) {}
	};
	
	private static final Unmarshaller.Listener UNMARSHALLER_LISTENER = new Unmarshaller.Listener() {
		@Override
		public void afterUnmarshal(Object target, Object parent) {
			// The listener fires for every unmarshalled object, so the type check limits
			// reimporting to the project root, after its file fields are filled.
			if (target instanceof Assessment) {
				Assessment assessment = (Assessment) target;
				
				assessment.importSystem(assessment.system_file);
				assessment.importWorkflow(assessment.workflow_file);
			}
		}
	};
	
	/**
	 * all_actors is left unset here so getAllActors builds it on first use; the rewriter is the
	 * availability-case one.
	 */
	public Assessment() {
		workflows = new ArrayList<>();
		arguments = new ArrayList<>();
		attack_model = new Attacker();
		argument_rewriter = new AvailabilityCaseArgumentRewriter();
		evaluation_results = new ArrayList<>();
	}
	
	@Override
	public void addEvaluationResult(EvaluationResult result) {
		evaluation_results.add(result);
	}
	
	@Override
	public Set<UmlActor> getAllActors() {
		// The set is built once from the workflows present at the first call and then returned as
		// is on later calls.
		if (all_actors != null)
			return all_actors;
		
		all_actors = new HashSet<>();
		// Add the attacker
		all_actors.add(null);
		
		for (AbstractWorkflow workflow : workflows)
			all_actors.addAll(workflow.getInvolvingActors());
		
		return all_actors;
	}
	
	@Override
	public AvailabilityCaseArgumentRewriter getArgumentRewriter() {
		return argument_rewriter;
	}
	
	public List<TreeItem<Argument>> getArguments() {
		return arguments;
	}
	
	@Override
	public Attacker getAttackModel() {
		// Attack classes are regenerated from the device classes on every call whenever a system
		// has been imported.
		if (system_desc != null)
			attack_model.generateAttackClasses(system_desc.getDeviceClasses());
		
		return attack_model;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public EvaluationResult getEvaluationResult() {
		// The newest result is the last one added; with no results this returns null.
		if (evaluation_results.size() > 0)
			return evaluation_results.get(evaluation_results.size() - 1);
		
		return null;
	}
	
	@Override
	public AbstractGoal[] getGoals() {
		// Goals come in a fixed order: one availability goal per workflow, then one
		// confidentiality goal per datum of each workflow. Two workflows with 3 and 0 data give 5
		// goals; a workflow whose data is null adds none.
		List<AbstractGoal> goals = new ArrayList<>(workflows.size());
		for (AbstractWorkflow workflow : workflows)
			goals.add(new AvailabilityActivity(workflow));
		
		for (AbstractWorkflow workflow : workflows) {
			ActivityDatum[] workflow_data = workflow.getData();
			
			if (workflow_data != null)
				for (Datum datum : workflow_data)
					goals.add(new Confidentiality(datum));
		}
		
		return goals.toArray(new AbstractGoal[goals.size()]);
	}
	
	@Override
	@XmlTransient
	public SystemDescription getSystemDescription() {
		// The cast holds only when the stored description is a SystemDescription.
		return (SystemDescription) system_desc;
	}
	
	public File getSystemFile() {
		return system_file;
	}
	
	public File getWorkflowFile() {
		return workflow_file;
	}
	
	@Override
	@XmlTransient
	public List<AbstractWorkflow> getWorkflows() {
		return workflows;
	}
	
	public boolean hasCase(String case_name) {
		return false;
	}
	
	/**
	 * Keeping the file lets a saved project reimport this system when it is loaded again.
	 */
	public void importSystem(File file) {
		CSETSystem.importSystem(file, this);
		system_file = file;
	}
	
	/**
	 * XML given as a string has no source file, so the recorded file is cleared and nothing is
	 * reimported on load.
	 */
	public void importSystem(String xml) {
		CSETSystem.importSystem(xml, this);
		system_file = null;
	}
	
	public void importWorkflow(File file) {
		SmartgridipediaWorkflow.importWorkflows(file, this);
		workflow_file = file;
	}
	
	public void importWorkflow(String xml) {
		SmartgridipediaWorkflow.importWorkflows(xml, this);
		workflow_file = null;
	}
	
	/**
	 * Writes to the path of the last successful saveAs.
	 */
	public void save() throws JAXBException {
		saveAs(project_file);
	}
	
	/**
	 * The project path is recorded only after marshalling succeeds, and the same XML is also
	 * printed to standard output.
	 */
	public void saveAs(File path) throws JAXBException {
		Marshaller marshaller = JAXB_CONTEXT.createMarshaller();
		marshaller.setListener(MARSHALLER_LISTENER);
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, "");
		
		marshaller.marshal(this, path);
		project_file = path;
		
		marshaller.marshal(this, System.out);
	}
	
	/**
	 * A new system changes the rewrite results, so the first argument, if any, is cleared and
	 * rewritten.
	 */
	public void setSystemDescription(AbstractSystemDescription system_desc) {
		this.system_desc = system_desc;
		
		if (arguments.size() > 0)
			arguments.get(0).getValue().resetAndRewrite();
	}
	
	public void setWorkflows(List<AbstractWorkflow> workflows) {
		// null empties the current list instead of replacing it, so the same list object is kept.
		if (workflows != null)
			this.workflows = workflows;
		else
			this.workflows.clear();
		
		// An empty workflow list leaves the existing arguments untouched; otherwise they are
		// replaced by a single argument.
		if (this.workflows.size() > 0) {
			// Create an argument from the first workflow
			arguments.clear();
			
			Argument argument = new Argument(this, "dummy");
			argument.updateGoal(
					argument.root_goal,
					new AvailabilityActivity(this.workflows.get(0))
				);
			arguments.add(new TreeItem<>(argument));
		}
	}
	
	/**
	 * These two paths are the only project content written as XML elements.
	 */
	@XmlElement public File system_file;
	@XmlElement public File workflow_file;
	private AvailabilityCaseArgumentRewriter argument_rewriter;
	private List<TreeItem<Argument>> arguments;
	private File project_file;
}
