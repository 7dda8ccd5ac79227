/*
 * Stand-in for the CyberSAGE web service (MainApplication.SERVER_URI), which can't be had here.
 * Run it from the project root: java stubs/server/CyberSageServer.java [port]
 * It listens on 127.0.0.1 and answers under /cybersage/:
 *   <name>.xml  the sample case file inp/<name>.xml (GET or POST)
 *   graphviz    a posted dot graph laid out by graphviz's `dot -Tplain -y`
 *   daifgp      the variable marginals of a posted factor graph (libDAI's .fg form),
 *               computed with sum-product belief propagation
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.TreeMap;

public class CyberSageServer {
	private static final String CONTEXT = "/cybersage/";
	private static final int MAX_ROUNDS = 1000;
	private static final double TOLERANCE = 1e-9;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(CONTEXT, CyberSageServer::handle);
		server.start();
		System.out.println("CyberSAGE server stand-in listening on http://127.0.0.1:"
				+ server.getAddress().getPort() + CONTEXT);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(CONTEXT.length());
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			if (name.equals("graphviz"))
				answer(exchange, 200, layout(body));
			else if (name.equals("daifgp"))
				answer(exchange, 200, marginals(new String(body, StandardCharsets.UTF_8)));
			else {
				Path file = Paths.get("inp", name);
				if (name.endsWith(".xml") && Files.isRegularFile(file))
					answer(exchange, 200, Files.readString(file));
				else
					answer(exchange, 404, "No such file: " + name);
			}
		} catch (IllegalArgumentException | NoSuchElementException e) {
			answer(exchange, 400, "Cannot read the factor graph: " + e);
		} catch (Exception e) {
			answer(exchange, 500, e.toString());
		}
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Lays out a dot graph with graphviz and answers its plain output. */
	private static String layout(byte[] dot) throws Exception {
		Process process = new ProcessBuilder("dot", "-Tplain", "-y").start();
		try (OutputStream os = process.getOutputStream()) {
			os.write(dot);
		}
		String plain = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0)
			throw new IOException("graphviz failed: " + errors);
		return plain;
	}

	/** A factor over some variables, its table indexed with the first variable changing fastest. */
	private static class Factor {
		int[] vars;
		int[] dims;
		double[] table;
		double[][] to_var; // message from this factor to each of its variables
		double[][] from_var; // message from each of its variables to this factor
	}

	/**
	 * Reads a factor graph in libDAI's .fg form and answers one line per
	 * variable in label order: ({x<label>}, (<P(0)>, <P(1)>, ...)).
	 */
	static String marginals(String fg) {
		Scanner in = new Scanner(fg);
		int number_of_factors = in.nextInt();
		List<Factor> factors = new ArrayList<>();
		Map<Integer, Integer> dim_of = new TreeMap<>();
		Map<Integer, List<Factor>> factors_of = new TreeMap<>();
		for (int f = 0; f < number_of_factors; f++) {
			Factor factor = new Factor();
			int n = in.nextInt();
			factor.vars = new int[n];
			factor.dims = new int[n];
			for (int i = 0; i < n; i++)
				factor.vars[i] = in.nextInt();
			int size = 1;
			for (int i = 0; i < n; i++) {
				factor.dims[i] = in.nextInt();
				Integer known = dim_of.put(factor.vars[i], factor.dims[i]);
				if (factor.dims[i] < 1 || (known != null && known != factor.dims[i]))
					throw new IllegalArgumentException("bad dimension of variable " + factor.vars[i]);
				factors_of.computeIfAbsent(factor.vars[i], k -> new ArrayList<>()).add(factor);
				size *= factor.dims[i];
			}
			factor.table = new double[size];
			int entries = in.nextInt();
			for (int e = 0; e < entries; e++) {
				int index = in.nextInt();
				if (index < 0 || index >= size)
					throw new IllegalArgumentException("entry " + index + " out of range in factor " + f);
				factor.table[index] = Double.parseDouble(in.next());
			}
			factor.to_var = new double[n][];
			factor.from_var = new double[n][];
			for (int i = 0; i < n; i++) {
				factor.to_var[i] = uniform(factor.dims[i]);
				factor.from_var[i] = uniform(factor.dims[i]);
			}
			factors.add(factor);
		}
		if (in.hasNext())
			throw new IllegalArgumentException("unexpected text after the last factor");

		for (int round = 0; round < MAX_ROUNDS; round++) {
			double change = 0;
			// variable to factor: the product of the messages of the variable's other factors
			for (Factor factor : factors)
				for (int i = 0; i < factor.vars.length; i++) {
					double[] msg = uniform(factor.dims[i]);
					for (Factor other : factors_of.get(factor.vars[i]))
						if (other != factor)
							multiply(msg, other.to_var[indexOf(other, factor.vars[i])]);
					factor.from_var[i] = normalize(msg);
				}
			// factor to variable: sum over the other variables' states
			for (Factor factor : factors)
				for (int i = 0; i < factor.vars.length; i++) {
					double[] msg = new double[factor.dims[i]];
					for (int index = 0; index < factor.table.length; index++) {
						double p = factor.table[index];
						int rest = index, state_i = 0;
						for (int j = 0; j < factor.vars.length && p != 0; j++) {
							int state = rest % factor.dims[j];
							rest /= factor.dims[j];
							if (j == i)
								state_i = state;
							else
								p *= factor.from_var[j][state];
						}
						if (p != 0)
							msg[state_i] += p;
					}
					normalize(msg);
					for (int x = 0; x < msg.length; x++)
						change = Math.max(change, Math.abs(msg[x] - factor.to_var[i][x]));
					factor.to_var[i] = msg;
				}
			if (change <= TOLERANCE)
				break;
		}

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, List<Factor>> entry : factors_of.entrySet()) {
			double[] belief = uniform(dim_of.get(entry.getKey()));
			for (Factor factor : entry.getValue())
				multiply(belief, factor.to_var[indexOf(factor, entry.getKey())]);
			normalize(belief);
			sb.append("({x").append(entry.getKey()).append("}, (");
			for (int x = 0; x < belief.length; x++)
				sb.append(x > 0 ? ", " : "").append(belief[x]);
			sb.append("))\n");
		}
		return sb.toString();
	}

	private static int indexOf(Factor factor, int var) {
		for (int i = 0; i < factor.vars.length; i++)
			if (factor.vars[i] == var)
				return i;
		throw new IllegalArgumentException("variable " + var + " not in factor");
	}

	private static double[] uniform(int dim) {
		double[] msg = new double[dim];
		java.util.Arrays.fill(msg, 1.0 / dim);
		return msg;
	}

	private static void multiply(double[] msg, double[] other) {
		for (int x = 0; x < msg.length; x++)
			msg[x] *= other[x];
	}

	private static double[] normalize(double[] msg) {
		double sum = 0;
		for (double p : msg)
			sum += p;
		if (sum > 0)
			for (int x = 0; x < msg.length; x++)
				msg[x] /= sum;
		return msg;
	}
}
