/*
 * Datum whose target is the wrapped system component field.
 */
package ams.core.system;

import ams.core.goal.Datum;

public class ComponentDatum implements Datum {

    SystemComponent component;

    @Override
    public Object getTarget() {
	return component;
    }

}
