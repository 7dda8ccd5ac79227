/*
 * Keeps named values as JavaFX object properties, held both in a name lookup and in a list in
 * insertion order, so callers can find one property or walk all of them; putting an existing name
 * updates its property instead of adding another.
 */
package ams.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public class PropertyManager {

	private List<Property<Object>> properties;
	private Map<String, Property<Object>> properties_map;
	
	public PropertyManager() {
		properties = new ArrayList<>();
		properties_map = new HashMap<>();
	}
	
	/**
	 * The cast to T is unchecked, so a wrong type surfaces as ClassCastException at the caller's
	 * assignment; an unknown name yields null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String name) {
		Property<Object> p = properties_map.get(name);
		return p == null ? null : (T) p.getValue();
	}
	
	public List<Property<Object>> getProperties() {
		return properties;
	}
	
	public void put(String name, Object value) {
		Property<Object> p = properties_map.get(name);
		if (p == null) {
			p = new SimpleObjectProperty<Object>(null, name, value);
			properties_map.put(name, p);
			properties.add(p);
		} else {
			p.setValue(value);
		}
	}
}
