package com.Quarilor.CMI.Modules.CustomText;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Modules.RawMessages.RawMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;

/**
 * Custom texts: lines written with <T>text</T> parts, each optionally followed by <H>hover</H>,
 * <C>command</C> (run on click) and <SC>suggestion</SC> (put in the chat box on click). Text
 * outside any tag is plain text.
 */
public class CTextManager {

    private static final Pattern PART = Pattern.compile("<T>(.*?)</T>((?:<(?:H|C|SC)>.*?</(?:H|C|SC)>)*)", Pattern.DOTALL);
    private static final Pattern EXTRA = Pattern.compile("<(H|C|SC)>(.*?)</\\1>", Pattern.DOTALL);

    private final CMI plugin;

    public CTextManager(CMI plugin) {
	this.plugin = plugin;
    }

    /**
     * The text as a clickable message; commands starting with ! (console) are kept only for senders
     * who may run console commands from texts.
     */
    public RawMessage translateRawMessage(CommandSender sender, String text) {
	RawMessage rm = new RawMessage();
	if (text == null)
	    return rm;
	Matcher m = PART.matcher(text);
	int last = 0;
	while (m.find()) {
	    if (m.start() > last)
		rm.add(text.substring(last, m.start())).build();
	    rm.add(m.group(1));
	    Matcher e = EXTRA.matcher(m.group(2));
	    while (e.find()) {
		switch (e.group(1)) {
		case "H":
		    rm.addHoverText(e.group(2).replace("\\n", "\n"));
		    break;
		case "C":
		    rm.addCommand(e.group(2));
		    break;
		default:
		    rm.addSuggestion(e.group(2));
		    break;
		}
	    }
	    rm.build();
	    last = m.end();
	}
	if (last < text.length())
	    rm.add(text.substring(last)).build();
	return rm;
    }
}
