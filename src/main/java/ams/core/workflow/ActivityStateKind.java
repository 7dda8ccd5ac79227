package ams.core.workflow;

/**
 * kind of {@link ActivityState state}
 * 
 */
public enum ActivityStateKind {
	/* branch node */
	BRANCH,
	/* default */
	DEFAULT,
	/* final node */
	FINAL,
	/* join node */
	JOIN
}
