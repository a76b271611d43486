/*
 * Edits one note's text in a text box and opens a mood list and a timestamp form on the same note
 * through the screen host. Changes in the subscreens stay in their widgets until Ok runs
 * saveFields, which copies text, mood and timestamp into the note. Cancel reports to the listener
 * without saving. Each command is matched by reference in commandAction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class NoteEditor extends TextBox implements CommandListener {
    private Command okCommand;
    private Command cancelCommand;
    private Command helpCommand;
    private String helpTopic;
    private Command setMoodCommand;
    private Command setTimestampCommand;
    public ResultListener listener;
    private Note note;
    private ScreenHost host;
    private MoodList moodList;
    private TimestampEditor timestampForm;

    public NoteEditor(ScreenHost theHost, String title, Note theNote) {
	// Text is capped at 32768 characters.
	super(title, theNote.text, 32768, TextField.ANY);
	this.moodList = new MoodList(theNote, "Select the mood");
	this.timestampForm = new TimestampEditor(theNote, "Set the timestamp");
	this.host = theHost;
	note = theNote;
	setCommandListener(this);
	setOkVisible(true);
	setCancelVisible(true);
	setMoodCommand  = new Command("Set Mood", Command.SCREEN, 2);
	setTimestampCommand  = new Command("Set timestamp", Command.SCREEN, 3);
	addCommand(setMoodCommand);
	addCommand(setTimestampCommand);
	// Runs after the subscreens exist, because it loads their fields from the note.
	populateFields();
    }
    private void populateFields() {
	super.setString(note.text);
	moodList.loadMood();
	timestampForm.loadTimestamp();
    }
    private void saveFields() {
	note.setText(super.getString());
	moodList.saveMood();
	timestampForm.saveTimestamp();
    }
    public final void setHelpTopic(String helpTopic) {
	if (helpTopic != null) {
	    this.helpTopic = helpTopic;
	    // The Help command is added once and reused when only the topic changes. Passing null
	    // removes it.
	    if (helpCommand == null) {
		helpCommand  = new Command("Help", Command.HELP, 2);
		addCommand(helpCommand);
	    }
	} else {
	    this.helpTopic = null;
	    if (helpCommand != null) {
		removeCommand(helpCommand);
		helpCommand = null;
	    }
	}
    }
    private void setOkVisible(boolean visible) {
	if (visible) {
	    if (okCommand == null) {
		okCommand  = new Command("Ok", Command.OK, 1);
		addCommand(okCommand);
	    }
	} else {
	    if (okCommand != null) {
		removeCommand(okCommand);
		okCommand = null;
	    }
	}
    }
    private void setCancelVisible(boolean visible) {
	if (visible) {
	    if (cancelCommand == null) {
		cancelCommand  = new Command("Cancel", Command.CANCEL, 1);
		addCommand(cancelCommand);
	    }
	} else {
	    if (cancelCommand != null) {
		removeCommand(cancelCommand);
		cancelCommand = null;
	    }
	}
    }

    /**
     * Help and the two subscreen commands are checked before Ok and Cancel. With no listener set,
     * Ok and Cancel do nothing.
     */
    public final void commandAction(Command command, Displayable displayable) {
	if (command == helpCommand) {
	    HelpManager.getInstance().showHelp(helpTopic);
	} else if (command == setMoodCommand) {
	    // The listener is set again on each open. Choosing Set mood returns to this editor and
	    // keeps the selection for saveFields.
	    moodList.setCommandListener(new CommandListener() {

		public final void commandAction(Command c, Displayable d) {
		    if (c == moodList.setMoodCommand) {
			host.showScreen(NoteEditor.this);
		    }
		}
	    });
	    host.showScreen(moodList);
	} else if (command == setTimestampCommand) {
	    timestampForm.setCommandListener(new CommandListener() {

		public final void commandAction(Command c, Displayable d) {
		    if (c == timestampForm.okCommand) {
			host.showScreen(NoteEditor.this);
		    } else if (c == timestampForm.resetCommand) {
			// Reset discards edits in the form by reloading the note's current timestamp.
			timestampForm.loadTimestamp();
		    }
		}
	    });
	    host.showScreen(timestampForm);
	} else if (listener != null) {
	    if (command == okCommand) {
		saveFields();
	    }
	    // The listener gets the command type, such as Command.OK or Command.CANCEL, after any
	    // save.
	    listener.onResult(command.getCommandType());
	}
    }

}
