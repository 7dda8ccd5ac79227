package ams;

import static ams.FxSupport.awaitBackgroundWork;
import static ams.FxSupport.data;
import static ams.FxSupport.importTestCase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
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
import ams.core.workflow.UmlActor;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javafx.beans.property.Property;

import org.jgrapht.DirectedGraph;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class AssessmentTest {

	@BeforeAll
	static void startToolkit() throws Exception {
		FxSupport.start();
	}

	private static Argument argumentOf(Assessment assessment) {
		return assessment.getArguments().get(0).getValue();
	}

	private static void disable(Assessment assessment, Class<?> rewriter_class) {
		for (ArgumentMicroRewriter rewriter : assessment.getArgumentRewriter().getMicroRewriters())
			if (rewriter_class.isInstance(rewriter))
				rewriter.setEnabled(false);
	}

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

		assertEquals("Availability of [Meter Upload] workflow", argument.root_goal.toString());
		assertEquals(Set.of("Meter", "MDMS"), assessment.getWorkflows().get(0).getInvolvingActors().stream()
				.map(UmlActor::toString).collect(Collectors.toSet()));

		// the message from the meter to the MDMS may take any of the three routes
		MessageTransmission<?, ?, ?> transmission = (MessageTransmission<?, ?, ?>) graph.vertexSet().stream()
				.filter(goal -> goal instanceof MessageTransmission).findFirst().get();
		assertEquals(LogicalOperator.OR, transmission.dependency_relation.getOperator());
		@SuppressWarnings("unchecked")
		List<MessageRouted> routes = transmission.dependency_relation.getParameters();
		Set<Integer> lengths = new TreeSet<>();
		for (MessageRouted route : routes) {
			lengths.add(route.route.size());
			// the target device, the device before it, or the prefix and penultimate hop
			assertEquals(Math.min(route.route.size(), 3), graph.outDegreeOf(route), route.toString());
		}
		assertEquals(Set.of(1, 2, 3), lengths);

		// every device on the way splits into OS and hardware, each defended against its attack
		assertEquals(8, graph.vertexSet().stream().filter(goal -> goal instanceof DefenseGoal).count());
	}

	@Test
	void savedAssessmentLoadsItsFilesAgain() throws Exception {
		Assessment assessment = importTestCase(new Assessment());
		File file = File.createTempFile("assessment", ".xml");
		file.deleteOnExit();
		assessment.saveAs(file);
		String xml = Files.readString(file.toPath());
		assertTrue(xml.contains("test_system.xml") && xml.contains("test_workflow.xml"), xml);

		Assessment loaded = Assessment.load(file);
		awaitBackgroundWork();
		assertEquals(data("test_system.xml"), loaded.getSystemFile());
		assertEquals("Meter Upload", loaded.getWorkflows().get(0).name);
		assertEquals(4, loaded.getSystemDescription().getComponents().size());
		assertEquals(argumentOf(assessment).getArgumentGraph().vertexSet().size(),
				argumentOf(loaded).getArgumentGraph().vertexSet().size());
	}

	@Test
	void evaluationOfATreeIsTheProductOfItsLeaves() throws Exception {
		Assessment assessment = importTestCase(new Assessment());
		Argument argument = argumentOf(assessment);
		// without message routes every goal has a single parent
		disable(assessment, MessageTransmissionRewriter.class);
		argument.resetAndRewrite();
		awaitBackgroundWork();

		EvaluationResult result = new BayesianEvaluator(assessment).eval(argument);
		double product = 1;
		for (AbstractGoal goal : argument.getArgumentGraph().vertexSet())
			if (argument.getArgumentGraph().outDegreeOf(goal) == 0)
				product *= (Double) goal.value;
		assertTrue(product > 0 && product < 1);
		assertEquals(product, (Double) argument.root_goal.value, 1e-9);
		assertEquals(product, (Double) property(result, "Evaluation result"), 1e-9);
	}

	@Test
	void theLatestEvaluationIsTheAssessmentsResult() throws Exception {
		Assessment assessment = importTestCase(new Assessment());
		Argument argument = argumentOf(assessment);
		BayesianEvaluator evaluator = new BayesianEvaluator(assessment);
		EvaluationResult first = evaluator.eval(argument);
		assessment.addEvaluationResult(first);

		disable(assessment, AttackForOperationalGoalRewriter.class);
		argument.resetAndRewrite();
		awaitBackgroundWork();
		EvaluationResult second = evaluator.eval(argument);
		assessment.addEvaluationResult(second);

		assertSame(second, assessment.getEvaluationResult());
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
		Map<Object, Integer> index = new HashMap<>(Map.of(a, 0, b, 1, and, 2, or, 3));

		assertEquals("1\n0\n2\n2\n0 0.75\n1 0.25", evaluator.generateLibDAIInputForGoal(index, a));
		// the goal is the last, slowest variable: true only where all (AND) or any (OR) of a, b are
		assertEquals("3\n0 1 2 \n2 2 2 \n4 \n0 1.0\n1 1.0\n2 1.0\n7 1.0", evaluator.generateLibDAIInputForGoal(index, and));
		assertEquals("3\n0 1 3 \n2 2 2 \n4 \n0 1.0\n5 1.0\n6 1.0\n7 1.0", evaluator.generateLibDAIInputForGoal(index, or));
	}
}
