// Stand-in for the dynmap plug-in's API (org.dynmap.DynmapCommonAPI): the web map's chat and player visibility.
package org.dynmap;

public interface DynmapCommonAPI {
    void postPlayerMessageToWeb(String playerid, String playerdisplay, String message);

    void assertPlayerInvisibility(String player, boolean is_invisible, String plugin_id);
}
