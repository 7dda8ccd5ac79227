/*
 * Empty marker interface that declares no methods at all.
 */
package ams.core.goal;

public interface Channel {
}
