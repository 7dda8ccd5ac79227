/*
 * Holds the drawable topology of an imported system and maps each actor role to its component.
 * Subclasses set topology only after this constructor returns, so it must be assigned before
 * initializeActorComponentMap runs.
 */
package ams.system;

import ams.core.system.AbstractSystemDescription;
import ams.core.system.SystemComponent;
import ams.core.system.SystemLink;
import ams.core.workflow.UmlActor;
import ams.utils.graph.FXGraph;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlTransient;

public abstract class SystemDescription extends AbstractSystemDescription {

	@XmlTransient
	public FXGraph<SystemComponent, SystemLink> topology;

	public SystemDescription(File file) {
		super(file);
		this.file = file;
		this.device_classes = new ArrayList<>(); // system topology unavailable yet
	}

	@Override
	public FXGraph<SystemComponent, SystemLink> getTopology() {
		return topology;
	}

	@Override
	public void initializeActorComponentMap() {
		if (actor_component_map == null)
			actor_component_map = new TreeMap<>();
		actor_component_map.clear();

		for (SystemComponent component : topology.vertexSet()) {
			UmlActor role = component.role;
			// When several components share a role, only the last one visited stays mapped,
			// because put replaces the earlier entry.
			if (role != null)
				actor_component_map.put(role, component);
		}
	}
}
