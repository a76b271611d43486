package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps notes in one RMS store as a doubly linked list ordered by date. Record 1 is a header
 * holding the first and last note ids. For each note, markStart is its record id, markEnd the id
 * of the earlier note and markLine the id of the later note.
 */
public final class NoteStore {

    private RecordStore store;
    /**
     * -1 means there is no such note; both are -1 while the store holds no notes.
     */
    private int firstId = - 1;
    private int lastId = - 1;
    public Note current;

    public final void open() throws Exception {
        this.store = RecordStore.openRecordStore("DiaryNoteStore",true);
        loadHeader();
        validateStore();
        if (firstId == -1) {
            Note firstNote = new Note();
            // scrollOffset 1 is the Happy entry in MoodList.
            firstNote.scrollOffset = 1;
            firstNote.setDate(System.currentTimeMillis());
            firstNote.setText("Hello and welcome to Go-Diary!. "
                    + "I hope you enjoy using Go-Diary. "
                    + "Please also check out our Personal Goal setting software "
                    + "Go-For-It! at www.diary-software.example. "
                    + "Sam Writer, developer of Go-Diary!");
            insertNote(firstNote);
        }
    }
    private void loadHeader() throws Exception {
        // A fresh store gets the header first, so it lands in record 1 as RMS numbers records from
        // 1.
        if (store.getNumRecords() == 0) {
            saveHeader();
        } else {
            ByteArrayInputStream bin = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream din = new DataInputStream(bin);
            try {
                // The format version is read but not checked.
                int id = din.readInt();
                this.firstId = din.readInt();
                this.lastId = din.readInt();
            } finally {
                din.close();
            }
        }
    }
    private void saveHeader() throws Exception {
        Logger.log("saveStoreHeader  firstId=" + firstId + " lastId=" + lastId);
        ByteArrayOutputStream bout = new ByteArrayOutputStream(100);
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            dout.writeInt(1);
            dout.writeInt(firstId);
            dout.writeInt(lastId);
        } finally {
            dout.close();
        }
        byte[] data = bout.toByteArray();
        if (store.getNumRecords() == 0) {
            store.addRecord(data,0,data.length);
        } else {
            store.setRecord(1,data,0,data.length);
        }
    }
    public final void close() throws RecordStoreException {
        store.closeRecordStore();
    }

    private Note readNote(int id) throws Exception {
        Note note = new Note();
        ByteArrayInputStream bin = new ByteArrayInputStream(store.getRecord(id));
        DataInputStream din = new DataInputStream(bin);
        try {
            // The record id isn't stored inside the record; it comes from the id it was read by.
            note.markStart = id;
            int version = din.readInt();
            note.markLine = din.readInt();
            note.markEnd = din.readInt();
            long millis = din.readLong();
            note.setDate(millis);
            note.setText(din.readUTF());
            note.scrollOffset = din.readInt();
        } finally {
            din.close();
        }
        return note;
    }
    private void writeNote(Note note) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            // The layout must match readNote: version 1, later id, earlier id, date in
            // milliseconds, UTF text, mood index. writeUTF fails for text above 65535 encoded
            // bytes.
            dout.writeInt(1);
            dout.writeInt(note.markLine);
            dout.writeInt(note.markEnd);
            dout.writeLong(note.date);
            dout.writeUTF(note.text);
            dout.writeInt(note.scrollOffset);
        } finally {
            dout.close();
        }
        byte[] data = bout.toByteArray();
        // A markStart of -1 means a new record, and it takes the id RMS assigns.
        if (note.markStart == -1) {
            note.markStart = store.addRecord(data,0,data.length);
        } else {
            store.setRecord(note.markStart, data, 0, data.length);
        }
        // Keeps current in step with the record just written, so later link edits don't start from
        // a stale copy.
        if (current != null) {
            if (current.markStart == note.markStart) {
                current = note;
            }
        }
    }

    private boolean moveToFirst() throws Exception {
        if (firstId == -1) {
            current = null;
            return false;
        } else {
            current = readNote(firstId);
            return true;
        }
    }

    public final boolean moveToLast() throws Exception {
        if (lastId == -1) {
            current = null;
            Logger.log("gotoLast = false");
            return false;
        } else {
            current = readNote(lastId);
            Logger.log("goToLast return record with id " + current.markStart);
            return true;
        }
    }

    /**
     * Follows markEnd, toward earlier dates.
     */
    public final boolean moveToNext() throws Exception {
        if (current == null || (current.markEnd == -1)) return false;
        current = readNote(current.markEnd);
        return true;
    }

    /**
     * Follows markLine, toward later dates.
     */
    private boolean moveToPrevious() throws Exception {
        if (current == null || (current.markLine == -1)) return false;
        current = readNote(current.markLine);
        return true;
    }

    public final void updateNote(Note updateNote) throws Exception {
        // Links are taken from the stored record, not the caller's copy, which may be stale.
        Note getNote = readNote(updateNote.markStart);
        updateNote.markLine = getNote.markLine;
        updateNote.markEnd = getNote.markEnd;
        writeNote(updateNote);
        // A later date moves the note along markLine, and an earlier one moves it along markEnd,
        // until its neighbours' dates are in order.
        if (getNote.date != updateNote.date) {
            if (getNote.date < updateNote.date) {
                bubbleEarlier(updateNote);
            } else {
                bubbleLater(updateNote);
            }
        }
        validateStore();
        // validateStore moves current, so it is set here after the walk.
        this.current = updateNote;
    }

    public final void insertNote(Note insertNote) throws Exception {
        Logger.log("insert note with timestamp " + insertNote.date);
        long noteDate = insertNote.date;
        long lastDate = 0;
        if (moveToLast()) {
            lastDate = current.date;
        } else {
            // With an empty list, the new note will be the record added next, so its id is known
            // before writing.
            firstId = store.getNextRecordID();
        }
        boolean addMinute = false;
        // An earlier date is first bumped to 1 ms past the last note so the append keeps order. It
        // is then restored and moved into place by updateNote. For example, with the last note at
        // 1000, a note at 500 is written at 1001 and then moved back.
        if (noteDate < lastDate) {
            insertNote.setDate(lastDate+1);
            addMinute = true;
        }
        insertNote.markEnd = lastId;
        writeNote(insertNote);
        lastId = insertNote.markStart;
        // The header is saved before the old last note is relinked.
        saveHeader();
        if (current != null) {
            current.markLine = lastId;
            writeNote(current);
        }
        if (addMinute) {
            insertNote.setDate(noteDate);
            updateNote(insertNote);
        }
        validateStore();
    }

    public final void deleteNote(Note deleteNote) throws Exception {
        Logger.log("deleteNote " + deleteNote.markStart);
        Note getNote = readNote(deleteNote.markStart);
        // For A, B, C, deleting B links A to C. If the deleted note was first or last, the header
        // follows, and the only note leaves both ids at -1.
        int prevId = getNote.markEnd;
        int nextId = getNote.markLine;
        Logger.log("previd=" + prevId);
        Logger.log("nextId=" + nextId);
        boolean saveHeader = false;
        if (prevId == -1) {
            Logger.log("set first date record id to " + nextId);
            firstId = nextId;
            saveHeader = true;
        }
        if (nextId == -1) {
            Logger.log("set late date record id to " + prevId);
            lastId = prevId;
            saveHeader = true;
        }
        if (saveHeader) saveHeader();
        if (prevId != -1) {
            Logger.log("set next id to " + nextId + " for note " + prevId);
            Note setNext = readNote(prevId);
            setNext.markLine = nextId;
            writeNote(setNext);
        }
        if (nextId != -1) {
            Logger.log("set prev id to " + prevId + " for note " + nextId);
            Note setPrevious = readNote(nextId);
            setPrevious.markEnd = prevId;
            writeNote(setPrevious);
        }
        store.deleteRecord(getNote.markStart);
        getNote.markStart = -1;
        validateStore();
        current = null;
    }
    /* swaps two adjacent notes in the linked list and relinks their neighbours */
    private void swapNotes(Note earlier, Note later) throws Exception {
        int prevId = later.markEnd;
        int nextId = earlier.markLine;
        if (earlier == null) {
            if (prevId == -1) return ;
            earlier = readNote(prevId);
        }
        if (later == null) {
            if (nextId == -1) return ;
            later = readNote(nextId);
        }
        earlier.markLine = later.markLine;
        later.markEnd = earlier.markEnd;
        earlier.markEnd = later.markStart;
        later.markLine = earlier.markStart;
        writeNote(earlier);
        writeNote(later);
        boolean saveHeader = false;
        prevId = later.markEnd;
        nextId = earlier.markLine;
        if (prevId != -1) {
            Note prev = readNote(prevId);
            prev.markLine = later.markStart;
            writeNote(prev);
        } else {
            firstId = later.markStart;
            saveHeader = true;
        }
        if (nextId != -1) {
            Note next = readNote(nextId);
            next.markEnd = earlier.markStart;
            writeNote(next);
        } else {
            lastId = earlier.markStart;
            saveHeader = true;
        }
        if (saveHeader) saveHeader();
    }
    private void bubbleEarlier(Note note) throws Exception {
        int nextId;
        while (true) {
            nextId = note.markLine;
            if (nextId == -1) return ;
            Note next = readNote(nextId);
            if (next.date >= note.date) {
                return ;
            } else {
                swapNotes(note,next);
            }
        }
    }
    /**
     * Stops at the first earlier note whose date is not greater, so notes with equal dates keep
     * their order.
     */
    private void bubbleLater(Note note) throws Exception {
        int prevId;
        Note prev = null;
        while (true) {
            prevId = note.markEnd;
            if (prevId == -1) return ;
            prev = readNote(prevId);
            if (prev.date <= note.date) {
                return ;
            } else {
                swapNotes(prev,note);
            }
        }
    }

    private void dumpStore() throws Exception {
        Logger.log("Dump DiaryStore:");
        Logger.log(" first header id = " + firstId);
        Logger.log(" last header id = " + lastId);
        // Walks from the last note back toward the first.
        if (this.moveToLast()) {
            do {
                Note note = current;
                Logger.log("  " + note.markStart + " previd=" + note.markEnd + " nextId=" + note.markLine + "  time=" + note.date + " text=" + note.text);
            } while (moveToNext());
        }
    }
    /* walks the list from the first note and dumps the store on inconsistencies */
    private void validateStore() {
        try {
    	final int START = - 2;
            int previd = START;
            int nextId = -1;
            if (moveToFirst()) {
                do {
                    Note note = current;
                    if (previd == START) {
                        if (note.markEnd != -1) throw new Exception("Invalid first previd " + note.markEnd);
                        if (firstId != note.markStart) throw new Exception("Invalid first date record id");
                    } else if (nextId == -1) {
                        if (lastId != note.markStart) throw new Exception("Invalid last date record id");
                    } else {
                        if (nextId != note.markStart) {
                            throw new Exception("Invalid Id " + note.markStart + " prev-next-id:" + nextId);
                        }
                    }
                    previd = note.markEnd;
                    nextId = note.markLine;
                } while (moveToPrevious());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                dumpStore();
            } catch (Exception ex2) {
        	ex2.printStackTrace();
            }
        }
    }

}
