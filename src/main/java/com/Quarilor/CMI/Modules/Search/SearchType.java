/*
 * Chooses which check a search runs; each SearchInfo holds one value.
 */
package com.Quarilor.CMI.Modules.Search;

/**
 * What a search looks for: items (by id, name, lore, enchantment, potion effect or oversized
 * stacks) or a player's state (game mode, god mode, max health, flight).
 */
public enum SearchType {
    ID, NAME, LORE, ENCHANT, POTION, OVERSIZE, GM, GOD, MAXHP, FLY;
}
