package be.jalritro.godiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.DiaryListView;
import unnamed.LoadingView;
import unnamed.Note;
import unnamed.NoteEditor;
import unnamed.NoteStore;
import unnamed.OptionsStore;
import unnamed.PasswordPrompt;

/**
 * Runs the MIDlet in MicroEmulator, the stand-in for the phone, headless and in this JVM, and
 * drives it as a user does: commands through the screens' listeners, keys and taps through the
 * device's event queue. Each test begins with empty record stores; RMS (in memory) survives a
 * restart within the test.
 */
public abstract class EmulatorTestCase {

    protected GoDiaryMidlet midlet;

    @Before
    public final void emptyPhone() throws Exception {
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                    GoDiaryMidlet.class.getName() });
            midlet = (GoDiaryMidlet) MIDletBridge.getCurrentMIDlet();
            waitForScreen(DiaryListView.class);
        } else if (MIDletBridge.getCurrentMIDlet() instanceof GoDiaryMidlet) {
            midlet = (GoDiaryMidlet) MIDletBridge.getCurrentMIDlet();
        }
        stop();
        MIDletBridge.getRecordStoreManager().deleteStores();
    }

    /** Starts the suite's MIDlet and waits until the loading screen is gone. */
    protected final GoDiaryMidlet start() throws Exception {
        // A new start on the phone begins in a new VM, without the singletons of the last run.
        setField(PasswordPrompt.class, null, "instance", null);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof GoDiaryMidlet);
        midlet = (GoDiaryMidlet) MIDletBridge.getCurrentMIDlet();
        waitFor("the loading screen ends", () -> current() != null && !(current() instanceof LoadingView));
        return midlet;
    }

    /** Ends the running MIDlet, as the application manager does on exit. */
    protected final void stop() {
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.notifyDestroyed();
            waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        }
    }

    protected final GoDiaryMidlet restart() throws Exception {
        stop();
        return start();
    }

    /** Starts the MIDlet on empty stores and waits for the list with its welcome note. */
    protected final DiaryListView startAtList() throws Exception {
        start();
        final DiaryListView list = waitForScreen(DiaryListView.class);
        waitFor("the list is loaded", () -> rows(list).size() == 1);
        return list;
    }

    /** Writes a new note from the list. */
    protected final void writeNote(String text) throws Exception {
        choose("New");
        ((TextBox) waitForScreen(NoteEditor.class)).setString(text);
        choose("Ok");
        waitForScreen(DiaryListView.class);
    }

    protected final Displayable current() {
        return midlet.getDisplay().getCurrent();
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static void waitFor(String what, Condition condition) {
        final long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting until " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected final <T extends Displayable> T waitForScreen(Class<T> type) {
        waitFor("a " + type.getSimpleName() + " is shown", () -> type.isInstance(current()));
        return (T) current();
    }

    private DisplayAccess device() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Chooses the command with this label from the current screen's menu. */
    protected final void choose(String label) throws Exception {
        final Displayable screen = current();
        Command found = null;
        for (Object c : (Vector<?>) call(Displayable.class, screen, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                found = (Command) c;
            }
        }
        assertTrue(screen.getTitle() + " offers " + label, found != null);
        device().commandAction(found, screen);
    }

    /** Checks the alert that is shown and dismisses it. */
    protected final void dismissAlert(String title) {
        final Alert alert = waitForScreen(Alert.class);
        assertEquals(title, alert.getTitle());
        device().commandAction(Alert.DISMISS_COMMAND, alert);
        waitFor("the alert is dismissed", () -> current() != alert);
    }

    protected final void pressKey(int gameAction) {
        device().keyPressed(((Canvas) current()).getKeyCode(gameAction));
    }

    protected final void tap(int x, int y) {
        device().pointerPressed(x, y);
        device().pointerReleased(x, y);
    }

    /** Types into the text field with this label on the current form. */
    protected final void type(String label, String text) {
        final Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            final Item item = form.get(i);
            if (item instanceof TextField && label.equals(item.getLabel())) {
                ((TextField) item).setString(text);
                return;
            }
        }
        fail("no field " + label + " on " + form.getTitle());
    }

    protected final List<Note> rows(DiaryListView list) {
        return new ArrayList<Note>((Vector<Note>) getField(DiaryListView.class, list, "entries"));
    }

    protected final int selectedRow(DiaryListView list) {
        return (Integer) getField(DiaryListView.class, list, "selectedIndex");
    }

    protected static List<String> texts(List<Note> notes) {
        final List<String> texts = new ArrayList<String>();
        for (Note note : notes) {
            texts.add(note.text);
        }
        return texts;
    }

    /**
     * The notes in the store, newest first, read along the earlier-note links; fails where a
     * later-note link does not point back.
     */
    protected static List<Note> storedNotes(NoteStore store) throws Exception {
        final List<Note> notes = new ArrayList<Note>();
        if (store.moveToLast()) {
            do {
                final Note note = store.current;
                final int later = notes.isEmpty() ? -1 : notes.get(notes.size() - 1).recordId;
                assertTrue("later link of " + note.text, note.laterId == later);
                notes.add(note);
            } while (store.moveToNext());
        }
        return notes;
    }

    protected final OptionsStore storedOptions() {
        final OptionsStore options = new OptionsStore(midlet);
        options.load();
        return options;
    }

    protected static Object getField(Class<?> type, Object target, String name) {
        try {
            final Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        final Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static Object call(Class<?> type, Object target, String name) throws Exception {
        final Method m = type.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }
}
