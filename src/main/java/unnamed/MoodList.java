package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class MoodList extends List {

    public Command setMoodCommand;
    private Note note;
    public MoodList(Note theNote, String theTitle) {
	super(theTitle, IMPLICIT);
	this.note = theNote;
	setMoodCommand  = new Command("Set mood", Command.OK, 1);
	addCommand(setMoodCommand);
	// A mood's position here is the code stored in note.mood. Reordering the entries
	// changes the meaning of saved notes.
	insert(0, "Normal", ImageCache.getImage("/MoodNormal.png"));
	insert(1, "Happy", ImageCache.getImage("/MoodHappy.png"));
	insert(2, "Sad", ImageCache.getImage("/MoodSad.png"));
	insert(3, "Angry", ImageCache.getImage("/MoodAngry.png"));
	insert(4, "Suprised", ImageCache.getImage("/MoodSuprised.png"));
    }
    public final void loadMood() {
	// The mood must be 0 to 4, or setSelectedIndex throws IndexOutOfBoundsException.
	setSelectedIndex(note.mood, true);
    }
    public final void saveMood() {
	note.mood = getSelectedIndex();
    }

}
