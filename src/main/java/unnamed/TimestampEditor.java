/*
 * Form with a date-and-time field that copies a note's timestamp in with loadTimestamp and back
 * out with saveTimestamp. Its Ok and Reset commands are handled by the listener its owner sets.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;

public final class TimestampEditor extends Form {

    private DateField timestampField;
    private Note note;
    public Command okCommand;
    public Command resetCommand;

    public TimestampEditor(Note theNote, String theTitle)  {
	super(theTitle);
	this.note = theNote;
	okCommand  = new Command("Ok", Command.OK, 1);
	resetCommand  = new Command("Reset", Command.CANCEL, 2);
	addCommand(okCommand);
	addCommand(resetCommand);
	timestampField = new DateField("Timestamp:",DateField.DATE_TIME);
	append(timestampField);
    }

    public final void loadTimestamp() {
	Date noteDate = new Date(note.date);
	timestampField.setDate(noteDate );
    }

    public final void saveTimestamp() {
	// DateField.getDate returns null while no date is set, so loadTimestamp should run first.
	Date date = timestampField.getDate();
	note.setDate(date.getTime());
    }

}
