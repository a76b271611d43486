/*
 * Tests the options form and the help pages in the emulator. Options are judged by their effect:
 * what OptionsStore loads back after Ok or Cancel, and how many rows the list then shows. Help is
 * opened from the list, the editor and the options form. Each shows its own topic and returns to
 * its screen on Back.
 */
package be.jalritro.godiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import unnamed.DiaryListView;
import unnamed.HelpScreen;
import unnamed.ItemStack;
import unnamed.NoteEditor;
import unnamed.OptionsForm;
import unnamed.OptionsStore;
import unnamed.ScrollCanvas;
import unnamed.TextBlock;

public class OptionsAndHelpTest extends EmulatorTestCase {

    /**
     * Sets the date choice, then calls notifyStateChanged so the form's listener runs as on a user
     * change, adding or removing the date field.
     */
    private void pickFirstDate(OptionsForm form, int choice) {
        form.dateChoice.setSelectedIndex(choice, true);
        form.dateChoice.notifyStateChanged();
    }

    @Test
    public void okStoresTheOptionsAndReloadsTheListButCancelChangesNothing() throws Exception {
        final DiaryListView list = startAtList();
        writeNote("Second");

        choose("Settings");
        waitForScreen(OptionsForm.class);
        type("Number of notes to show:", "1");
        choose("Cancel");
        waitForScreen(DiaryListView.class);
        // Cancel keeps the default of 40 notes, and both rows stay.
        assertEquals(40, storedOptions().notesToShow);
        assertEquals(2, rows(list).size());

        choose("Settings");
        final OptionsForm form = waitForScreen(OptionsForm.class);
        // The form holds four items while choice 0 is picked. Choice 1 appends a DateField at
        // index 4, and choice 0 removes it again.
        assertEquals("the date field is hidden for Current", 4, form.size());
        pickFirstDate(form, 1);
        assertTrue(form.get(4) instanceof DateField);
        pickFirstDate(form, 0);
        assertEquals(4, form.size());
        pickFirstDate(form, 1);
        final Date firstDate = new Date(System.currentTimeMillis() + 24L * 60 * 60 * 1000);
        ((DateField) form.get(4)).setDate(firstDate);
        type("Number of lines per note (0=auto):", "2");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(2, true);
        type("Number of notes to show:", "1");
        choose("Ok");
        waitForScreen(DiaryListView.class);

        final OptionsStore stored = storedOptions();
        assertEquals(2, stored.linesPerNote);
        assertEquals(2, stored.fontSize);
        assertEquals(1, stored.notesToShow);
        assertEquals(((DateField) form.get(4)).getDate().getTime(), stored.firstDate);
        // With one note to show, the list reloads with only the newest note, "Second".
        waitFor("the list reloads with one row", () -> rows(list).size() == 1);
        assertEquals("Second", rows(list).get(0).text);

        choose("Settings");
        waitForScreen(OptionsForm.class);
        // Emptied number fields are skipped on Ok, so the values saved before stay.
        type("Number of lines per note (0=auto):", "");
        type("Number of notes to show:", "");
        choose("Ok");
        waitForScreen(DiaryListView.class);
        assertEquals("emptied fields keep their values", 2, storedOptions().linesPerNote);
        assertEquals(1, storedOptions().notesToShow);
    }

    /**
     * Needs more than two paragraphs and the given heading as the first one. Back must then return
     * to the very screen that opened the help.
     */
    private void assertHelpPage(String title, String heading, Displayable returnTo) throws Exception {
        final HelpScreen help = waitForScreen(HelpScreen.class);
        assertEquals(title, getField(ScrollCanvas.class, help, "title"));
        final Vector<?> paragraphs = (Vector<?>) getField(ItemStack.class, help.content, "items");
        assertTrue(paragraphs.size() > 2);
        assertEquals(heading, ((TextBlock) paragraphs.get(0)).text);
        choose("Back");
        waitFor("Back returns", () -> current() == returnTo);
    }

    @Test
    public void helpOpensTheTopicOfEachScreenAndBackReturnsToIt() throws Exception {
        final DiaryListView list = startAtList();
        choose("Help");
        assertHelpPage("Help", "The diary list", list);

        // Edit opens the selected welcome note. The Cancel after its help leaves the editor
        // without saving.
        choose("Edit");
        final NoteEditor editor = waitForScreen(NoteEditor.class);
        choose("Help");
        assertHelpPage("Help", "Editing a note", editor);
        choose("Cancel");

        waitForScreen(DiaryListView.class);
        choose("Settings");
        final OptionsForm options = waitForScreen(OptionsForm.class);
        choose("Help");
        assertHelpPage("Help", "Options", options);
    }
}
