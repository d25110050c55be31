// Stand-in for the Bukkit API (org.bukkit.block.Sign): a sign's four lines.
package org.bukkit.block;

public interface Sign extends TileState {
    String[] getLines();

    String getLine(int index);

    void setLine(int index, String line);

    boolean isEditable();

    void setEditable(boolean editable);
}
