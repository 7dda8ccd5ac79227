/*
 * Component standing for a parent's operating system; it needs a parent with a non-null type and
 * leaves its own name unset.
 */
package ams.core.system;

public class OperatingSystemComponent extends SystemComponent {
    public OperatingSystemComponent(SystemComponent parent) {
	this.parent = parent;
	type = new OperatingSystemDeviceClass(parent.type);
    }

    @Override
    public String toString() {
	return "Operating System of " + parent;
    }
}
