package ams.core.symbolic;

import java.util.List;

/**
 * Formula whose operator must be a LogicalOperator; parameters can come as a list or an array.
 */
public class LogicalFormula extends BaseFormula {

    public LogicalFormula(LogicalOperator operator, List params) {
	super(operator, params);
    }

    public LogicalFormula(LogicalOperator operator, Object[] params) {
	super(operator, params);
    }
}
