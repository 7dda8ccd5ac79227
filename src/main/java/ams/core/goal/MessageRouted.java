/*
 * Goal that a given route of system links is available.
 */
package ams.core.goal;

import ams.core.system.SystemLink;

import java.util.List;

public class MessageRouted extends AbstractGoal {

    public List<SystemLink> route;

    public MessageRouted() {
    }

    public MessageRouted(List<SystemLink> route) {
	this.route = route;
    }

    @Override
    public boolean equals(Object o) {
	// With a route, equality is element-by-element list equality, and SystemLink keeps Object
	// identity; with a null route or another type, the descriptions decide.
	if (route != null && o instanceof MessageRouted) {
	    return route.equals(((MessageRouted) o).route);
	}
	return super.equals(o);
    }

    @Override
    public String toString() {
	return "Communication route " + route + " is available";
    }

}
