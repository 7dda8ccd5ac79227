/*
 * Describes a system as a directed JGraphT topology of components joined by links, with the graph
 * supplied by subclasses, together with its source file and device classes. Routing helpers
 * compute one shortest path or k shortest paths over that topology. An actor-to-component map is
 * built on demand from the components' roles.
 */
package ams.core.system;

import ams.core.workflow.UmlActor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlTransient;

import org.jgrapht.DirectedGraph;
import org.jgrapht.GraphPath;
import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.alg.KShortestPaths;

public abstract class AbstractSystemDescription {
    public File file;

    @XmlTransient
    public List<DeviceClass> device_classes;

    @XmlTransient
    public Map<UmlActor, SystemComponent> actor_component_map;

    /**
     * The actor map stays null until initializeActorComponentMap runs.
     */
    public AbstractSystemDescription(File file) {
	this.file = file;
	device_classes = new ArrayList<DeviceClass>();
    }

    public Set<SystemComponent> getComponents() {
	return getTopology().vertexSet();
    }

    public List<DeviceClass> getDeviceClasses() {
	return device_classes;
    }

    public abstract DirectedGraph<SystemComponent, SystemLink> getTopology();

    /**
     * Rebuilds the map from scratch on each call and skips components without a role; when two
     * components share a role, the one iterated later wins. TreeMap orders keys naturally here, so
     * UmlActor must be Comparable.
     */
    public void initializeActorComponentMap() {
	if (actor_component_map == null) {
	    actor_component_map = new TreeMap<UmlActor, SystemComponent>();
	}
	actor_component_map.clear();
	for (SystemComponent c : getTopology().vertexSet()) {
	    if (c.role != null) {
		actor_component_map.put(c.role, c);
	    }
	}
    }

    /**
     * Runs JGraphT's k-shortest-paths search from source and asks for the paths ending at target;
     * for example, k = 3 asks for up to three routes.
     */
    public List<GraphPath<SystemComponent, SystemLink>> getKRoutes(
	    SystemComponent source, SystemComponent target, int k) {
	final KShortestPaths<SystemComponent, SystemLink> iterator = new KShortestPaths<SystemComponent, SystemLink>(
		getTopology(), source, k);
	return iterator.getPaths(target);
    }

    public List<SystemLink> getRoute(SystemComponent source,
	    SystemComponent target) {
	// Returns the single Dijkstra shortest route from source to target as its ordered list of
	// links.
	return new DijkstraShortestPath<SystemComponent, SystemLink>(
		getTopology(), source, target).getPathEdgeList();
    }
}
