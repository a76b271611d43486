/*
 * Exercises the diary list in the emulator: the welcome note on first start, adding, cancelling,
 * editing and deleting notes, key navigation, and order across a restart. Checks compare the rows
 * the list view holds with the notes read back from the store, newest first.
 */
package be.jalritro.godiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import unnamed.DiaryListView;
import unnamed.Note;
import unnamed.NoteEditor;

public class ListJobsTest extends EmulatorTestCase {

    /**
     * Presses a key, then waits for the selection to move, since the key reaches the list through
     * the device's event queue.
     */
    private void select(DiaryListView list, int gameAction, int row) {
        pressKey(gameAction);
        waitFor("row " + row + " is selected", () -> selectedRow(list) == row);
    }

    @Test
    public void startShowsTheListWithTheWelcomeNote() throws Exception {
        final DiaryListView list = startAtList();
        assertTrue(rows(list).get(0).text.startsWith("Hello and welcome to Go-Diary!"));
        final List<Note> stored = storedNotes(midlet.store);
        assertEquals(1, stored.size());
        assertEquals("welcome mood is Happy", 1, stored.get(0).mood);
    }

    @Test
    public void newNoteHeadsTheListAndIsStoredButCancelStoresNothing() throws Exception {
        final DiaryListView list = startAtList();
        choose("New");
        ((TextBox) waitForScreen(NoteEditor.class)).setString("Dropped");
        // Cancel leaves only the welcome note, both in the list and in the store.
        choose("Cancel");
        waitForScreen(DiaryListView.class);
        assertEquals(1, rows(list).size());
        assertEquals(1, storedNotes(midlet.store).size());

        // The new note heads the list and is selected at row 0.
        writeNote("Bought bread");
        assertEquals("Bought bread", rows(list).get(0).text);
        assertEquals(0, selectedRow(list));
        final List<Note> stored = storedNotes(midlet.store);
        assertEquals(2, stored.size());
        assertEquals("Bought bread", stored.get(0).text);
    }

    @Test
    public void aLineBreakStartsTheNextTextLineAtTheLeftEdge() throws Exception {
        final DiaryListView list = startAtList();
        writeNote("a\na");
        final StringBuilder wide = new StringBuilder();
        // Eighty 'm's build a wide first line. Once both rows are measured (dirty cleared), its
        // row must be as tall as the row of "a\na".
        while (wide.length() < 80) {
            wide.append('m');
        }
        writeNote(wide + "\na");
        waitFor("both rows are measured", () -> !rows(list).get(0).dirty && !rows(list).get(1).dirty);
        assertEquals("a wide first line takes one line, as a short one does",
                rows(list).get(1).rowHeight, rows(list).get(0).rowHeight);
    }

    @Test
    public void fireEditsTheSelectedNote() throws Exception {
        final DiaryListView list = startAtList();
        pressKey(Canvas.FIRE);
        final NoteEditor editor = waitForScreen(NoteEditor.class);
        assertTrue(editor.getString().startsWith("Hello and welcome"));
        editor.setString("Changed");
        choose("Ok");
        waitForScreen(DiaryListView.class);
        assertEquals("Changed", rows(list).get(0).text);
        assertEquals(Arrays.asList("Changed"), texts(storedNotes(midlet.store)));
    }

    @Test
    public void deleteRemovesTheSelectedNoteAndDoesNothingOnAnEmptyList() throws Exception {
        final DiaryListView list = startAtList();
        writeNote("Keep");
        // The new note is row 0, so DOWN selects the welcome note at row 1 for deletion.
        select(list, Canvas.DOWN, 1);
        choose("Delete");
        assertEquals(Arrays.asList("Keep"), texts(rows(list)));
        assertEquals(Arrays.asList("Keep"), texts(storedNotes(midlet.store)));

        // Delete on the last note empties list and store. A further Delete on the empty list
        // changes nothing and stays on the list.
        choose("Delete");
        assertTrue(rows(list).isEmpty());
        assertTrue(storedNotes(midlet.store).isEmpty());
        choose("Delete");
        assertTrue(rows(list).isEmpty());
        assertTrue(current() == list);
    }

    @Test
    public void navigationKeysWrapAroundAndJumpToTheEnds() throws Exception {
        final DiaryListView list = startAtList();
        writeNote("a");
        writeNote("b");
        // With three rows, DOWN from row 2 wraps to 0 and UP from 0 wraps to 2. LEFT and RIGHT
        // jump to the first and last rows.
        select(list, Canvas.DOWN, 1);
        select(list, Canvas.DOWN, 2);
        select(list, Canvas.DOWN, 0);
        select(list, Canvas.UP, 2);
        select(list, Canvas.LEFT, 0);
        select(list, Canvas.RIGHT, 2);
    }

    @Test
    public void notesAndTheirOrderSurviveARestart() throws Exception {
        final DiaryListView list = startAtList();
        writeNote("a");
        writeNote("b");
        // Exit ends the MIDlet; start() runs it again on the kept record stores, which load back
        // newest first.
        choose("Exit");
        start();
        final DiaryListView again = waitForScreen(DiaryListView.class);
        waitFor("the list is loaded", () -> rows(again).size() == 3);
        assertEquals(Arrays.asList("b", "a"), texts(rows(again)).subList(0, 2));
        assertEquals(texts(rows(again)), texts(storedNotes(midlet.store)));
    }
}
