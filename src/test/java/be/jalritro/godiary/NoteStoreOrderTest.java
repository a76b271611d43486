/*
 * Works on the running MIDlet's NoteStore directly, with no screens involved. Tests insert notes
 * with chosen dates, change dates and delete, then read the chain back to check order and links.
 * The welcome note, renamed "W", gives the reference time now that the other dates are set around.
 */
package be.jalritro.godiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.DiaryListView;
import unnamed.Note;
import unnamed.NoteStore;

/** The store keeps its notes linked in date order; the list reads them newest first. */
public class NoteStoreOrderTest extends EmulatorTestCase {

    private NoteStore store;
    private long now;

    /**
     * Every test calls this first. It sets the store and now, which the helpers below share.
     */
    private NoteStore startedStore() throws Exception {
        start();
        waitForScreen(DiaryListView.class);
        store = midlet.store;
        final Note welcome = storedNotes(store).get(0);
        welcome.setText("W");
        store.updateNote(welcome);
        now = welcome.date;
        return store;
    }

    private Note insert(String text, long date) throws Exception {
        final Note note = new Note();
        note.setText(text);
        note.setDate(date);
        store.insertNote(note);
        return note;
    }

    /**
     * Searches a fresh read of the store, so the note's record id and links are current before an
     * update or delete.
     */
    private Note stored(String text) throws Exception {
        for (Note note : storedNotes(store)) {
            if (note.text.equals(text)) {
                return note;
            }
        }
        throw new AssertionError("no note " + text);
    }

    private void redate(String text, long date) throws Exception {
        final Note note = stored(text);
        note.setDate(date);
        store.updateNote(note);
    }

    /**
     * Besides the order of texts, checks that dates never rise from newest to oldest and that the
     * oldest note's earlierId is -1. storedNotes itself checks each laterId.
     */
    private void assertOrder(String... newestFirst) throws Exception {
        final List<Note> notes = storedNotes(store);
        assertEquals(Arrays.asList(newestFirst), texts(notes));
        for (int i = 1; i < notes.size(); i++) {
            assertTrue("dates in order", notes.get(i - 1).date >= notes.get(i).date);
        }
        if (!notes.isEmpty()) {
            assertEquals("the oldest note has no earlier one", -1, notes.get(notes.size() - 1).earlierId);
        }
    }

    @Test
    public void insertsAndDateChangesKeepTheNotesInDateOrder() throws Exception {
        startedStore();
        insert("older", now - 1000);
        assertEquals(now - 1000, stored("older").date);
        insert("between", now - 500);
        insert("newest", now + 1000);
        assertOrder("newest", "W", "between", "older");

        // Redating moves a note: "older" jumps to the head, then back to the tail. "newest" at
        // now-700 lands after "between" (now-500) and before "older" (now-2000).
        redate("older", now + 2000);
        assertOrder("older", "newest", "W", "between");
        redate("older", now - 2000);
        assertOrder("newest", "W", "between", "older");
        redate("newest", now - 700);
        assertOrder("W", "between", "newest", "older");
    }

    @Test
    public void deletesRelinkTheNeighboursAndTheEnds() throws Exception {
        startedStore();
        insert("a", now + 1);
        insert("b", now + 2);
        insert("c", now + 3);
        insert("d", now + 4);
        // Deletes a middle note, then the oldest (W), then the newest (d); each time the
        // neighbours and ends are relinked.
        store.deleteNote(stored("b"));
        assertOrder("d", "c", "a", "W");
        store.deleteNote(stored("W"));
        assertOrder("d", "c", "a");
        store.deleteNote(stored("d"));
        assertOrder("c", "a");
        insert("e", now + 5);
        // f at now-5 is older than a (now+1), so it becomes the new tail.
        insert("f", now - 5);
        assertOrder("e", "c", "a", "f");

        // Closing and reopening rereads the links from the records, which must give the same
        // order. Deleting all four then leaves an empty store.
        store.close();
        store.open();
        assertOrder("e", "c", "a", "f");
        for (String text : new String[] { "e", "c", "a", "f" }) {
            store.deleteNote(stored(text));
        }
        assertOrder();
    }
}
