package ams.system;

import ams.Assessment;
import ams.core.system.SystemComponent;
import ams.core.system.SystemLink;

import java.io.File;
import java.util.Scanner;

import org.jgrapht.DirectedGraph;
import org.jgrapht.graph.SimpleDirectedGraph;

/**
 * A system description implementation imported from STF format.
 *
 * Only devices and their connections are read from the system description.
 *
 */
public class STFSystem extends SystemDescription {
	private static final boolean DEBUG = false; // denote test

	/**
	 * Import system description into {@linkplain Assessment}.
	 *
	 * @param file File containing system description
	 * @param model Assessment
	 */
	public static void importSystem(File file, Assessment model) {
		Scanner scanner = null;
		try {
			if (file == null || !file.exists()) {
				System.out.println("Cannot find system topology at " + file);
				return;
			}

			// The extension check is case-sensitive.
			if (!file.getName().endsWith(".stf")) {
				System.out.println("Incorrect file format");
				return;
			}

			System.out.println("Import system from " + file);

			DirectedGraph<SystemComponent, SystemLink> topology = new SimpleDirectedGraph<SystemComponent, SystemLink>(
					SystemLink.getFactory());
			scanner = new Scanner(file); // scan stream

			// Expected layout: device count, then one line per device starting with its id, then
			// link count, then pairs of ids.
			int num_devices = scanner.nextInt();
			System.out.println(num_devices + " devices");

			scanner.nextLine(); // consume the rest of the line

			// vertices (devices)
			SystemComponent[] devices = new SystemComponent[num_devices];
			for (int i = 0; i < num_devices; i++) {
				int id = scanner.nextInt();
				// Text after the id on a device line is read and discarded.
				scanner.nextLine().trim();

				// Ids must lie in 0..num_devices-1 or the array index fails. A repeated id
				// overwrites the slot while the earlier vertex stays in the graph.
				devices[id] = new SystemComponent("Device#" + id);
				topology.addVertex(devices[id]);
			}

			int num_links = scanner.nextInt();
			System.out.println(num_links + " links");

			scanner.nextLine(); // consume the rest of the line

			// generate STF system description from file
			STFSystem system = new STFSystem(file);

			// edge/links (both directions)
			for (int i = 0; i < num_links; i++) {
				int dst = scanner.nextInt();
				int src = scanner.nextInt();

				// SimpleDirectedGraph rejects a link whose two ends are equal. A repeated pair
				// adds no new edge.
				topology.addEdge(devices[dst], devices[src]);
				topology.addEdge(devices[src], devices[dst]);
			}

			system.topology = new SystemTopology(topology);
			model.setSystemDescription(system); // topology
		} catch (Exception e) {
			throw new RuntimeException("Cannot import system from " + file, e);
		} finally {
			// Closes on every path, including failures during parsing.
			if (scanner != null)
				scanner.close();
		}
	}

	private STFSystem(File file) {
		super(file);
	}
}
