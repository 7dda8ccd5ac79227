/*
 * Goal that a datum stays confidential; the description calls getTarget on the datum, so the datum
 * must be non-null.
 */
package ams.core.goal;

public class Confidentiality extends AbstractGoal {

    static final long serialVersionUID = 1L;

    Datum confidential_data;

    public Confidentiality(Datum confidential_data) {
	this.confidential_data = confidential_data;
    }

    @Override
    public String toString() {
	return "Confidentiality of "
		+ confidential_data.getTarget() + "'s "
		+ confidential_data;
    }
}
