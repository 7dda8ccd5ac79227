/*
 * Computes a probability for every goal in an argument graph by encoding each goal as a two-state
 * variable in a factor-graph text, solving it externally and reading the marginals back into the
 * goals. Goals first get integer indices, and unvalued leaves get a prior. Each goal then yields
 * one factor block: a prior for a goal with no dependency relation, or a deterministic AND/OR
 * table over its parameters plus itself. The blocks go to a server in client mode, otherwise to a
 * local executable through its standard input. Each parsed marginal overwrites the matching goal's
 * value, and the root goal's value becomes the reported result.
 */
package ams.argument.evaluate;

import ams.MainApplication;
import ams.core.AbstractArgument;
import ams.core.AbstractAssessment;
import ams.core.EvaluationResult;
import ams.core.IArgumentEvaluator;
import ams.core.goal.AbstractGoal;
import ams.core.goal.DefenseGoal;
import ams.core.symbolic.LogicalOperator;
import ams.utils.NetworkUtils;
import ams.utils.ProcessUtils;
import ams.utils.StreamUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;

import org.jgrapht.DirectedGraph;

public class BayesianEvaluator implements IArgumentEvaluator<EvaluationResult> {

	/**
	 * Chosen once by the static block from the os.name property, and resolved against the process
	 * working directory. It is public and non-final, so other code can replace it before an
	 * evaluation.
	 */
	public static String daifgp_executable_path;
	private static final boolean DEBUG_IO = false;
	private static final boolean DEBUG_WRITE_FG_FILE = false;
	static {
		if (System.getProperty("os.name").startsWith("Windows"))
			daifgp_executable_path = "../DAIfgp/daifgp.exe";
		else
			daifgp_executable_path = "../DAIfgp/daifgp";
	}

	/**
	 * Matches one marginal line such as "({x3}, (0.2, 0.8))" followed by a newline: group 1 is the
	 * variable index and group 3 is the second value, the probability of state 1.
	 */
	public static final Pattern VARIABLE_MARGINAL_PATTERN = Pattern
			.compile("\\(\\{x([0-9]+)\\}, \\(([^,]+), ([^,]+)\\)\\)\n");

	private AbstractAssessment environment;

	/**
	 * Overwritten by every eval call, so it only holds the duration of the latest run.
	 */
	public long evaluation_time;

	public BayesianEvaluator(AbstractAssessment environment) {
		this.environment = environment;
	}
	
	@Override
	public EvaluationResult eval(AbstractArgument argument) throws Exception {

		long start = System.currentTimeMillis();

		// The two maps are inverses of each other: factor generation uses goal to index, and
		// result parsing uses index to goal.
		Map<Object, Integer> goal_index_map = new HashMap<>();
		Map<Integer, AbstractGoal> index_goal_map = new HashMap<>();

		DirectedGraph<AbstractGoal, ?> graph = argument.getArgumentGraph();
		Set<AbstractGoal> goals = graph.vertexSet();
		int goal_counter = 0;
		// Indices follow the vertex set's iteration order, starting at 0, and must be complete
		// before any factor is generated, because a factor refers to the indices of other goals.
		for (Iterator<AbstractGoal> iter = goals.iterator(); iter.hasNext();) {
			AbstractGoal goal = iter.next();
			goal_index_map.put(goal, goal_counter);
			index_goal_map.put(goal_counter, goal);
			goal_counter++;

			// Only leaves that have no value yet get a prior, so a value set earlier, including
			// one written by a previous eval, is kept. A DefenseGoal whose attack success
			// probability is 0.3 gets 1 - 0.3 = 0.7; any other leaf gets 0.999.
			if (goal.value == null && graph.outDegreeOf(goal) == 0) {
				goal.value = 0.999;

				if (goal instanceof DefenseGoal) {
					goal.value = 1 - ((DefenseGoal) goal).attack_vector.getSuccessProbability();
					System.out.println(goal + " ==> " + goal.value);
				}
			}
		}

		StringBuilder input = new StringBuilder();
		int number_of_factors_total = 0;
		for (Iterator<AbstractGoal> iter = goals.iterator(); iter.hasNext();) {
			String string = generateLibDAIInputForGoal(goal_index_map, iter.next());
			// A goal that yields an empty string is left out and does not count toward the factor
			// total.
			if(string.isEmpty())
				continue;
			else
				number_of_factors_total++;
					
			input.append("\n\n").append(string);
		}
		// Inserting at position 0 puts the factor count in front of the blank-line-separated
		// blocks, so the count is known only after every goal has been visited.
		input.insert(0, number_of_factors_total);
		
		String result;
		if (MainApplication.AS_CLIENT) {
			result = NetworkUtils.post(MainApplication.SERVER_URI + "daifgp", "text/factorgraph", input.toString().getBytes());
		} else {
			Process proc = null;
			try {
				ProcessBuilder builder = new ProcessBuilder(daifgp_executable_path);
				proc = builder.redirectErrorStream(true).start();
				// Closing standard input signals the end of the graph. Standard error is merged
				// into the output, and the output is read until the stream ends.
				proc.getOutputStream().write(input.toString().getBytes());
				proc.getOutputStream().close();
				result = StreamUtils.streamToString(proc.getInputStream());
			}
			finally {
				// The child process is killed even when writing or reading throws.
				ProcessUtils.killProcess(proc);
			}
		}

		Matcher goal_matcher = VARIABLE_MARGINAL_PATTERN.matcher(result);
		// Indices that map to no goal are ignored. Leaf goals are overwritten too, so their stored
		// value becomes the computed marginal and no longer the prior.
		while (goal_matcher.find()) {
			int node_index = Integer.valueOf(goal_matcher.group(1));
			AbstractGoal node = index_goal_map.get(node_index);
			if (node != null)
				node.value = Double.valueOf(goal_matcher.group(3));
		}

		evaluation_time = System.currentTimeMillis() - start;
		EvaluationResult result_dto = new EvaluationResult(argument);
		result_dto.properties.add(new SimpleLongProperty(null, "Evaluation time (ms)", evaluation_time));		
		// The root value can still be null when no marginal matched the root's index, and in that
		// case no result property is added.
		if(argument.root_goal.value != null)
			result_dto.properties.add(new SimpleDoubleProperty(null, "Evaluation result", (Double)argument.root_goal.value));
		return result_dto;
	}

	/**
	 * Returns one factor block. A goal without a dependency relation gets a one-variable prior:
	 * for x = 0.7 the table is "0 0.3" and "1 0.7" (written exactly as 1 - x and x).
	 */
	public String generateLibDAIInputForGoal(Map<Object, Integer> goal_index_map, AbstractGoal goal) {
		if (goal.dependency_relation == null) {
			int index = goal_index_map.get(goal);
			double x = goal.value != null ? (double)goal.value : -1;
			
			StringBuilder sb = new StringBuilder();
			sb.append("1\n");

			sb.append(index).append("\n").append("2\n"); // variable label and its dimension
			sb.append("2\n"); // number of entries
			sb.append("0 ").append(1 - x).append("\n");
			sb.append("1 ").append(x);

			return sb.toString();
		}
		else {
			// The factor spans every parameter plus the goal itself, which is listed last, so the
			// goal is the highest-order digit of an entry index: indices below counter have the
			// goal false, and indices from counter upward have it true.
			LogicalOperator operator = (LogicalOperator)goal.dependency_relation.getOperator();
			List<AbstractGoal> parameters = (List<AbstractGoal>)goal.dependency_relation.getParameters();
			String current_factor = "";

			/*
			 * Nr of arguments
			 */
			current_factor = current_factor + (parameters.size() + 1) + "\n";

			/*
			 * Indices of arguments
			 */
			for (Iterator<AbstractGoal> iter = parameters.iterator(); iter.hasNext();) {
				AbstractGoal leaf = iter.next();
				Integer index = goal_index_map.get(leaf);
				current_factor = current_factor + index + " ";
			}
			current_factor = current_factor + goal_index_map.get(goal) + " \n";

			/*
			 * Dimensions of each argument Dimension depends on how many possible
			 * values each argument can have
			 */
			for (int i = 0; i < parameters.size(); i++) {
				current_factor = current_factor + "2 ";
			}
			current_factor = current_factor + "2 \n";

			/*
			 * Number of possible matrix entries
			 */
			int counter = (int) Math.pow(2, parameters.size());
			current_factor = current_factor + counter + " \n";

			/*
			 * Matrix entries in increasing order depending on value of arguments
			 * Operation code depends on logical function
			 */
			switch (operator) {
			// With n = 2 and counter = 4, entries 0, 1 and 2 put the goal false for every input
			// except all-true, and entry 7 puts it true only when all inputs are true.
			case AND:

				current_factor = current_factor + 0 + " " + 1. + "\n";
				for (int i = 1; i < counter - 1; i++) {
					current_factor = current_factor + i + " " + 1. + "\n";
				}
				current_factor = current_factor + (2 * counter - 1) + " " + 1.;

				break;
			// With n = 2 and counter = 4, entry 0 puts the goal false when all inputs are false,
			// and entries 5, 6 and 7 put it true for every other input.
			case OR:

				current_factor = current_factor + 0 + " " + 1. + "\n";
				int i = counter + 1;
				for (; i < 2 * counter - 1; i++) {
					current_factor = current_factor + i + " " + 1. + "\n";
				}
				current_factor = current_factor + i + " " + 1.;
				break;

			default:
				// Operators other than AND and OR produce null here and not an empty string.
				return null;
			}

			return current_factor;
		}
	}
}
