/*
 * Goal that one object cannot be derived from the given ingredient objects.
 */
package ams.core.goal;

import java.util.Arrays;

public class Underivable extends AbstractGoal {

    Object underivable_object;
    Object[] ingredients;

    public Underivable(Object underivable_object, Object... ingredients) {
	this.underivable_object = underivable_object;
	this.ingredients = ingredients;
    }

    @Override
    public String toString() {
	// For example, object k with ingredients a and b prints "k is not derivable from [a, b]"; with
	// no ingredients it prints "[]".
	return underivable_object + " is not derivable from " + Arrays.toString(ingredients);
    }
}
