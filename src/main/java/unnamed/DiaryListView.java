/*
 * Lists diary notes from the midlet's note store as variable-height rows and opens editors to
 * create, edit, delete or change the mood of the selected note. ScrollCanvas.paint drives it:
 * paintContent reloads notes and settings while needsInit is set, measures and stacks rows while
 * redraw is set, then scrolls the selection into view, and paintItems draws only rows overlapping
 * the view. Selection is an index into entries, range-checked at each use because list changes can
 * leave it at -1 or past the end. Arrow and fire keys reach commandAction through the key commands
 * handed to ScrollCanvas.
 */
package unnamed;

import be.jalritro.godiary.GoDiaryMidlet;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main screen of the application. Displays the list of Diary
 * entries.
 */
public final class DiaryListView extends ScrollCanvas implements CommandListener
{    
    /**
     * Notes currently listed, in load order; insertNote puts new notes at index 0. Each note's
     * rowTop is its top pixel in content coordinates and rowHeight its pixel height.
     */
    private Vector entries;
    /**
     * Supplies icons, settings and the note store, and switches screens; every editor opened here
     * returns to this list through it.
     */
    private GoDiaryMidlet midlet;
    
    private ImageCommand newAction;
    private ImageCommand deleteAction;
    private ImageCommand editAction;
    private ImageCommand helpAction;
    /**
     * The four key commands are never added to the menu; they exist so ScrollCanvas.handleKey can
     * map arrow keys to them and pass them to commandAction.
     */
    private Command downKeyCommand;
    private Command upKeyCommand;
    private Command leftKeyCommand;
    private Command rightKeyCommand;
    private ImageCommand settingsAction;
    private ImageCommand exitAction;
    
    /**
     * When set, the next paint runs layoutEntries to recompute row positions; insertNote and
     * updateNote set it so rows are placed again after a change.
     */
    public boolean redraw = true;
    /**
     * When set, the next paint reloads notes and settings; paintContent clears it after one
     * reload.
     */
    public boolean needsInit = true;

    /**
     * Index into entries of the highlighted note; -1 or an index past the end means nothing is
     * selected.
     */
    private int selectedIndex = 0;
    private Font font = Font.getDefaultFont();    
    /**
     * Maximum text lines per note, taken from linesPerNote or auto-detected in paintContent;
     * drawNote stops wrapping once this many lines are used.
     */
    private int visibleRows = 0;    
    /**
     * Alternating row backgrounds chosen by index parity; the selected row overrides them.
     */
    private static final int[] rowColors = new int[] { 0xFFFFFF, 0xF0F0F0 };
    
    public DiaryListView(GoDiaryMidlet midlet)
    {
        // The title is handed to the command bar when ScrollCanvas.initLayout runs on the first
        // paint.
        super("Go-Diary! Entries");
        this.entries = new Vector();
        this.midlet = midlet;
        Icons icons = this.midlet.getIcons();

        // Initialize the commands
        newAction = new ImageCommand("New", Command.ITEM, 1, icons.getNewIcon());
        deleteAction = new ImageCommand("Delete", Command.ITEM, 2, icons.getDeleteIcon());
        editAction = new ImageCommand("Edit", Command.ITEM, 3, icons.getEditIcon());
        helpAction = new ImageCommand("Help", Command.HELP, 4, icons.getHelpIcon());
        downKeyCommand = new Command("Down", Command.SCREEN, 0);
        upKeyCommand = new Command("Up", Command.SCREEN, 0);
        leftKeyCommand = new Command("Left", Command.SCREEN, 0);
        rightKeyCommand = new Command("Right", Command.SCREEN, 0);
        exitAction = new ImageCommand("Exit", Command.EXIT, 5, ImageCache.getImage("/Exit.png"));
        settingsAction = new ImageCommand("Settings", Command.SCREEN, 6, ImageCache.getImage("/Settings.png"));

        exitAction.leadingGap = true;
        helpAction.leadingGap = true;
        deleteAction.leadingGap = true;
        
        // Configure base object
        this.downCommand = downKeyCommand;
        this.upCommand = upKeyCommand;
        // The fire key sends the same command object as the Edit menu item, so both edit the
        // selected note.
        this.fireCommand = editAction;
        this.leftCommand = leftKeyCommand;
        this.rightCommand = rightKeyCommand;

        // ScrollCanvas stores this listener in the command bar, and handleKey only sends key
        // commands once that listener is set.
        setCommandListener(this);
                
        // Add commands
        addCommand(newAction);
        addCommand(editAction);
        addCommand(deleteAction);        
        addCommand(settingsAction);        
        addCommand(helpAction);
        addCommand(exitAction);
    }

    private void loadRecords()
    {
        Logger.log("DiaryListView.loadRecords");
        // Clearing first means a failed load leaves only the notes read before the error.
        entries.removeAllElements();

        // Read configuration settings
        OptionsStore settings = midlet.loadSettings();
        try
        {
            NoteStore store = midlet.store;
            // The size check runs before each note, so at most notesToShow notes are kept; zero or
            // a negative limit loads none, since 0 >= 0 stops the first pass.
            int limit = settings.notesToShow;
            long firstDate = settings.firstDate;
            
            if (store.moveToLast())
                do
                {
                    if (entries.size() >= limit) break;
                    Note current = store.current;
                    Logger.log("Loaded note " + current.recordId);
                    // Only notes dated at or before firstDate are listed; skipped notes don't
                    // count toward the limit, so the loop keeps reading to fill it.
                    if (current.date <= firstDate) entries.addElement(store.current);
                }
                while (store.moveToNext());
        }
        catch (Exception err)
        {
            // A store error is shown to the user and the list keeps what was loaded so far.
            err.printStackTrace();
            midlet.showError(err);
        }
    }
        
    public final void paintContent(Graphics g)
    {
        Logger.log("DiaryListView.paintContent");
        super.paintContent(g);
        
        if (needsInit)
        {
            redraw = true;
            // Captured before loadRecords clears entries, so the selection can be found again by
            // recordId afterwards.
            Note note = getSelectedNote();
            loadRecords();
            OptionsStore settings = midlet.loadSettings();

            // Values other than 0, 1 or 2 keep the current font, which starts as the default font.
            switch (settings.fontSize)
            {
                case 0:
                    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    break;
                case 1:
                    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                    break;
                case 2:
                    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                    break;
            }
            
            visibleRows = settings.linesPerNote;

            if (visibleRows <= 0)
            {
                // Auto-detect the number of visible rows
                int lineHeight = font.getHeight();
                // Example: content height 300 and line height 15 give 300 / 15 = 20 lines, 20 / 3
                // = 6, minus 1 = 5 text lines per note; results of 0 or less are raised to 1
                // below.
                visibleRows = ((getContentHeight() / lineHeight) / 3) - 1;
                if (visibleRows <= 0) visibleRows = 1;
            }
            
            // With no previous selection the index is left as it was, even if the reload shrank
            // the list; getSelectedNote then treats it as no selection.
            if (note != null)
            {
                // Stays -1 if the previously selected note is no longer loaded, so nothing is
                // highlighted.
                selectedIndex = -1;

                // Select the previous selected note
                for (int i = 0, n = entries.size(); i < n; i++)
                {
                    Note current = (Note)entries.elementAt(i);
                    if (current.recordId == note.recordId)
                    {
                        selectedIndex = i;
                        break;
                    }
                }
            }

            needsInit = false;
        }
        
        // Positions must be computed before scrollToSelection reads rowTop and rowHeight.
        if (redraw) layoutEntries(g);
        scrollToSelection();
    }
    
    /**
     * An out-of-range selection leaves scrollY unchanged; otherwise ensureVisible shifts scrollY
     * just enough to show the whole row.
     */
    private void scrollToSelection()
    {
        Note selected = null;
        if (selectedIndex >= 0 && selectedIndex < entries.size())
        {
            selected = (Note)entries.elementAt(selectedIndex);
            ensureVisible(selected.rowTop, selected.rowTop + selected.rowHeight);
        }
    }
    
    /**
     * Only dirty notes are measured, using drawNote without drawing, which sets rowHeight. Every
     * note then gets its top as a running sum. Example: heights 83 and 63 give rowTop 0 and 83,
     * with the next row at 146.
     */
    private void layoutEntries(Graphics g)
    {
        int totalHeight = 0;
        int limitWidth = getContentWidth();
        
        for (int i = 0; i < entries.size(); i++)
        {
            Note note = (Note)entries.elementAt(i);
            if (note.dirty)
            {
                // Cache list info into memory
                drawNote(note, false, g, limitWidth, 0);
                // Clearing dirty means later layouts reuse the cached rowHeight instead of
                // measuring this note again.
                note.dirty = false;
            }
            
            note.rowTop = totalHeight;
            totalHeight += note.rowHeight;
        }
    }
    
    /**
     * These values are passed to the command bar layout by ScrollCanvas.initLayout.
     */
    public final int getPaddingX()
    {
        return 10;
    }

    public final int getPaddingY()
    {
        return 10;
    }

    public final int getRowSpacing()
    {
        return 6;
    }

    /**
     * x and y arrive in content coordinates, since ScrollCanvas.pointerPressed adds the scroll
     * offset and removes the command bar height, so they compare directly with rowTop.
     */
    public final void handlePointer(int x, int y)
    {
        // Detect the entry that was tapped
        for (int i = 0; i < entries.size(); i++)
        {
            Note current = (Note)entries.elementAt(i);
            int firstY = current.rowTop;
            // Inclusive bottom pixel; a tap below the last row matches nothing and is ignored.
            int lastY = current.rowTop + current.rowHeight - 1;

            if (firstY <= y && y <= lastY)
            {
                // Edit note on double-tap or change mood if
                // mood icon was tapped
                if (selectedIndex == i)
                {
                    // The 12-pixel strip at the left edge covers where drawNote places the mood
                    // icon, at x 0.
                    if (x < 12)
                        changeMood();
                    else
                        editSelected();
                }
                else
                {
                    selectedIndex = i;
                    refresh();
                }

                break;
            }
        }
    }
    
    public final void paintItems(Graphics g, int xOffset, int yOffset)
    {
        g.setFont(font);

        // Both bounds are content coordinates, so rows wholly outside scrollY to getVisibleBottom
        // are skipped.
        int firstY = scrollY;
        int lastY = getVisibleBottom();

        for (int i = 0; i < entries.size(); i++)
        {
            Note current = (Note)entries.elementAt(i);
            
            // First visible pixel
            if (lastY < current.rowTop) continue;
            
            // Last visible pixel
            int bottom = current.rowTop + current.rowHeight - 1;
            if (bottom < firstY) continue;

            // Determine the color of the current row
            int rowColor = rowColors[i % 2];
            if (i == selectedIndex) rowColor = 0xE0E0FF;
            // yOffset is -scrollY plus the command bar height, so rowTop + yOffset is the row's
            // screen y.
            paintRow(rowColor, current, getContentWidth(), g, xOffset, yOffset);

            if (i == selectedIndex)
            {
                g.setColor(0xFF);
                // Blue outline over the selected row, two pixels shorter than the row.
                g.drawRect(xOffset, yOffset + current.rowTop, getWidth(), current.rowHeight - 2);
            }
        }
    }

    /**
     * With up and down keys routed to commands, scrolling here comes only from ensureVisible;
     * these zeros matter only if scrollUp or scrollDown run, and then leave scrollY unchanged.
     */
    public final int getMaxScroll()
    {
        return 0;
    }
    
    public final int getScrollStep()
    {
        return 0;
    }
    
    /**
     * Commands are matched by identity against the fields created in the constructor; any other
     * command does nothing.
     */
    public final void commandAction(Command c, Displayable d)
    {
        // Menu action

        if (c == downKeyCommand)
        {
            selectNext();
        }
        else if (c == upKeyCommand)
        {
            selectPrevious();
        }
        else if (c == editAction)
        {
            editSelected();
        }
        else if (c == leftKeyCommand)
        {
            selectFirst();
        }
        else if (c == rightKeyCommand)
        {
            selectLast();
        }
        else if (c == deleteAction)
        {
            deleteSelected();
        }
        else if (c == helpAction)
        {
            showHelp();
        }
        else if (c == newAction)
        {
            newNote();
        }
        else if (c == exitAction)
        {
            midlet.notifyDestroyed();
        }
        else if (c == settingsAction)
        {
            midlet.showOptions();
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // UI commands
    ////////////////////////////////////////////////////////////////////////////
    
    private void selectNext()
    {
        // From the last entry it wraps to 0, otherwise it moves one down; from -1 it goes to 0.
        selectedIndex = selectedIndex == entries.size() - 1 ? 0 : selectedIndex + 1;
        refresh();
    }

    private Note getSelectedNote()
    {
        if (selectedIndex >= 0 && selectedIndex < entries.size())
        {
            return (Note)entries.elementAt(selectedIndex);
        }
        else
        {
            return null;
        }
    }

    private void editSelected()
    {
        // Held final so the result listener persists this same object after the editor closes.
        final Note selected = getSelectedNote();
        if (selected == null) return;
        
        String title = "Edit Diary page " + DateUtil.format(new Date(selected.date));
        NoteEditor editor = new NoteEditor(midlet, title, selected);
        editor.setHelpTopic("EditNote");

        editor.listener = new ResultListener()
        {
            public final void onResult(int result)
            {
                // If confirmed, update the selected note
                if (result == Command.OK)
                    updateNote(selected);
                
                // The list is shown again whether or not the edit was confirmed.
                midlet.showScreen(DiaryListView.this);
            }
        };

        midlet.showScreen(editor);
    }

    private void newNote()
    {
        // Insert new item with the current date
        final Note created = new Note();
        created.setDate(System.currentTimeMillis());
        // The mood selects the icon in drawNote; 0 is the normal mood.
        created.mood = 0;
        created.setText("");
        
        // Open and edit the new note
        String title = "New Diary page " + DateUtil.format(new Date(created.date));
        NoteEditor editor = new NoteEditor(midlet, title, created);
        
        // The note is stored and listed only if the editor returns Command.OK; otherwise it is
        // dropped.
        editor.listener = new ResultListener()
        {
            public final void onResult(int result)
            {
                // If insert was confirmed, store the new note
                if (result == Command.OK)
                    insertNote(created);

                midlet.showScreen(DiaryListView.this);
            }
        };

        midlet.showScreen(editor);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Note manipulation
    ////////////////////////////////////////////////////////////////////////////
    
    public final void insertNote(Note note)
    {
        try
        {
            // The store call comes first, so if it throws, the list and selection stay unchanged.
            midlet.store.insertNote(note);
            // Index 0 puts the new note at the top of the list, and it becomes the selection.
            entries.insertElementAt(note, 0);
            selectedIndex = 0;
            redraw = true;
            refresh();
        }
        catch (Exception err)
        {
            err.printStackTrace();
            midlet.showError(err);
        }
    }

    public final void updateNote(Note note)
    {
        try
        {
            // The note object already held in entries is persisted; redraw makes the next paint
            // restack the rows.
            midlet.store.updateNote(note);
            redraw = true;
            refresh();
        }
        catch (Exception err)
        {
            err.printStackTrace();
            midlet.showError(err);
        }
    }
    
    private static void showHelp()
    {
        HelpManager.getInstance().showHelp("Navigation");
    }

    private void deleteSelected()
    {
        Note selected = getSelectedNote();
        if (selected == null) return;
        
        try
        {
            // Deleting from the store first means a failure returns before the list is touched.
            midlet.store.deleteNote(selected);
        }
        catch (Exception err)
        {
            err.printStackTrace();
            midlet.showError(err);
            return;
        }
        
        entries.removeElementAt(selectedIndex);
        // Keeps the index in range after removing the last row: 3 entries with index 2 selected
        // leave 2 entries and index 1; removing the only entry leaves -1.
        if (selectedIndex == entries.size()) selectedIndex--;
        refresh();
    }

    private void selectPrevious()
    {
        // Wraps from the first entry, or from no selection, to the last. An empty list keeps index 0.
        if (selectedIndex <= 0)
        {
            selectedIndex = entries.size() - 1;
            if (selectedIndex == -1) selectedIndex = 0;
        }
        else
        {
            selectedIndex--;
        }

        refresh();
    }

    private void selectFirst()
    {
        selectedIndex = 0;
        refresh();
    }

    private void selectLast()
    {
        // On an empty list this gives -1, meaning no selection.
        selectedIndex = entries.size() - 1;
        refresh();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Helper methods
    ////////////////////////////////////////////////////////////////////////////
    
    private void paintRow(int rowColor, final Note current, int limitWidth, Graphics g, int xOffset, int yOffset)
    {
        // Draw the row background
        g.setColor(rowColor);
        // The background spans the full content width and row height, so consecutive rows tile
        // with no gaps.
        g.fillRect(xOffset, yOffset + current.rowTop, getContentWidth(), current.rowHeight);
        g.setColor(0x000000);
        // Here yOffset is the row's screen top; layoutEntries measures with 0, which gives the
        // same height.
        drawNote(current, true, g, limitWidth, current.rowTop + yOffset);
    }
    
    /**
     * With doDraw false it only measures, storing the pixel height in note.rowHeight. If an
     * exception is caught, rowHeight keeps its previous value.
     */
    private void drawNote(Note note, boolean doDraw, Graphics g, int limitWidth, int yOffset)
    {
        Image icon = null;

        // Determine the image of the current note
        switch (note.mood)
        {
            case 0:
                icon = ImageCache.getImage("/MoodNormal.png");
                break;
                    
            case 1:
                icon = ImageCache.getImage("/MoodHappy.png");
                break;

            case 2:
                icon = ImageCache.getImage("/MoodSad.png");
                break;

            case 3:
                icon = ImageCache.getImage("/MoodAngry.png");
                break;

            case 4:
                icon = ImageCache.getImage("/MoodSuprised.png");
                break;
        }

        try
        {
            // Initial positioning values
            int lineHeight = font.getHeight();
            int spaceSizeX = font.charWidth(' ');
            int currentWidth = 0;
            int startIndex = 0;
            // Text starts 2 pixels right of the icon and availableSizeX is the width left for
            // words. Example: a 16-pixel icon and a 240-pixel content width give firstX 18 and 222
            // pixels for text.
            int firstX = icon.getWidth() + 2;
            int baseX = firstX;
            int availableSizeX = limitWidth - firstX;
            // Height starts at two lines, the date line plus the first text line, and each later
            // text line adds one. Example: lineHeight 20 and three text lines give 40 + 20 + 20,
            // plus 3 at the end, 83.
            int rowHeight = lineHeight + lineHeight;

            // Draw the date in dark blue on the first line of the row
            if (doDraw)
            {
                g.drawImage(icon, 0, yOffset + 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x000080);
                g.drawString(note.getDateLabel(), firstX, yOffset, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x000);
            }

            // Text starts one line plus one pixel below the row top, under the date; trimming
            // keeps leading and trailing blanks from adding lines.
            int currentY = yOffset + lineHeight + 1;
            String text = note.text.trim();
            // Counts text lines still allowed; when a new line would exceed visibleRows the loop
            // stops before adding its height.
            int rowsLeft = visibleRows;

            // Word-wrap the text until the row limit is reached
            while (startIndex != -1)
            {
                // Handle line breaks
                boolean cut = false;
                int separatorIndex = text.indexOf(' ', startIndex);
                int newLineIndex = text.indexOf('\n', startIndex);

                // A newline ends the word when it comes before the next space or no space remains.
                // Example: in ab, newline, cd ef from index 0, the space is at 5 and the newline
                // at 2, so the word is ab and the line ends after it.
                if ((newLineIndex < separatorIndex && newLineIndex != -1) || (newLineIndex >= 0 && separatorIndex == -1))
                {
                    separatorIndex = newLineIndex;
                    cut = true;
                }

                int wordWidth;
                int wordStart;
                int wordLength;

                // wordLength is in characters. With no separator left, the rest of the text is the
                // last word and startIndex -1 ends the loop.
                if (separatorIndex == -1)
                {
                    wordWidth = font.substringWidth(text, startIndex, text.length() - startIndex);
                    wordStart = startIndex;
                    wordLength = text.length() - startIndex;
                    startIndex = -1;
                }
                else
                {
                    wordWidth = font.substringWidth(text, startIndex, separatorIndex - startIndex);
                    wordStart = startIndex;
                    wordLength = separatorIndex - startIndex;
                    startIndex = separatorIndex + 1;
                    
                    // A separator as the last character also ends the loop, so a trailing space or
                    // newline adds no empty word.
                    if (startIndex == text.length())
                    {
                        startIndex = -1;
                    }
                }

                // A word wraps only when the line already holds text, so a word wider than the
                // line is drawn alone on its line without breaking. Example: 222 available, 200
                // used, space 4 and word 30 give 234, which wraps.
                if ((currentWidth + wordWidth + (currentWidth > 0 ? spaceSizeX : 0)) > availableSizeX && currentWidth > 0)
                {
                    // Wrap to the next line
                    currentWidth = 0;
                    currentY += lineHeight;
                    baseX = firstX;
                    
                    // Stop if all lines are drawn
                    if (--rowsLeft == 0) break;
                    rowHeight += lineHeight;
                }
                
                // The space before a word is counted only when it isn't the first on its line.
                if (currentWidth > 0) currentWidth += spaceSizeX;
                currentWidth += wordWidth;

                if (doDraw)
                {
                    // Draw the word and the space before it
                    if (wordLength > 0)
                    {
                        g.drawSubstring(text, wordStart, wordLength, baseX, currentY, Graphics.TOP | Graphics.LEFT);
                    }

                    // currentWidth exceeds wordWidth only once a space was added, that is when the
                    // word isn't first on its line; the space is drawn just left of it.
                    if (currentWidth > wordWidth)
                    {
                        g.drawChar(' ', baseX - spaceSizeX, currentY, Graphics.TOP | Graphics.LEFT);
                    }

                    // baseX includes the trailing space, so the next word starts one space further
                    // right.
                    baseX += wordWidth + spaceSizeX;
                }

                // After a word ended by a newline the next word starts a fresh line, under the
                // same row limit as a wrap.
                if (cut)
                {
                    currentWidth = 0;
                    currentY += lineHeight;
                    baseX = firstX;

                    if (--rowsLeft == 0) break;
                    rowHeight += lineHeight;
                }
            }

            // Now we know the real height of the cached row, update
            rowHeight += 3;
            note.rowHeight = rowHeight;
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }  
    }
    
    private void changeMood()
    {
        // Detect the current note
        final Note current = getSelectedNote();
        if (current == null) return;

        // Open the Setmood options
        final MoodList moodEditor = new MoodList(current, "Set mood for " + current.getDateLabel());
        moodEditor.loadMood();
        
        // Set commands and show form
        moodEditor.setCommandListener(new CommandListener()
        {
            public final void commandAction(Command c, Displayable d)
            {
                // Only the set-mood command is handled; any other command from the mood list
                // leaves that screen showing.
                if (c == moodEditor.setMoodCommand)
                {
                    // Get settings
                    moodEditor.saveMood();

                    // Store the mood and refresh the screen
                    midlet.showScreen(DiaryListView.this);
                    // updateNote persists the note after saveMood and repaints the list, which was
                    // shown just before.
                    updateNote(current);
                }
            }
        });

        midlet.showScreen(moodEditor);
    }        
}
