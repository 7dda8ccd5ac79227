/*
 * Data item that exposes the object it targets through getTarget.
 */
package ams.core.goal;

public interface Data {
    Object getTarget();
}
