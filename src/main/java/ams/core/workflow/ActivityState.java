package ams.core.workflow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

public class ActivityState {
	/** owning workflow */
	public AbstractWorkflow activity;

	/** actor performing this state (may be null) */
	public UmlActor actor;

	/** datum of this state (only set when an actor is present) */
	public ActivityDatum datum;

	/** method of this state */
	public ActivityMethod method;

	/** messages arriving at this state */
	public List<ActivityMessage> incoming_messages;

	/** messages leaving this state */
	public List<ActivityMessage> outgoing_messages;

	@XmlAttribute
	public String name;
	public List<ActivityState> next_states;
	public List<ActivityState> prior_states;
	public ActivityStateKind state_kind;

	/**
	 * Leaves activity, actor and state_kind null. Only the lists are created, so formalize can
	 * append to them.
	 */
	public ActivityState() {
		incoming_messages = new ArrayList<ActivityMessage>();
		outgoing_messages = new ArrayList<ActivityMessage>();
		next_states = new ArrayList<ActivityState>();
		prior_states = new ArrayList<ActivityState>();
	}

	public ActivityState(AbstractWorkflow activity, String name, UmlActor actor, String kind) {
		this.activity = activity;
		this.name = name;
		this.actor = actor;
		incoming_messages = new ArrayList<ActivityMessage>();
		outgoing_messages = new ArrayList<ActivityMessage>();
		next_states = new ArrayList<ActivityState>();
		prior_states = new ArrayList<ActivityState>();

		// Switching on a null string would throw, hence the guard. Matching is case-sensitive, so
		// "Final" maps to DEFAULT.
		if (kind != null)
			switch (kind) {
			case "branch":
				state_kind = ActivityStateKind.BRANCH;
				break;
			case "join":
				state_kind = ActivityStateKind.JOIN;
				break;
			case "final":
				state_kind = ActivityStateKind.FINAL;
				break;
			default:
				state_kind = ActivityStateKind.DEFAULT;
			}
		else
			state_kind = ActivityStateKind.DEFAULT;
	}

	/**
	 *
	 * @return TRUE if this state is the final state of the activity.
	 */
	public boolean isActivityFinal() {
		// Decided by name, not by state_kind, so a FINAL-kind state with another name is not final
		// here.
		return name.equals("ActivityFinal");
	}

	/**
	 *
	 * @return TRUE if this state is the initial state of the activity.
	 */
	public boolean isActivityInitial() {
		// Same name-based rule as isActivityFinal. A null name throws here.
		return name.equals("ActivityInitial");
	}

	@Override
	public String toString() {
		return name;
	}
}
