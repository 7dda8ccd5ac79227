package ams.core.symbolic;

import java.util.List;

/**
 * Read access to a formula's operator and its untyped parameter list.
 */
public interface IFormula {
    Object getOperator();

    List getParameters();
}
