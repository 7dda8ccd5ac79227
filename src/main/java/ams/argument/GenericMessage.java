/*
 * Gives each message a sequential id from a static counter, printed as m_ followed by the id.
 */
package ams.argument;

public class GenericMessage {
	private static int next_message_id = 0;
	
	public GenericMessage() {
		id = next_message_id++;
	}
	
	@Override
	public String toString() {
		return "m_" + id;
	}
	
	private int id;
}
