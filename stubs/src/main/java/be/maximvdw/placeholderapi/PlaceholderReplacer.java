// Stand-in for the MVdWPlaceholderAPI plug-in (be.maximvdw.placeholderapi.PlaceholderReplacer): answers one placeholder.
package be.maximvdw.placeholderapi;

public interface PlaceholderReplacer {
    String onPlaceholderReplace(PlaceholderReplaceEvent event);
}
