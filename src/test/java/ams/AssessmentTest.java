/*
 * Integration tests for the Assessment model, each run against a live JavaFX toolkit. Most tests
 * import the small test case or the substation files, wait for the background rewriting to settle,
 * and then inspect the resulting argument graph, workflow flow graph or system topology. Other
 * tests cover saving and reloading an assessment, the STF system format and the Bayesian
 * evaluator. Two tests switch micro rewriters off and rewrite again. The factor-table test builds
 * goals by hand and compares the exact libDAI text for a leaf, an AND goal and an OR goal.
 */
package ams;

import static ams.FxSupport.awaitBackgroundWork;
import static ams.FxSupport.data;
import static ams.FxSupport.importTestCase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ams.argument.Argument;
import ams.argument.evaluate.BayesianEvaluator;
import ams.argument.rewrite.micro.AttackForOperationalGoalRewriter;
import ams.argument.rewrite.micro.MessageTransmissionRewriter;
import ams.core.ArgumentMicroRewriter;
import ams.core.EvaluationResult;
import ams.core.goal.AbstractGoal;
import ams.core.goal.BaseGoal;
import ams.core.goal.DefenseGoal;
import ams.core.goal.GoalDependencyEdge;
import ams.core.goal.MessageRouted;
import ams.core.goal.MessageTransmission;
import ams.core.symbolic.LogicalFormula;
import ams.core.symbolic.LogicalOperator;
import ams.core.workflow.AbstractWorkflow;
import ams.core.workflow.ActivityState;
import ams.core.workflow.UmlActor;
import ams.system.STFSystem;
import ams.workflow.Workflow;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javafx.beans.property.Property;
import javafx.scene.Parent;

import org.jgrapht.DirectedGraph;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class AssessmentTest {

	@BeforeAll
	static void startToolkit() throws Exception {
		// The toolkit and the server are started once per JVM, so this test class and the
		// controller tests can share them in any order.
		FxSupport.start();
	}

	/**
	 * Each test case yields a single argument, and the assertions below read the first tree item's
	 * value.
	 */
	private static Argument argumentOf(Assessment assessment) {
		return assessment.getArguments().get(0).getValue();
	}

	/**
	 * Uses isInstance, so subclasses of the given rewriter class are switched off as well; the
	 * change only takes effect at the next resetAndRewrite.
	 */
	private static void disable(Assessment assessment, Class<?> rewriter_class) {
		for (ArgumentMicroRewriter rewriter : assessment.getArgumentRewriter().getMicroRewriters())
			if (rewriter_class.isInstance(rewriter))
				rewriter.setEnabled(false);
	}

	/**
	 * Returns the value of the first row with this exact name; a missing row fails the test with
	 * an AssertionError that names it.
	 */
	private static Object property(EvaluationResult result, String name) {
		for (Property<?> property : result.properties)
			if (property.getName().equals(name))
				return property.getValue();
		throw new AssertionError("no property " + name);
	}

	@Test
	void importBuildsTheArgumentGraphWithTheRewriters() throws Exception {
		Assessment assessment = importTestCase(new Assessment());
		Argument argument = argumentOf(assessment);
		DirectedGraph<AbstractGoal, GoalDependencyEdge> graph = argument.getArgumentGraph();

		// The root goal's text is built from the workflow's name, which comes from
		// test_workflow.xml.
		assertEquals("Availability of [Meter Upload] workflow", argument.root_goal.toString());
		assertEquals(Set.of("Meter", "MDMS"), assessment.getWorkflows().get(0).getInvolvingActors().stream()
				.map(UmlActor::toString).collect(Collectors.toSet()));

		// the message from the meter to the MDMS may take any of the three routes
		MessageTransmission<?, ?, ?> transmission = (MessageTransmission<?, ?, ?>) graph.vertexSet().stream()
				.filter(goal -> goal instanceof MessageTransmission).findFirst().get();
		// A transmission goal depends on its routes by OR, so any one route that holds is enough.
		assertEquals(LogicalOperator.OR, transmission.dependency_relation.getOperator());
		@SuppressWarnings("unchecked")
		List<MessageRouted> routes = transmission.dependency_relation.getParameters();
		// TreeSet keeps each distinct route length once, so the check below needs a route of every
		// length and no other length.
		Set<Integer> lengths = new TreeSet<>();
		for (MessageRouted route : routes) {
			lengths.add(route.route.size());
			// the target device; for two hops also the first and the relaying device; else the prefix and penultimate hop
			assertEquals(route.route.size() == 1 ? 1 : 3, graph.outDegreeOf(route), route.toString());
		}
		// The test system gives routes of one, two and three hops, and no other lengths.
		assertEquals(Set.of(1, 2, 3), lengths);

		// every device on the way splits into OS and hardware, each defended against its attack
		assertEquals(8, graph.vertexSet().stream().filter(goal -> goal instanceof DefenseGoal).count());

		// asking for the methods again links no state twice
		AbstractWorkflow workflow = assessment.getWorkflows().get(0);
		workflow.getMethods();
		// prior_states must count exactly the incoming flow edges; linking a second time would add
		// entries again and push the size above the in-degree.
		for (ActivityState state : workflow.getFlowGraph().vertexSet())
			assertEquals(workflow.getFlowGraph().inDegreeOf(state), state.prior_states.size(), state.toString());
	}

	@Test
	void messagesBetweenTheSameActorsAreOneGoal() throws Exception {
		Assessment assessment = new Assessment();
		// These paths are relative to the working directory, so the test has to run from the
		// project root, where inp/ lies.
		assessment.importSystem(new File("inp/SubstationSystem.xml"));
		assessment.importWorkflow(new File("inp/SubstationWorkflow.xml"));
		// Importing starts the rewriting on the program's own threads, so the graph is only
		// complete once they have finished.
		awaitBackgroundWork();
		// the SCADA and the bay controller exchange two messages
		List<Set<Object>> pairs = argumentOf(assessment).getArgumentGraph().vertexSet().stream()
				.filter(goal -> goal instanceof MessageTransmission).map(goal -> (MessageTransmission<?, ?, ?>) goal)
				.map(message -> Set.<Object>copyOf(List.of(message.sender, message.receiver))).collect(Collectors.toList());
		// Set.copyOf ignores the direction, so A to B and B to A give equal sets; three goals with
		// three distinct pairs means the two SCADA and bay controller messages were merged into
		// one goal.
		assertEquals(3, pairs.size());
		assertEquals(3, new HashSet<>(pairs).size());
	}

	@Test
	void workflowsWithoutSystemOrActorsAreRewrittenAndDrawn() throws Exception {
		Assessment assessment = new Assessment();
		// Only a workflow is imported, so the actors have no devices to route over.
		assessment.importWorkflow(data("test_workflow.xml"));
		awaitBackgroundWork();
		// with no devices for the actors, the message is a leaf and the rewriting runs to its end
		assertTrue(argumentOf(assessment).goal_queue.isEmpty());
		assertTrue(argumentOf(assessment).getArgumentGraph().vertexSet().stream().anyMatch(goal -> goal instanceof MessageTransmission));

		// a workflow without actors is drawn in one lane
		File no_actors = File.createTempFile("workflow", ".xml");
		no_actors.deleteOnExit();
		// (?s) lets .*? run across lines, and the lazy match ends at the first closing tag, so
		// each Dependency element is removed by itself and nothing between them.
		Files.writeString(no_actors.toPath(), Files.readString(data("test_workflow.xml").toPath())
				.replaceAll("(?s)<UML:Dependency .*?</UML:Dependency>", ""));
		Assessment other = new Assessment();
		other.importWorkflow(no_actors);
		awaitBackgroundWork();
		// Child 0 of the flow graph's view holds the lanes, so its size is the lane count.
		Parent view = (Parent) ((Workflow) other.getWorkflows().get(0)).getFlowGraph().getView();
		assertEquals(1, ((Parent) view.getChildrenUnmodifiable().get(0)).getChildrenUnmodifiable().size());

		// a loop that no start state leads to is still ordered
		Files.writeString(no_actors.toPath(), Files.readString(data("test_workflow.xml").toPath())
				.replaceAll("<UML:PseudoState xmi.id=\"T0\".*?/>", "").replace("source=\"T0\"", "source=\"T2\""));
		Assessment looped = new Assessment();
		// Ordering a loop could go on forever, so the import runs under a preemptive ten-second
		// limit on another thread.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> looped.importWorkflow(no_actors));
		awaitBackgroundWork();
		// The three states that remain are all kept in the flow graph.
		assertEquals(3, looped.getWorkflows().get(0).getFlowGraph().vertexSet().size());
	}

	@Test
	void stfSystemKeepsItsTopology() throws Exception {
		File file = File.createTempFile("system", ".stf");
		file.deleteOnExit();
		// The STF text gives a device count, one id per line, then a link count and one pair of
		// ids per line: three devices and the links 0-1 and 1-2.
		Files.writeString(file.toPath(), "3 devices\n0\n1\n2\n2 links\n0 1\n1 2\n");
		Assessment assessment = new Assessment();
		STFSystem.importSystem(file, assessment);
		assertEquals(3, assessment.getSystemDescription().getTopology().vertexSet().size());
		// each link both ways
		assertEquals(4, assessment.getSystemDescription().getTopology().edgeSet().size());

		// a malformed file is refused, and the system stays
		Object system = assessment.getSystemDescription();
		// The word no stands where the link count should be, so parsing fails.
		Files.writeString(file.toPath(), "3 devices\n0\n1\n2\nno links\n");
		assertThrows(RuntimeException.class, () -> STFSystem.importSystem(file, assessment));
		// Truncated XML goes through the XML import path instead.
		Files.writeString(file.toPath(), "<system><component");
		assertThrows(RuntimeException.class, () -> assessment.importSystem(file));
		// Both failed imports leave the same system object in place, not a new or partial one.
		assertSame(system, assessment.getSystemDescription());
	}

	@Test
	void savedAssessmentLoadsItsFilesAgain() throws Exception {
		Assessment assessment = importTestCase(new Assessment());
		File file = File.createTempFile("assessment", ".xml");
		file.deleteOnExit();
		// The saved XML holds the paths of the imported files, not their contents.
		assessment.saveAs(file);
		String xml = Files.readString(file.toPath());
		assertTrue(xml.contains("test_system.xml") && xml.contains("test_workflow.xml"), xml);

		Assessment loaded = Assessment.load(file);
		// load reimports the listed files and rewrites in the background, so the argument is only
		// complete after the wait.
		awaitBackgroundWork();
		// File.equals compares paths, so the reloaded path must be the same path that was saved.
		assertEquals(data("test_system.xml"), loaded.getSystemFile());
		assertEquals("Meter Upload", loaded.getWorkflows().get(0).name);
		assertEquals(4, loaded.getSystemDescription().getComponents().size());
		// Rewriting the same inputs again must give a graph with the same number of goals.
		assertEquals(argumentOf(assessment).getArgumentGraph().vertexSet().size(),
				argumentOf(loaded).getArgumentGraph().vertexSet().size());
	}

	@Test
	void evaluationOfATreeIsTheProductOfItsLeaves() throws Exception {
		Assessment assessment = importTestCase(new Assessment());
		Argument argument = argumentOf(assessment);
		// without message routes every goal has a single parent
		disable(assessment, MessageTransmissionRewriter.class);
		// Rewriting has to start from the root again, or goals built by the disabled rewriter
		// would stay in the graph.
		argument.resetAndRewrite();
		awaitBackgroundWork();

		EvaluationResult result = new BayesianEvaluator(assessment).eval(argument);
		double product = 1;
		for (AbstractGoal goal : argument.getArgumentGraph().vertexSet())
			if (argument.getArgumentGraph().outDegreeOf(goal) == 0)
				product *= (Double) goal.value;
		// A product strictly between 0 and 1 shows that the leaves carry real probabilities, not 0
		// or 1 everywhere.
		assertTrue(product > 0 && product < 1);
		assertEquals(product, (Double) argument.root_goal.value, 1e-9);
		// The same product is also reported in the result's Evaluation result row.
		assertEquals(product, (Double) property(result, "Evaluation result"), 1e-9);
	}

	@Test
	void theLatestEvaluationIsTheAssessmentsResult() throws Exception {
		Assessment assessment = importTestCase(new Assessment());
		Argument argument = argumentOf(assessment);
		// One evaluator is reused for both runs, so only the argument changes between the two
		// results.
		BayesianEvaluator evaluator = new BayesianEvaluator(assessment);
		EvaluationResult first = evaluator.eval(argument);
		assessment.addEvaluationResult(first);

		// Without the attack rewriter the defence goals are never added, so the second graph is
		// smaller.
		disable(assessment, AttackForOperationalGoalRewriter.class);
		argument.resetAndRewrite();
		awaitBackgroundWork();
		EvaluationResult second = evaluator.eval(argument);
		assessment.addEvaluationResult(second);

		// addEvaluationResult makes the latest result the current one.
		assertSame(second, assessment.getEvaluationResult());
		// The int size is boxed to Integer, so the row must hold an Integer with the same count
		// for equals to hold.
		assertEquals(argument.getArgumentGraph().vertexSet().size(), property(second, "# vertices in argument graph"));
		assertNotEquals(property(first, "# vertices in argument graph"), property(second, "# vertices in argument graph"));
	}

	@Test
	void factorTablesFollowTheGoalsOperator() {
		BayesianEvaluator evaluator = new BayesianEvaluator(new Assessment());
		AbstractGoal a = new BaseGoal(), b = new BaseGoal(), and = new BaseGoal(), or = new BaseGoal();
		a.value = 0.25;
		and.dependency_relation = new LogicalFormula(LogicalOperator.AND, new AbstractGoal[] { a, b });
		or.dependency_relation = new LogicalFormula(LogicalOperator.OR, new AbstractGoal[] { a, b });
		// The map fixes each goal's variable number: a is 0, b is 1, and the AND and OR goals are
		// 2 and 3.
		Map<Object, Integer> index = new HashMap<>(Map.of(a, 0, b, 1, and, 2, or, 3));

		// A leaf gives one variable, number 0, with two states and two entries: false weighs 1 -
		// 0.25 = 0.75 and true weighs 0.25.
		assertEquals("1\n0\n2\n2\n0 0.75\n1 0.25", evaluator.generateLibDAIInputForGoal(index, a));
		// the goal is the last, slowest variable: true only where all (AND) or any (OR) of a, b are
		assertEquals("3\n0 1 2 \n2 2 2 \n4 \n0 1.0\n1 1.0\n2 1.0\n7 1.0", evaluator.generateLibDAIInputForGoal(index, and));
		// For OR, entry 0 has all three false, and entries 5 (a only), 6 (b only) and 7 (both)
		// have the goal true.
		assertEquals("3\n0 1 3 \n2 2 2 \n4 \n0 1.0\n5 1.0\n6 1.0\n7 1.0", evaluator.generateLibDAIInputForGoal(index, or));
	}
}
