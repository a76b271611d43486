/*
 * Switches the shown screen and exposes the display it uses.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public interface ScreenHost {

    void showScreen(Displayable displayable);

    Display getDisplay();

}
