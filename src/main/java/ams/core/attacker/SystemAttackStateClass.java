/*
 * Declares an empty class with no fields or methods.
 */
package ams.core.attacker;

public class SystemAttackStateClass {
}
