/*
 * Goal that a message passes between a sender and a receiver of any types. Equality and hashing
 * treat the pair as unordered and ignore the message itself.
 */
package ams.core.goal;

public class MessageTransmission<S, M, R> extends AbstractGoal {
    public S sender;
    public R receiver;
    public M message;

    // necessary for JaxB
    MessageTransmission() {
    }

    public MessageTransmission(S sender, R receiver, M message) {
	this.sender = sender;
	this.receiver = receiver;
	this.message = message;
    }

    @Override
    public boolean equals(Object o) {
	if (o instanceof MessageTransmission) {
	    // For example, A to B and B to A are equal even when they carry different messages; a null
	    // sender or receiver on either side throws NullPointerException.
	    return ((((MessageTransmission<?, ?, ?>) o).sender.equals(sender)
		    && ((MessageTransmission<?, ?, ?>) o).receiver
			    .equals(receiver)) || // Transmission direction should not matter for equality
		    (((MessageTransmission<?, ?, ?>) o).sender
			    .equals(receiver) && ((MessageTransmission<?, ?, ?>) o).receiver
				.equals(sender)));
	}
	return super.equals(o);
    }

    @Override
    public int hashCode() {
	// Addition does not depend on order, so swapped pairs hash alike, matching equals; both ends
	// must still be non-null.
	return sender.toString().hashCode() + receiver.toString().hashCode(); // as equals: direction and message do not matter
    }

    @Override
    public String toString() {
	return "Message " + message + " is transmitted from " + sender
		+ " to " + receiver;
    }

}
