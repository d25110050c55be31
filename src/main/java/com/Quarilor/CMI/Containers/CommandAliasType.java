/*
 * Alias kinds; CMI forwards a base alias using its own command text.
 */
package com.Quarilor.CMI.Containers;

public enum CommandAliasType {
    base, custom
}
