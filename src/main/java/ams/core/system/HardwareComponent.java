/*
 * Component standing for a parent's physical hardware; the parent and its type must be non-null,
 * and a parent type Server yields "Hardware of Server".
 */
package ams.core.system;

public class HardwareComponent extends SystemComponent {
    public HardwareComponent(SystemComponent parent) {
	this.parent = parent;
	type = new HardwareDeviceClass(parent.type);
    }

    @Override
    public String toString() {
	return "Physical hardware of " + parent;
    }
}
