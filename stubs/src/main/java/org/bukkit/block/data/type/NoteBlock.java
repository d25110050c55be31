// Stand-in for the Bukkit API (org.bukkit.block.data.type.NoteBlock): a note block's instrument and note.
package org.bukkit.block.data.type;

import org.bukkit.Instrument;
import org.bukkit.Note;
import org.bukkit.block.data.BlockData;

public interface NoteBlock extends BlockData {
    Instrument getInstrument();

    void setInstrument(Instrument instrument);

    Note getNote();

    void setNote(Note note);
}
