/*
 * Kind of a sent hologram line; the click box counts as plainText.
 */
package com.Quarilor.CMI.Modules.Holograms;

/**
 * What a hologram line shows: plain text on a stand, a stand holding an icon, or a floating item.
 */
public enum CMIHoloLineType {
    plainText, staticIcon, icon;
}
