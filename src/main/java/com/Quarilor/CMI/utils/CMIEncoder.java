/*
 * Wraps text in a marker prefix followed by the Base64 of its UTF-8 bytes, and unwraps it again;
 * isEncoded checks only for the prefix, so encode and decode both pass through text that is
 * already in the wanted form.
 */
package com.Quarilor.CMI.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Encodes text that items carry in their NBT (for example commands attached to an item) so that it
 * is not plain to read on the item, and decodes it again when the item is used or shown.
 */
public class CMIEncoder {

    private static final String PREFIX = "cmienc:";

    public static String encode(String text) {
	// Text that already has the prefix is returned as it is, so encoding twice never nests.
	if (text == null || isEncoded(text))
	    return text;
	return PREFIX + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static List<String> encode(List<String> list) {
	List<String> out = new ArrayList<String>();
	for (String one : list)
	    out.add(encode(one));
	return out;
    }

    public static boolean isEncoded(String text) {
	return text != null && text.startsWith(PREFIX);
    }

    /**
     * The plain text; text that is not encoded comes back as it is.
     */
    public static String decode(String text) {
	if (!isEncoded(text))
	    return text;
	try {
	    return new String(Base64.getDecoder().decode(text.substring(PREFIX.length())), StandardCharsets.UTF_8);
	} catch (IllegalArgumentException e) {
	    return text;
	}
    }
}
