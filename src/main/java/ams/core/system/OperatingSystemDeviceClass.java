/*
 * Device class named by prefixing "OS of " to another class's name.
 */
package ams.core.system;

public class OperatingSystemDeviceClass extends DeviceClass {
    public OperatingSystemDeviceClass(DeviceClass dc) {
	super("OS of " + dc.name);
    }
}
