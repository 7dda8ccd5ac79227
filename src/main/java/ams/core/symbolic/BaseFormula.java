/*
 * Generic formula made of an operator applied to an untyped parameter list. It is built either
 * from a caller's list, kept by reference, or from an array copied into a new list, and it renders
 * as operator(list).
 */
package ams.core.symbolic;

import java.util.ArrayList;
import java.util.List;

public class BaseFormula implements IFormula {
    public Object operator;

    public List params;

    /**
     * Clears the given list, appends the array's elements in order, and returns that same list.
     */
    static public <X> List<X> toList(X[] xx, List<X> parameters) throws Exception {
	parameters.clear();
	for (int n = 0; n < xx.length; n++) {
	    parameters.add(xx[n]);
	}
	return parameters;
    }

    protected BaseFormula(Object operator, List params) {
	this.operator = operator;
	this.params = params;
    }

    protected BaseFormula(Object operator, Object[] params) {
	this.operator = operator;
	this.params = new ArrayList();
	try {
	    toList(params, this.params);
	} catch (Exception e) {
	    // do nothing ...
	}
    }

    @Override
    public Object getOperator() {
	return this.operator;
    }

    @Override
    public List getParameters() {
	return this.params;
    }

    @Override
    public String toString() {
	// For example, operator AND with params x and y prints "AND([x, y])".
	return this.operator + "(" + this.params + ")";
    }

}
