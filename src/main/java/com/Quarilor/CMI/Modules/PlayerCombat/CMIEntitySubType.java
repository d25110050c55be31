/*
 * Conditions a head can require of a killed mob, listed per head by MobHeadInfo.
 */
package com.Quarilor.CMI.Modules.PlayerCombat;

/**
 * What a killed mob must be for a head to drop.
 */
public enum CMIEntitySubType {
    BABY, ADULT, CHARGED;
}
