/*
 * A datum that also exposes an array of input data and one output datum.
 */
package ams.core.goal;

public interface Method extends Datum {

    Datum[] getInput();

    Datum getOutput();
}
