package com.Quarilor.CMI.Modules.CustomNBT;

/**
 * The plugin's own NBT keys on items.
 */
public class CustomNBTManager {

    /** Each name is the NBT key an item carries; MoneyCheque holds a cheque's amount as a long. */
    public enum CustomNBTType {
	MoneyCheque;
    }
}
