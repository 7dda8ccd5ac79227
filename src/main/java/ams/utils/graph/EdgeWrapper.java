/*
 * Bundles an edge with integer source and target values for JAXB, which writes those two as XML
 * attributes and needs the no-argument constructor.
 */
package ams.utils.graph;

import javax.xml.bind.annotation.XmlAttribute;

public class EdgeWrapper<E> {
	public E edge;
	@XmlAttribute
	public int source, target;
	
	public EdgeWrapper() {
		// Default constructor for JAXB.
	}
	public EdgeWrapper(E edge, int source, int target) {
		this.edge = edge;
		this.source = source;
		this.target = target;
	}
	
	@Override
	public String toString() {
		return "Edge: " + source + "->" + target + " ["+edge+"]";
	}
}
