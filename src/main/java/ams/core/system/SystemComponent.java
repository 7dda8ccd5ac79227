/*
 * Node in a system topology carrying a name, an optional actor role, a device class and nested
 * subcomponents. The hardware and OS subclasses in this package set the parent link.
 */
package ams.core.system;

import ams.core.workflow.UmlActor;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

public class SystemComponent {
    /**
     * Package-wide switch; when it is true, toString appends the role in parentheses.
     */
    static boolean SHOW_ROLE = false;

    @XmlTransient
    public UmlActor role;
    @XmlTransient
    public String name;
    @XmlTransient
    public DeviceClass type;
    public int x, y;

    /**
     * Only the public constructors create this list; the no-argument form leaves it null, and that
     * includes the hardware and OS subclasses, which use that form.
     */
    public List<SystemComponent> subcomponents;
    SystemComponent parent;

    // necessary for JaxB
    SystemComponent() {
    }

    public SystemComponent(String name) {
	this(name, null, null);
    }

    public SystemComponent(String name, UmlActor role, DeviceClass type) {
	this.name = name;
	this.role = role;
	this.type = type;
	subcomponents = new ArrayList<SystemComponent>();
    }

    public String getName() {
	return name;
    }

    public UmlActor getRole() {
	return role;
    }

    public DeviceClass getType() {
	return type;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setRole(UmlActor role) {
	this.role = role;
    }

    public void setType(DeviceClass type) {
	this.type = type;
    }

    @Override
    public String toString() {
	// For example, name PC1 with role R and the switch on gives "PC1 (R)"; otherwise the result is
	// just the name, which may be null.
	if (SHOW_ROLE && role != null) {
	    return name + " (" + role + ")";
	}
	return name;
    }
}
