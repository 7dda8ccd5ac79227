package ams.system;

import ams.Assessment;
import ams.core.system.DeviceClass;
import ams.core.system.HardwareComponent;
import ams.core.system.OperatingSystemComponent;
import ams.core.system.SystemComponent;
import ams.core.system.SystemLink;
import ams.core.workflow.UmlActor;
import ams.utils.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.jgrapht.DirectedGraph;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A system description implementation imported from a CSET-like XML format.
 *
 * Only devices and their connections are read from the system description.
 *
 */
public class CSETSystem extends SystemDescription {

	/** XML-based topology document */
	private Document sysdoc;

	/**
	 * Import system description into {@linkplain Assessment}.
	 *
	 * @param file File containing system description
	 * @param model Assessment
	 */
	public static void importSystem(File file, Assessment model) {
		try {
			// A missing file is reported and the model is left unchanged. Parse failures are
			// rethrown unchecked.
			if (file == null || !file.exists()) {
				System.out.println("Cannot find system topology at " + file);
				return;
			}

			model.setSystemDescription(new CSETSystem(file)); // topology
		} catch (Exception e) {
			throw new RuntimeException("Cannot import system from " + file, e);
		}
	}

	/**
	 * Import system description into {@linkplain Assessment}.
	 *
	 * @param xml
	 *            XML-based description
	 * @param model Assessment
	 */
	public static void importSystem(String xml, Assessment model) {
		try {
			// A null file skips parsing in the constructor, so the document can be set from the
			// string before building.
			CSETSystem system = new CSETSystem(null);
			system.sysdoc = XmlUtils.getXmlDOM(xml);
			system.initFromDocument();
			model.setSystemDescription(system);
		} catch (Exception e) {
			throw new RuntimeException("Cannot import system", e);
		}
	}

	/**
	 * Construct topology from CSET XML description.
	 *
	 * @param file description file
	 * @throws ParserConfigurationException if the XML parser cannot be created
	 * @throws SAXException                 if the file cannot be parsed
	 * @throws IOException                  if the file cannot be read
	 */
	public CSETSystem(File file) throws ParserConfigurationException, SAXException, IOException {
		super(file);

		if (file != null) {
			sysdoc = XmlUtils.getXmlDOM(file);
			initFromDocument();
		}
	}

	/**
	 * Build the topology from the components and links of the document.
	 */
	public void initFromDocument() {
		// Tag lookups search the whole document, including nested elements.
		NodeList component_nodes = sysdoc.getElementsByTagName("component"); // list of component nodes
		NodeList connection_nodes = sysdoc.getElementsByTagName("link"); // list of system links

		Map<Integer, SystemComponent> id_component_map = new TreeMap<Integer, SystemComponent>(); // node id vs. device map
		DirectedGraph<SystemComponent, SystemLink> topology = new DefaultDirectedGraph<SystemComponent, SystemLink>(
				SystemLink.getFactory()); // topology

		// iterate components
		for (int i = 0; i < component_nodes.getLength(); i++) {
			/** component node r/w */
			Element device_node = (Element) component_nodes.item(i);

			// device id
			int device_id = Integer.parseInt(device_node.getElementsByTagName("id").item(0).getTextContent());
			// device position
			int x = Integer.parseInt(device_node.getElementsByTagName("x").item(0).getTextContent());
			int y = Integer.parseInt(device_node.getElementsByTagName("y").item(0).getTextContent());
			// device role
			NodeList role_list = device_node.getElementsByTagName("role");
			// Only role may be absent, giving a null actor. The other children are read
			// unconditionally. A missing one fails with NullPointerException, a non-numeric one
			// with NumberFormatException, and importSystem wraps both.
			String role = role_list.getLength() == 0 ? null : role_list.item(0).getTextContent();
			// device type
			String device_type = device_node.getElementsByTagName("asset_name").item(0).getTextContent();
			// device name
			String device_name = device_node.getElementsByTagName("name").item(0).getTextContent();

			// create component object
			SystemComponent device = new SystemComponent(device_name, UmlActor.get(role), null);
			device.x = x;
			device.y = y;
			device.type = new DeviceClass(device_type);

			// add software and hardware sub-components
			device.subcomponents.add(new OperatingSystemComponent(device));
			device.subcomponents.add(new HardwareComponent(device));

			// attach device class to the device object
			int existing_type = device_classes.indexOf(device.type);
			// On a match the device takes the listed object, so devices of the same class share
			// one DeviceClass instance.
			if (existing_type >= 0)
				device.type = device_classes.get(existing_type); // unite type object
			else
				device_classes.add(device.type); // add type to type table

			// add component object
			id_component_map.put(device_id, device);
			// A repeated id replaces the map entry, but both devices stay in the graph. Links then
			// attach to the later one.
			topology.addVertex(device);
		}

		// iterate links
		int count = connection_nodes.getLength();
		for (int i = 0; i < count; i++) {
			Element link_node = (Element) connection_nodes.item(i);

			// device ids
			int device_id1 = Integer.parseInt(link_node.getElementsByTagName("nodeId1").item(0).getTextContent());
			int device_id2 = Integer.parseInt(link_node.getElementsByTagName("nodeId2").item(0).getTextContent());

			String security = null;

			// get both end-devices
			SystemComponent device1 = id_component_map.get(device_id1);
			SystemComponent device2 = id_component_map.get(device_id2);

			// bi-directional link
			SystemLink link12 = topology.addEdge(device1, device2);
			SystemLink link21 = topology.addEdge(device2, device1);
			link12.security = security;
			link21.security = security;
		}

		this.topology = new SystemTopology(topology);
	}
}
