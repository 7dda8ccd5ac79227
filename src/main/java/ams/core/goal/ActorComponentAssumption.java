/*
 * Records the assumption that a given workflow actor is played by a given system component, with
 * JAXB getters and setters for both. Its description replaces the inherited identity-based text,
 * so two such assumptions are equal when actor and component print alike.
 */
package ams.core.goal;

import ams.core.system.SystemComponent;
import ams.core.workflow.UmlActor;

import javax.xml.bind.annotation.XmlElement;

public class ActorComponentAssumption extends Assumption {
    UmlActor actor;
    SystemComponent comp;

    public ActorComponentAssumption() {
    }

    public ActorComponentAssumption(UmlActor actor, SystemComponent comp) {
	this.actor = actor;
	this.comp = comp;
    }

    @XmlElement(name = "actor")
    public UmlActor getActor() {
	return actor;
    }

    @XmlElement(name = "systemComponent")
    public SystemComponent getSystemComponent() {
	return comp;
    }

    public void setActor(UmlActor actor) {
	this.actor = actor;
    }

    public void setSystemComponent(SystemComponent comp) {
	this.comp = comp;
    }

    @Override
    public String toString() {
	// For example, actor R with component PC1 yields "Assumes R in workflow is PC1".
	return "Assumes " + actor + " in workflow is " + comp;
    }
}
