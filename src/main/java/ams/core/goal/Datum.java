/*
 * Single data item exposing its target object; Method extends it and ComponentDatum implements it.
 */
package ams.core.goal;

public interface Datum {
    Object getTarget();
}
