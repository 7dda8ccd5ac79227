/*
 * Labels each message "m_" plus a number from a shared static counter starting at zero.
 */
package ams.core;

public class GenericMessage {
	private static int next_message_id = 0;
	
	private int id;
	public GenericMessage() {
		this.id = next_message_id;
		next_message_id++;
	}
	@Override
	public String toString() {
		return "m_" + this.id;
	}
}
