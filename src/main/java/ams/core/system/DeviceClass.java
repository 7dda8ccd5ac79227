package ams.core.system;

/**
 * Named category of device; classes are equal when their names match, so the name must be
 * non-null.
 */
public class DeviceClass {

    public String name;

    public DeviceClass(String name) {
	this.name = name;
    }

    @Override
    public boolean equals(Object o) {
	return (o instanceof DeviceClass ? name
		.equals(((DeviceClass) o).name) : false);
    }

    @Override
    public String toString() {
	return name;
    }

}
