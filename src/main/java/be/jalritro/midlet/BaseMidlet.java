/*
 * Provides the base MIDlet shared by the applications. startApp starts a MainLoop thread and this
 * object's own runner thread. The runner yields until ready becomes true through markReady. It
 * then hands this midlet to HelpManager and PasswordPrompt, calls the subclass's startGame and
 * then showNextScreen. The password and idle timeout live in the record store "Pw" and are loaded
 * on first use. Registration settings are also loaded lazily and decide whether the launcher or
 * the registration form comes next. Subclasses supply the name, description, start and exit modes,
 * startGame and showLauncher.
 */
package be.jalritro.midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.Logger;
import unnamed.ExtendedScreenHost;
import unnamed.HelpManager;
import unnamed.RegistrationForm;
import unnamed.WaitScreen;
import unnamed.ImageCache;
import unnamed.ScreenHost;
import unnamed.PasswordPrompt;
import unnamed.Icons;
import unnamed.DiaryScreenHost;
import unnamed.SettingsScreenHost;
import unnamed.MainLoop;
import unnamed.RegistrationStore;

public abstract class BaseMidlet extends MIDlet implements ExtendedScreenHost,
        DiaryScreenHost, ScreenHost, Runnable, SettingsScreenHost {

    public final Display getDisplay() {
        return display;
    }

    public Display display;

    public final void startApp() throws MIDletStateChangeException {
        // a resume waits for its loading screen too, so that screen can't cover the next one
        ready = false;
        // MainLoop gets this midlet, while the runner started next waits in run() until markReady
        // is called.
        Thread t = new Thread(new MainLoop(this));
        t.start();
        Thread runner = new Thread(this);
        runner.start();
    }

    /**
     * Display.setCurrent(alert, next) returns to the screen that was current once the alert is
     * dismissed. The alert text is null when the exception has no message.
     */
    public final void showError(final Throwable e) {
        e.printStackTrace();
        final Alert alert = new Alert("Exception");
        alert.setString(e.getMessage());
        alert.setType(AlertType.ERROR);
        display.setCurrent(alert, display.getCurrent());
    }

    public void pauseApp() {
        Logger.log("PauseApp");
        PasswordPrompt.getInstance().onPause();
    }

    public void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
        Logger.log("destroyApp");
    }

    public BaseMidlet() {
        display = Display.getDisplay(this);
    }

    public final String translate(final String s) {
        return s;
    }

    public final Icons getIcons() {
        return Icons.getInstance();
    }

    public final void showScreen(final Displayable displayable) {
        display.setCurrent(displayable);
    }

    public abstract String getAppName();

    public final Image getLogo() {
        return ImageCache.getImage("/AppLogoBig.png");
    }

    /**
     * A null password means the settings are not loaded yet, and both getters use it as the load
     * trigger.
     */
    private String password = null;
    private long idleTimeoutMs = -1;
    private static final String PW_RS = "Pw";

    /**
     * The record holds a format byte 1, the password as UTF and the timeout as a long. It is
     * always stored as record 1, which is the ID RMS gives the first record added to a new store.
     * A null password makes writeUTF throw, which ends in the error alert.
     */
    private void savePasswordSettings() {
        try {
            final ByteArrayOutputStream bs = new ByteArrayOutputStream();
            final DataOutputStream ds = new DataOutputStream(bs);
            ds.writeByte(1);
            ds.writeUTF(password);
            ds.writeLong(idleTimeoutMs);
            ds.close();
            final byte[] data = bs.toByteArray();
            final RecordStore rs = RecordStore.openRecordStore(PW_RS, true);
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(e);
        }
    }

    /**
     * Opening with create set to true makes an empty store on first run, which takes the default
     * branch below.
     */
    private void loadPasswordSettings() {
        try {
            byte[] data = null;
            final RecordStore rs = RecordStore.openRecordStore(PW_RS, true);
            try {
                if (rs.getNumRecords() > 0) {
                    data = rs.getRecord(1);
                }
            } finally {
                rs.closeRecordStore();
            }
            if (data == null) {
                // no record yet: empty password, two minute timeout
                password = "";
                // 2 minutes is 120,000 ms. Saving the defaults right away means later loads find
                // record 1.
                idleTimeoutMs = 1000l * 60l * 2l;
                savePasswordSettings();
                return;
            }
            final DataInputStream ds = new DataInputStream(new ByteArrayInputStream(data));
            // record format version
            ds.readByte();
            password = ds.readUTF();
            idleTimeoutMs = ds.readLong();
            ds.close();

        } catch (Exception e) {
            e.printStackTrace();
            showError(e);
        }
    }

    /**
     * If loading fails, password stays null, so the next call tries to load again.
     */
    public final String getPassword() {
        if (password == null) {
            loadPasswordSettings();
        }
        return password;
    }

    public final void setPassword(final String password) {
        this.password = password;
        savePasswordSettings();
    }

    public final long getIdleTimeout() {
        if (password == null) {
            loadPasswordSettings();
        }
        return idleTimeoutMs;
    }

    /**
     * Yield-spins on the volatile flag. The help manager and password prompt get their midlet
     * before startGame, so the screens shown next can use them.
     */
    public final void run() {
        while (!ready) {
            Thread.yield();
        }
        HelpManager.getInstance().setMidlet(this);
        PasswordPrompt.getInstance().midlet = this;
        startGame();
        showNextScreen();
    }

    public abstract void startGame();

    private RegistrationStore settings = null;

    /**
     * A failed load shows an error but still caches the object, so the load is not retried.
     */
    public final RegistrationStore getSettings() {
        if (settings == null) {
            settings = new RegistrationStore();
            try {
                settings.load();
            } catch (Exception e) {
                e.printStackTrace();
                showError(e);
            }
        }
        return settings;
    }

    public void showNextScreen() {
        if (!getSettings().isRegistrationNeeded()) {
            showLauncher();
        } else {
            RegistrationForm registrationForm = new RegistrationForm(this);
            display.setCurrent(registrationForm);
        }
    }

    /**
     * Volatile, so the runner thread sees a write made by another thread.
     */
    public volatile boolean ready = false;

    public final void markReady() {
        ready = true;
    }

    public final boolean isReady() {
        return ready;
    }

    public abstract String getDescription();

    /**
     * Sets the wait time from the remaining trial days: 10 or fewer gives 3000 ms, 11 to 20 gives
     * 15000 ms, and above 20 gives days times 1500, so 30 days gives 45000 ms.
     */
    public final void showProgress() {
        final int daysLeft = getSettings().remainingTrialDays();
        int waitRemaining = 3000;
        if (daysLeft > 10 && daysLeft <= 20) {
            waitRemaining = 15000;
        } else if (daysLeft > 20) {
            waitRemaining = daysLeft * 1500;
        }
        showLauncher();
        final int delayTime = waitRemaining;
        // runs after the screen change that showLauncher() queued, so getCurrent() returns that screen
        display.callSerially(new Runnable() {
            public void run() {
                // The wait screen gets the delay and the screen that was current, which is the one
                // it was shown over.
                final WaitScreen ws = new WaitScreen(BaseMidlet.this, delayTime, display.getCurrent());
                display.setCurrent(ws);
            }
        });
    }

    /**
     * The launcher is shown even if saving the key failed.
     */
    public final void saveSettingsKey(final String string) {
        final RegistrationStore settings = getSettings();
        settings.registrationNumber = string;
        try {
            settings.save();
        } catch (Exception e) {
            e.printStackTrace();
            showError(e);
        }
        showLauncher();
    }

    public abstract void showLauncher();

    public abstract int getStartMode();

    public abstract int getExitMode();

}
