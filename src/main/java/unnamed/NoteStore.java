/*
 * Persists diary notes and keeps them in date order as notes are added, deleted or redated. open
 * loads or creates the header, checks the chain and seeds a welcome note into an empty store.
 * Inserts append at the tail, and a changed date then swaps the note with its neighbours until the
 * order holds. The current field is shared: moves, writes and validateStore all change it, so
 * callers should read it right after the call that set it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps notes in one RMS store as a doubly linked list ordered by date. Record 1 is a header
 * holding the first and last note ids. For each note, recordId is its record id, earlierId the id
 * of the earlier note and laterId the id of the later note.
 */
public final class NoteStore {

    private RecordStore store;
    /**
     * -1 in firstId or lastId means the store holds no notes.
     */
    private int firstId = - 1;
    private int lastId = - 1;
    /**
     * Set by moves and writes, and moved by validateStore; null when no note is selected.
     */
    public Note current;

    public final void open() throws Exception {
        this.store = RecordStore.openRecordStore("DiaryNoteStore",true);
        loadHeader();
        validateStore();
        // An empty chain gets one welcome note, so a fresh store does not open empty.
        if (firstId == -1) {
            Note firstNote = new Note();
            // Mood 1 is the Happy entry in MoodList.
            firstNote.mood = 1;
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
        // A new store gets the header written first, so it receives record id 1 and matches the
        // read below.
        if (store.getNumRecords() == 0) {
            saveHeader();
        } else {
            ByteArrayInputStream bin = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream din = new DataInputStream(bin);
            try {
                // Header layout: a version int, then firstId and lastId.
                int version = din.readInt();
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
        // The first record added becomes the header; after that, record 1 is overwritten in place.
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
            note.recordId = id;
            // Record layout, matching writeNote: version, laterId, earlierId, date as long, text
            // as UTF, mood.
            int version = din.readInt();
            note.laterId = din.readInt();
            note.earlierId = din.readInt();
            long millis = din.readLong();
            note.setDate(millis);
            note.setText(din.readUTF());
            note.mood = din.readInt();
        } finally {
            din.close();
        }
        return note;
    }
    private void writeNote(Note note) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            dout.writeInt(1);
            dout.writeInt(note.laterId);
            dout.writeInt(note.earlierId);
            dout.writeLong(note.date);
            // writeUTF throws UTFDataFormatException when the encoded text exceeds 65535 bytes.
            dout.writeUTF(note.text);
            dout.writeInt(note.mood);
        } finally {
            dout.close();
        }
        byte[] data = bout.toByteArray();
        // A recordId of -1 means a new record, and it takes the id RMS assigns.
        if (note.recordId == -1) {
            note.recordId = store.addRecord(data,0,data.length);
        } else {
            store.setRecord(note.recordId, data, 0, data.length);
        }
        // Replaces current with the written object when the ids match, so current does not keep
        // the older copy's link ids.
        if (current != null) {
            if (current.recordId == note.recordId) {
                current = note;
            }
        }
    }

    /**
     * Leaves current null and returns false on an empty store, as moveToLast does.
     */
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
            Logger.log("goToLast return record with id " + current.recordId);
            return true;
        }
    }

    /**
     * Follows earlierId, toward earlier dates.
     */
    public final boolean moveToNext() throws Exception {
        if (current == null || (current.earlierId == -1)) return false;
        current = readNote(current.earlierId);
        return true;
    }

    /**
     * Follows laterId, toward later dates.
     */
    private boolean moveToPrevious() throws Exception {
        if (current == null || (current.laterId == -1)) return false;
        current = readNote(current.laterId);
        return true;
    }

    public final void updateNote(Note updateNote) throws Exception {
        // Link ids are taken from the stored copy, so stale link ids in the caller's note are not
        // written.
        Note storedNote = readNote(updateNote.recordId);
        updateNote.laterId = storedNote.laterId;
        updateNote.earlierId = storedNote.earlierId;
        writeNote(updateNote);
        // A later date moves the note along laterId, and an earlier one moves it along earlierId,
        // until its neighbours' dates are in order.
        if (storedNote.date != updateNote.date) {
            if (storedNote.date < updateNote.date) {
                moveTowardLater(updateNote);
            } else {
                moveTowardEarlier(updateNote);
            }
        }
        // validateStore moves current, so it is reset to the updated note afterwards.
        validateStore();
        this.current = updateNote;
    }

    public final void insertNote(Note insertNote) throws Exception {
        Logger.log("insert note with timestamp " + insertNote.date);
        // The note is appended at the tail. One dated before the last note first gets lastDate+1
        // so the tail stays ordered, and is then moved back. Example: last date 1000 and new date
        // 500 give a stored date of 1001; updateNote with 500 then swaps it earlier until its
        // earlier neighbour's date is at most 500.
        long noteDate = insertNote.date;
        long lastDate = 0;
        if (moveToLast()) {
            lastDate = current.date;
        } else {
            // With no notes, the new note becomes first, so firstId takes the id RMS will give the
            // next added record.
            firstId = store.getNextRecordID();
        }
        boolean dateBumped = false;
        if (noteDate < lastDate) {
            insertNote.setDate(lastDate+1);
            dateBumped = true;
        }
        insertNote.earlierId = lastId;
        // writeNote adds a record only when recordId is -1, so the note passed in must be new.
        writeNote(insertNote);
        lastId = insertNote.recordId;
        saveHeader();
        // current is still the old tail here, and it now points forward to the new note.
        if (current != null) {
            current.laterId = lastId;
            writeNote(current);
        }
        if (dateBumped) {
            insertNote.setDate(noteDate);
            // updateNote reads the stored copy to find the bumped date and links, then moves the
            // note to its place.
            updateNote(insertNote);
        }
        validateStore();
    }

    public final void deleteNote(Note deleteNote) throws Exception {
        Logger.log("deleteNote " + deleteNote.recordId);
        Note storedNote = readNote(deleteNote.recordId);
        int prevId = storedNote.earlierId;
        int nextId = storedNote.laterId;
        Logger.log("previd=" + prevId);
        Logger.log("nextId=" + nextId);
        boolean saveHeader = false;
        // Deleting the first note makes its later neighbour first, and deleting the last makes its
        // earlier neighbour last. Deleting the only note sets both ids to -1.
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
        // Neighbours are relinked past the deleted note before its record is removed.
        if (prevId != -1) {
            Logger.log("set next id to " + nextId + " for note " + prevId);
            Note setNext = readNote(prevId);
            setNext.laterId = nextId;
            writeNote(setNext);
        }
        if (nextId != -1) {
            Logger.log("set prev id to " + prevId + " for note " + nextId);
            Note setPrevious = readNote(nextId);
            setPrevious.earlierId = prevId;
            writeNote(setPrevious);
        }
        store.deleteRecord(storedNote.recordId);
        storedNote.recordId = -1;
        validateStore();
        // current is cleared after validateStore moved it, so callers must move again before
        // reading it.
        current = null;
    }
    /* swaps two adjacent notes in the linked list and relinks their neighbours */
    private void swapNotes(Note earlier, Note later) throws Exception {
        int prevId = later.earlierId;
        int nextId = earlier.laterId;
        if (earlier == null) {
            if (prevId == -1) return ;
            earlier = readNote(prevId);
        }
        if (later == null) {
            if (nextId == -1) return ;
            later = readNote(nextId);
        }
        // earlier and later must be adjacent, with later.earlierId equal to earlier.recordId.
        // Afterwards later takes earlier's place: for the chain A-E-L-B, the result is A-L-E-B.
        earlier.laterId = later.laterId;
        later.earlierId = earlier.earlierId;
        earlier.earlierId = later.recordId;
        later.laterId = earlier.recordId;
        // The passed objects are changed in place, and the move loops rely on that to read the new
        // links.
        writeNote(earlier);
        writeNote(later);
        boolean saveHeader = false;
        // The new outer neighbours are read from the swapped notes. A missing one means the
        // swapped note is now first or last in the header.
        prevId = later.earlierId;
        nextId = earlier.laterId;
        if (prevId != -1) {
            Note prev = readNote(prevId);
            prev.laterId = later.recordId;
            writeNote(prev);
        } else {
            firstId = later.recordId;
            saveHeader = true;
        }
        if (nextId != -1) {
            Note next = readNote(nextId);
            next.earlierId = earlier.recordId;
            writeNote(next);
        } else {
            lastId = earlier.recordId;
            saveHeader = true;
        }
        if (saveHeader) saveHeader();
    }
    /**
     * Swaps the note with its later neighbour while that neighbour's date is earlier. It stops at
     * the tail or at an equal or later date.
     */
    private void moveTowardLater(Note note) throws Exception {
        int nextId;
        while (true) {
            nextId = note.laterId;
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
     * Mirror of moveTowardLater: swaps with the earlier neighbour while that neighbour's date is
     * later.
     */
    private void moveTowardEarlier(Note note) throws Exception {
        int prevId;
        Note prev = null;
        while (true) {
            prevId = note.earlierId;
            if (prevId == -1) return ;
            prev = readNote(prevId);
            if (prev.date <= note.date) {
                return ;
            } else {
                swapNotes(prev,note);
            }
        }
    }

    /**
     * Logs the header ids, then each note from last to first by following earlierId, leaving
     * current at the earliest note.
     */
    private void dumpStore() throws Exception {
        Logger.log("Dump DiaryStore:");
        Logger.log(" first header id = " + firstId);
        Logger.log(" last header id = " + lastId);
        if (this.moveToLast()) {
            do {
                Note note = current;
                Logger.log("  " + note.recordId + " previd=" + note.earlierId + " nextId=" + note.laterId + "  time=" + note.date + " text=" + note.text);
            } while (moveToNext());
        }
    }
    /* walks the list from the first note and dumps the store on inconsistencies */
    private void validateStore() {
        try {
    	// START marks the first pass, when the note must have no earlier neighbour and must match
    	// firstId.
    	final int START = - 2;
            int previd = START;
            int nextId = -1;
            // Walks from first toward later dates, moving current as it goes. Any mismatch is
            // printed with a dump instead of thrown, so callers carry on.
            if (moveToFirst()) {
                do {
                    Note note = current;
                    if (previd == START) {
                        if (note.earlierId != -1) throw new Exception("Invalid first previd " + note.earlierId);
                        if (firstId != note.recordId) throw new Exception("Invalid first date record id");
                    } else if (nextId == -1) {
                        if (lastId != note.recordId) throw new Exception("Invalid last date record id");
                    } else {
                        if (nextId != note.recordId) {
                            throw new Exception("Invalid Id " + note.recordId + " prev-next-id:" + nextId);
                        }
                    }
                    previd = note.earlierId;
                    nextId = note.laterId;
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
