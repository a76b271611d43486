/*
 * Checks how help pages are parsed. Building a HelpScreen from a malformed page throws a
 * RuntimeException whose message names the fault. showHelp on a missing page leaves the current
 * screen shown, and a well-formed page becomes one paragraph of plain text.
 */
package be.jalritro.godiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

import unnamed.DiaryListView;
import unnamed.HelpManager;
import unnamed.HelpScreen;
import unnamed.ItemStack;
import unnamed.TextBlock;

public class HelpScreenTagsTest extends EmulatorTestCase {

    /**
     * Passes only when the constructor throws a RuntimeException with exactly this message. fail
     * throws an AssertionError, an Error, so the catch doesn't swallow it.
     */
    private void assertRefused(String page, String message) throws Exception {
        try {
            new HelpScreen("Help", page, midlet);
            fail(page + " is refused");
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void malformedPagesAreRefusedAndTheCurrentScreenStays() throws Exception {
        start();
        final DiaryListView list = waitForScreen(DiaryListView.class);
        assertRefused("NoEnd", "Can't find end tag P");
        assertRefused("WrongEnd", "Wrong end type T for type P");
        assertRefused("BadType", "Invalid type X");

        HelpManager.getInstance().showHelp("Missing");
        Thread.sleep(200);
        assertEquals(list, current());
    }

    @Test
    public void keysAreTranslatedAndLineBreaksJoinTheParagraph() throws Exception {
        start();
        final HelpScreen page = new HelpScreen("Help", "Keys", midlet);
        final Vector<?> paragraphs = (Vector<?>) getField(ItemStack.class, page.content, "items");
        assertEquals(1, paragraphs.size());
        assertEquals("Press Ok to save.", ((TextBlock) paragraphs.get(0)).text);
    }
}
