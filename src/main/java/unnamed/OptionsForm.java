/*
 * Form that edits the settings returned by midlet.loadSettings. The constructor fills its items
 * from the stored values, and a listener on the date choice adds or removes the date field. Ok
 * reloads the settings, copies the edited values in, saves them and calls showMain(true). Cancel
 * calls showMain(false), Help opens the Options help topic and Password hands over to
 * PasswordPrompt.requirePassword.
 */
package unnamed;

import be.jalritro.godiary.GoDiaryMidlet;

import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Creates an options form
 */

public final class OptionsForm extends Form implements CommandListener {

  private GoDiaryMidlet midlet;
  private Command okCommand;
  private Command cancelCommand;
  private Command helpCommand;
  private Command passwordCommand;
  
  private TextField linesField; 
  private ChoiceGroup fontChoice;
  public ChoiceGroup dateChoice;
  private DateField dateField;
  private TextField notesField;
  
  public OptionsForm(final GoDiaryMidlet midlet) {
    super(midlet.getAppName() + " Options");
    
    this.midlet = midlet;
    
    cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    helpCommand = new Command("Help", Command.HELP, 3);
    okCommand = new Command("Ok", Command.OK, 1);
    passwordCommand = new Command("Password", Command.ITEM, 2);
    
    OptionsStore s = midlet.loadSettings();
    
    // Two digits at most, so from 0 to 99 lines; 0 asks for automatic sizing.
    linesField = new TextField("Number of lines per note (0=auto):", String.valueOf(s.linesPerNote), 2, TextField.NUMERIC);
    fontChoice = new ChoiceGroup("Font size:", ChoiceGroup.EXCLUSIVE);
    fontChoice.append("Small", null);
    fontChoice.append("Medium", null);
    fontChoice.append("Large", null);
    // The stored fontSize must be 0, 1 or 2 to match the three choices appended above.
    fontChoice.setSelectedIndex(s.fontSize, true);
    
    append(linesField);
    append(fontChoice);
    
    notesField = new TextField("Number of notes to show:", String.valueOf(s.notesToShow), 3, TextField.NUMERIC);
    
    append(notesField);
    
    // Items go in as lines, font, notes and date choice, so the date field, when present, is
    // always item 4 and the last item.
    dateChoice = new ChoiceGroup("First date to show:", ChoiceGroup.EXCLUSIVE);
    dateChoice.append("Current", null);
    dateChoice.append("Select", null);
    append(dateChoice);
    
    dateField = new DateField("Show from date:", DateField.DATE);
    // Long.MAX_VALUE means start from the current date; the date field is then prefilled with now
    // but left off the form.
    if (s.firstDate == Long.MAX_VALUE) {
      //give present date
      dateField.setDate(new Date(System.currentTimeMillis()));
      dateChoice.setSelectedIndex(0, true);
    } else {
      dateField.setDate(new Date(s.firstDate));
      append(dateField);
      dateChoice.setSelectedIndex(1, true);
    }
    
    // Only changes to dateChoice are handled here; the other items are read when Ok is pressed.
    setItemStateListener(new ItemStateListener() {

      public void itemStateChanged(Item item) {
        if (item == dateChoice) {
          updateDateVisibility();
        }
      }

    });
    
    addCommand(okCommand);
    addCommand(cancelCommand);
    addCommand(passwordCommand);
    addCommand(helpCommand);
    setCommandListener(this);
  }
  
  /**
   * Relies on item 4 being the date field: choosing Select inserts it there, and choosing Current
   * deletes it again.
   */
  public void updateDateVisibility() {
    boolean showDate = dateChoice.getSelectedIndex() == 1;
    if (showDate) {
      insert(4, dateField);
    } else {
      delete(4);
    }
  }

  public void commandAction(Command command, Displayable d) {
    if (helpCommand == command) {
      HelpManager.getInstance().showHelp("Options");
    } else if (okCommand == command) {
      //set options and return
      OptionsStore s = midlet.loadSettings();
      // an emptied field keeps the stored value
      if (linesField.size() > 0) s.linesPerNote = Integer.parseInt(linesField.getString());
      s.fontSize = fontChoice.getSelectedIndex();
      if (notesField.size() > 0) s.notesToShow = Integer.parseInt(notesField.getString());
      // Current stores Long.MAX_VALUE; Select stores the chosen day in milliseconds.
      s.firstDate = (dateChoice.getSelectedIndex() == 0) ? Long.MAX_VALUE : dateField.getDate().getTime();
      s.save();
      midlet.showMain(true);
    } else if (cancelCommand == command) {
      midlet.showMain(false);
    } else if (passwordCommand == command) {
      // requirePassword takes this form, as the current screen, as the screen to return to.
      PasswordPrompt.getInstance().requirePassword();
    } 
  }
}
