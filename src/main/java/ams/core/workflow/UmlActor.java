package ams.core.workflow;

import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * {@link UmlActor Actor} operating in a {@link AbstractWorkflow workflow}.
 *
 * Instances are shared per name.
 *
 */
public class UmlActor implements Comparable<UmlActor> {
	/**
	 * One instance per name for the whole program, shared by every workflow.
	 */
	private static Map<String, UmlActor> actors = new TreeMap<String, UmlActor>();

	public static UmlActor get(String name) {
		// A null name yields a null actor rather than an instance.
		if (name == null)
			// actor is optional in operation
			return null;

		UmlActor actor = actors.get(name);

		if (actor == null) {
			actor = new UmlActor(name);
			actors.put(name, actor);
		}

		return actor;
	}

	@XmlAttribute
	public String name;

	UmlActor() {
	}

	private UmlActor(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(UmlActor actor) {
		// Ordering and equality both use name only, which keeps TreeSet and TreeMap lookups
		// consistent.
		return name.compareTo(actor.name);
	}

	@Override
	public boolean equals(Object obj) {
		// Non-actor objects fall back to identity comparison.
		return obj instanceof UmlActor ? name.equals(((UmlActor) obj).name) : super.equals(obj);
	}

	@Override
	public String toString() {
		return name;
	}
}
