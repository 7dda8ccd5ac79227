/*
 * Device class named by prefixing "Hardware of " to another class's name.
 */
package ams.core.system;

public class HardwareDeviceClass extends DeviceClass {
    public HardwareDeviceClass(DeviceClass dc) {
	super("Hardware of " + dc.name);
    }
}
