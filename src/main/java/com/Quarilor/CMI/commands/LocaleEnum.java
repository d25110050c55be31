/*
 * Declares an empty interface with no members, usable only as a marker type.
 */
package com.Quarilor.CMI.commands;

public interface LocaleEnum {
}
