package ams.core.symbolic;

/**
 * The five Boolean connectives usable as a logical formula's operator.
 */
public enum LogicalOperator {
    AND, NEG, NOR, OR, XOR
}
