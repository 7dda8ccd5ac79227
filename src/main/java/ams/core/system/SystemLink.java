/*
 * Directed link between two components that records only their names at creation, plus a free
 * security label; a shared static counter numbers the links.
 */
package ams.core.system;

import org.jgrapht.EdgeFactory;

public class SystemLink {

    static int next_id = 0;
    String src, tgt;
    /**
     * Field initializers run before the constructor body, so this takes the counter before it is
     * incremented: the first link gets 0, the next gets 1.
     */
    int id = next_id;

    public String security;

    public static EdgeFactory<SystemComponent, SystemLink> link_factory = new EdgeFactory<SystemComponent, SystemLink>() {
	@Override
	public SystemLink createEdge(SystemComponent sourceVertex,
		SystemComponent targetVertex) {
	    return new SystemLink(sourceVertex, targetVertex);
	}
    };

    public static EdgeFactory<SystemComponent, SystemLink> getFactory() {
	return link_factory;
    }

    public SystemLink(SystemComponent sourceVertex, SystemComponent targetVertex) {
	next_id++;
	// Renaming a component later does not change the names stored here.
	this.src = sourceVertex.getName();
	this.tgt = targetVertex.getName();
    }

    @Override
    public String toString() {
	// For example, a link from a to b prints " [a --> b] ", spaces included.
	return " [" + src + " --> " + tgt + "] ";
    }
}
