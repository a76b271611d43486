/*
 * Runs the diary application on top of BaseMidlet. Starting opens the note store and loads the
 * stored options once. Launching then checks whether five days have passed since the stored
 * install time and asks the password prompt to authenticate. On success it shows either a help
 * screen or the diary list; on cancel it ends the application. Pausing or destroying closes the
 * note store after the base class has logged the event. Because showNextScreen here goes straight
 * to showLauncher, the registration check in the base class is never run.
 */
package be.jalritro.godiary;

import be.jalritro.midlet.BaseMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

import unnamed.DiaryListView;
import unnamed.HelpManager;
import unnamed.NoteStore;
import unnamed.PasswordPrompt;
import unnamed.OptionsStore;
import unnamed.AuthCallback;
import unnamed.OptionsForm;

public class GoDiaryMidlet extends BaseMidlet {
    private OptionsStore trialInfo;
    private DiaryListView mainScreen;
    public NoteStore store = new NoteStore();

    public String getAppName() {
        return "Go-Diary!";
    }

    public void pauseApp() {
        super.pauseApp();
        try {
            store.close();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
        super.destroyApp(unconditional);
        try {
            store.close();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by BaseMidlet.run before showNextScreen. If opening the store fails, the error is
     * shown as an alert and the options are still loaded.
     */
    public void startGame() {
        try {
            store.open();
        } catch (Exception e) {
            showError(e);
        }
        loadSettings();
    }

    public String getDescription() {
        return "Go-Diary! (Free version). " +
        "Keep your personal thoughts with you, always.";
    }

    public void showOptions() {
        final OptionsForm form = new OptionsForm(this);
        display.setCurrent(form);
    }

    public void showLauncher() {
        // The list view is created on the first launch and reused afterwards; showMain relies on
        // it already existing.
        if (mainScreen == null) {
            mainScreen = new DiaryListView(this);
        }

        final OptionsStore info = loadSettings();
        // five days after the stored time
        final long expiry = info.installTime + (1000L * 60L * 60L * 24L * 5L);
        final boolean expired = expiry < System.currentTimeMillis();
        if (expired) {
            info.save();
        }
        // The callback captures expired as it was at this call and reads mainScreen only when
        // authentication ends, through the static helpers below.
        final AuthCallback callback = new AuthCallback() {
            public void onSuccess() {
                if (expired) {
                    HelpManager.getInstance().showHelpScreen("Go for success", "GoForItAd", getMainScreen(GoDiaryMidlet.this));
                } else {
                    getDisplay(GoDiaryMidlet.this).setCurrent(getMainScreen(GoDiaryMidlet.this));
                }
            }

            public void onCancel() {
                notifyDestroyed();
            }
        };
        PasswordPrompt.getInstance().authenticate(callback);
    }

    private static Display getDisplay(final GoDiaryMidlet midlet) {
        return midlet.display;
    }

    private static DiaryListView getMainScreen(final GoDiaryMidlet midlet) {
        return midlet.mainScreen;
    }

    public int getStartMode() {
        return 2;
    }

    public int getExitMode() {
        return 1;
    }

    /**
     * Created and loaded only on the first call; later calls return the same cached object without
     * reloading it.
     */
    public OptionsStore loadSettings() {
        if (trialInfo == null) {
            trialInfo = new OptionsStore(this);
            trialInfo.load();
        }
        return trialInfo;
    }

    /**
     * Needs showLauncher to have run first, because mainScreen is only created there. The flags
     * force the view to rebuild before refresh.
     */
    public void showMain(final boolean reinitialize) {
        if (reinitialize) {
            mainScreen.redraw = true;
            mainScreen.needsInit = true;
        }
        display.setCurrent(mainScreen);
        mainScreen.refresh();
    }

    public void showNextScreen() {
        showLauncher();
    }
}
