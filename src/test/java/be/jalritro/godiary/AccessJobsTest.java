/*
 * Drives the access features in the emulator: a password set in the options, the password prompt
 * on start and after an idle pause, a help page some days after install, and the registration form
 * with its wait screen. Helpers read and write the password record in the "Pw" store directly.
 * That lets tests check what was saved and preload an idle timeout without going through the
 * screens. Each test starts the MIDlet itself and uses restart() to see what a fresh start reads
 * back from the record stores, which are kept across restarts.
 */
package be.jalritro.godiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.DiaryListView;
import unnamed.HelpScreen;
import unnamed.NewPasswordForm;
import unnamed.OptionsForm;
import unnamed.OptionsStore;
import unnamed.PasswordForm;
import unnamed.RegistrationForm;
import unnamed.RegistrationStore;
import unnamed.ScrollCanvas;
import unnamed.WaitScreen;

public class AccessJobsTest extends EmulatorTestCase {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Reads record 1 of "Pw", skips its leading byte and returns the UTF string after it, which is
     * the layout storePasswordRecord writes. The store must exist already, since it is opened
     * without create.
     */
    private String storedPassword() throws Exception {
        final RecordStore rs = RecordStore.openRecordStore("Pw", false);
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        in.readByte();
        return in.readUTF();
    }

    /**
     * Overwrites record 1 of "Pw" with the byte 1, the password and the idle timeout in
     * milliseconds. setRecord needs record 1 to exist, so the MIDlet must have run once.
     */
    private void storePasswordRecord(String password, long idleTimeout) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeUTF(password);
        out.writeLong(idleTimeout);
        final RecordStore rs = RecordStore.openRecordStore("Pw", true);
        rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
    }

    private void enterPassword(String password) throws Exception {
        waitForScreen(PasswordForm.class);
        type("Password:", password);
        choose("Ok");
    }

    @Test
    public void aPasswordSetInTheOptionsIsAskedAtTheNextStart() throws Exception {
        start();
        waitForScreen(DiaryListView.class);
        choose("Settings");
        final OptionsForm options = waitForScreen(OptionsForm.class);
        choose("Password");
        final NewPasswordForm form = waitForScreen(NewPasswordForm.class);
        type("New Password:", "secret");
        type("Verify Password:", "secrets");
        choose("Ok");
        // The two entries differ, so the form refuses them with an alert and the stored password
        // stays the empty string.
        dismissAlert("Wrong password");
        assertEquals("", storedPassword());

        // After the alert the same form returns with its fields kept, so only the verify field is
        // retyped.
        waitFor("the form returns", () -> current() == form);
        type("Verify Password:", "secret");
        choose("Ok");
        waitFor("the options return", () -> current() == options);
        assertEquals("secret", storedPassword());

        // On restart the prompt comes before the list. A wrong guess raises an alert and the
        // prompt returns.
        restart();
        enterPassword("guess");
        dismissAlert("Wrong password");
        enterPassword("secret");
        waitForScreen(DiaryListView.class);

        restart();
        waitForScreen(PasswordForm.class);
        // Cancel at the prompt ends the MIDlet instead of showing the list. The reference is kept
        // so the test can tell when it is no longer current.
        final GoDiaryMidlet started = midlet;
        choose("Cancel");
        waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != started);
    }

    @Test
    public void afterAPauseLongerThanTheIdleTimeoutThePasswordIsAskedAgain() throws Exception {
        start();
        // Preloads a 1000 ms idle timeout; the restart makes the MIDlet read it.
        storePasswordRecord("secret", 1000);
        restart();
        enterPassword("secret");
        waitForScreen(DiaryListView.class);
        final MIDletAccess ams = MIDletBridge.getMIDletAccess(midlet);

        // A pause and resume within the timeout keeps the list. The 300 ms sleep gives a late
        // prompt time to appear.
        ams.pauseApp();
        ams.startApp();
        waitForScreen(DiaryListView.class);
        Thread.sleep(300);
        assertTrue("no password within the timeout " + current(), current() instanceof DiaryListView);

        // This 1200 ms pause exceeds the 1000 ms timeout, so the resume asks for the password.
        ams.pauseApp();
        Thread.sleep(1200);
        ams.startApp();
        enterPassword("secret");
        waitForScreen(DiaryListView.class);
    }

    @Test
    public void afterFiveDaysTheStartShowsGoForSuccessBeforeTheList() throws Exception {
        start();
        final long installed = storedOptions().installTime;
        restart();
        waitForScreen(DiaryListView.class);
        assertEquals("the first start stores the install time", installed, storedOptions().installTime);

        final OptionsStore options = storedOptions();
        // Moves the install time five days and one minute back, past the five-day mark. The next
        // start then shows the "Go for success" page before the list, and Back reaches the list.
        options.installTime = System.currentTimeMillis() - 5 * DAY - 60000;
        options.save();
        restart();
        final HelpScreen page = waitForScreen(HelpScreen.class);
        assertEquals("Go for success", getField(ScrollCanvas.class, page, "title"));
        choose("Back");
        waitForScreen(DiaryListView.class);
    }

    @Test
    public void registrationRefusesAWrongKeyAndContinueWaitsThenShowsTheList() throws Exception {
        start();
        waitForScreen(DiaryListView.class);
        // The form is opened directly on the running MIDlet, not through a menu.
        final RegistrationForm form = new RegistrationForm(midlet);
        midlet.showScreen(form);
        waitForScreen(RegistrationForm.class);
        // This key is refused: an alert appears and the stored registration number stays empty.
        type("Registration key:", "8YMPJDL2");
        choose("Register");
        dismissAlert("Invalid key");
        final RegistrationStore stored = new RegistrationStore();
        stored.load();
        assertEquals("", stored.registrationNumber);

        waitFor("the form returns", () -> current() == form);
        choose("Continue unregistered");
        final WaitScreen wait = waitForScreen(WaitScreen.class);
        // scrolled so that the text's first line is above the view: its other lines still show
        for (int i = 0; i < 3; i++) {
            pressKey(Canvas.DOWN);
        }
        // Three DOWN presses scroll the view by three scroll steps.
        waitFor("the view scrolls", () -> wait.scrollY == 3 * wait.getScrollStep());
        final Image shot = Image.createImage(wait.getWidth(), wait.getHeight());
        wait.paint(shot.getGraphics());
        // Paints the wait screen into an offscreen image and reads only the content area below the
        // command bar. A pixel counts as dark text when its low (blue) byte is below 0x80.
        final int[] pixels = new int[wait.getWidth() * wait.getContentHeight()];
        shot.getRGB(pixels, 0, wait.getWidth(), 0, wait.commandBar.totalHeight, wait.getWidth(), wait.getContentHeight());
        int dark = 0;
        for (int p : pixels) {
            dark += (p & 0xFF) < 0x80 ? 1 : 0;
        }
        assertTrue("the text's lower lines show after scrolling", dark > 0);
        // The wait screen closes by itself and leads to the list.
        waitFor("the wait ends", () -> current() != wait);
        assertTrue("after the wait: " + current(), current() instanceof DiaryListView);
    }
}
