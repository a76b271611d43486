/*
 * Tests the mood and timestamp screens reached from the note editor. The mood is set once through
 * the editor's menu and once by tapping a row's icon in the list, then both notes are read back
 * from the store. The timestamp test moves a note one day back and checks that it then sorts after
 * the welcome note.
 */
package be.jalritro.godiary;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import unnamed.DiaryListView;
import unnamed.MoodList;
import unnamed.Note;
import unnamed.NoteEditor;
import unnamed.TimestampEditor;

public class EditorJobsTest extends EmulatorTestCase {

    /**
     * Indexes in the mood list; the note stores the selected index as its mood.
     */
    private static final int SAD = 2;
    private static final int ANGRY = 3;

    @Test
    public void moodIsStoredFromTheEditorAndFromATapOnTheListIcon() throws Exception {
        final DiaryListView list = startAtList();
        choose("New");
        ((TextBox) waitForScreen(NoteEditor.class)).setString("Rainy day");
        choose("Set Mood");
        waitForScreen(MoodList.class).setSelectedIndex(SAD, true);
        choose("Set mood");
        waitForScreen(NoteEditor.class);
        choose("Ok");
        waitForScreen(DiaryListView.class);
        assertEquals(SAD, storedNotes(midlet.store).get(0).mood);

        // the welcome note, second row: a first tap selects it, a second one on its icon opens the moods
        final Note welcome = rows(list).get(1);
        // Screen y of the row's middle: the command bar's height plus the row's top and half its
        // height.
        final int y = list.commandBar.totalHeight + welcome.rowTop + welcome.rowHeight / 2;
        // A tap at x 40 selects the row; the second tap at x 5, on its icon, opens the mood list.
        tap(40, y);
        waitFor("the tapped row is selected", () -> selectedRow(list) == 1);
        tap(5, y);
        waitForScreen(MoodList.class).setSelectedIndex(ANGRY, true);
        choose("Set mood");
        waitForScreen(DiaryListView.class);
        final List<Note> stored = storedNotes(midlet.store);
        assertEquals(Arrays.asList(SAD, ANGRY), Arrays.asList(stored.get(0).mood, stored.get(1).mood));
    }

    @Test
    public void anEarlierTimestampMovesTheNoteAndResetRestoresTheStoredOne() throws Exception {
        final DiaryListView list = startAtList();
        writeNote("Yesterday");
        final long stored = storedNotes(midlet.store).get(0).date;
        final Date earlier = new Date(stored - 24L * 60 * 60 * 1000);

        pressKey(Canvas.FIRE);
        waitForScreen(NoteEditor.class);
        choose("Set timestamp");
        final DateField field = (DateField) waitForScreen(TimestampEditor.class).get(0);
        field.setDate(earlier);
        // Reset puts the field back to the note's stored date, undoing the earlier date just set.
        choose("Reset");
        assertEquals(stored, field.getDate().getTime());

        field.setDate(earlier);
        choose("Ok");
        waitForScreen(NoteEditor.class);
        choose("Ok");
        waitForScreen(DiaryListView.class);
        final List<Note> notes = storedNotes(midlet.store);
        // A day older than the welcome note, the edited note now comes second, newest first.
        assertEquals("Yesterday", notes.get(1).text);
        assertEquals(earlier.getTime(), notes.get(1).date);
    }
}
