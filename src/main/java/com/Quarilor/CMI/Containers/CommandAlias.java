/*
 * Parses and holds one command alias. The constructor normalizes the typed words and copies the
 * command lines, then recalculateDynamicVariables uses AliasManager's pattern to derive the
 * highest argument number and the clean first command from those lines. The derived values are
 * cached in fields, so they stay right only while the command list is unchanged or is recalculated
 * after each change. The other getters reshape the alias text into one-word, permission and
 * base-command forms without changing it.
 */
package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.Modules.Alias.AliasManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A command alias: the words typed (a "?" word stands for any one word) and the command lines they
 * run, where $1, $2 ... and $1- take the typed arguments.
 */
public class CommandAlias {

    private String alias;
    private List<String> commands;
    private boolean requiresPerm;
    private CommandAliasType type = CommandAliasType.custom;
    private String cmiCommandName = null;
    private String cleanCommand = "";
    private int dynamicVariables = 0;

    public CommandAlias(String alias, List<String> commands, boolean requiresPerm) {
	// The chat editor marks a line ending with "?" so commands don't read it as a help request.
	this.alias = alias.replace("<>-<>", "").trim();
	// Only one leading slash is dropped, after trimming, so "/home" and "home" give the same
	// alias.
	if (this.alias.startsWith("/"))
	    this.alias = this.alias.substring(1);
	// The copy keeps later changes to the caller's list out, but getCommands hands back this copy
	// itself, so edits made through it need recalculateDynamicVariables again.
	this.commands = new ArrayList<String>(commands);
	this.requiresPerm = requiresPerm;
	recalculateDynamicVariables();
    }

    /**
     * A command's own (base) alias, running the CMI command of that name.
     */
    public CommandAlias(String alias, List<String> commands, boolean requiresPerm, String cmiCommandName) {
	this(alias, commands, requiresPerm);
	this.type = CommandAliasType.base;
	this.cmiCommandName = cmiCommandName;
    }

    public String getAlias() {
	return alias;
    }

    public List<String> getCommands() {
	return commands;
    }

    public boolean isRequiresPerm() {
	return requiresPerm;
    }

    public void setRequiresPerm(boolean requiresPerm) {
	this.requiresPerm = requiresPerm;
    }

    public CommandAliasType getType() {
	return type;
    }

    public String getCmiCommandName() {
	return cmiCommandName;
    }

    /**
     * The alias as one command argument: spaces become "__".
     */
    public String getAliasAsOneWord() {
	return alias.replace(" ", "__");
    }

    /**
     * The alias as one permission node part: lower case, "?" left out and spaces as "_".
     */
    public String getAliasAsOneWordNS() {
	// For "home ? set" the "?" is removed, the two spaces around it stay, and the result is
	// "home__set".
	return alias.replace("?", "").trim().replace(" ", "_").toLowerCase();
    }

    /**
     * The words before the first "?" word: the command the server sees.
     */
    public String getAliasBaseCommand() {
	// For "give ? diamond" the first " ?" is at index 4, giving "give"; with no "?" word the whole
	// alias is returned.
	int q = alias.indexOf(" ?");
	return q < 0 ? alias : alias.substring(0, q);
    }

    /**
     * The first command line without its slash, its prefixes ("fromConsole! ", ...) and its
     * variables.
     */
    public String getCleanCommand() {
	return cleanCommand;
    }

    public int getDynamicVariables() {
	return dynamicVariables;
    }

    public List<String> getCommandsForLore() {
	List<String> lore = new ArrayList<String>();
	for (String one : commands)
	    lore.add("&7" + one);
	return lore;
    }

    /**
     * Recounts the highest $N the command lines take and the clean form of the first line.
     */
    public void recalculateDynamicVariables() {
	dynamicVariables = 0;
	for (String one : commands) {
	    // The first group of each match is parsed as a number and the largest is kept, so "tp $1
	    // $3" gives 3, and lines with no match leave 0.
	    Matcher m = AliasManager.patern.matcher(one);
	    while (m.find())
		dynamicVariables = Math.max(dynamicVariables, Integer.parseInt(m.group(1)));
	}
	String first = commands.isEmpty() ? "" : commands.get(0);
	// Prefixes are peeled one at a time, so "x! y! /heal" loses both and becomes "/heal", which
	// turns into "heal" below.
	while (first.matches("^[^ ]+! .*"))
	    first = first.substring(first.indexOf("! ") + 2);
	// Removing variables can leave doubled or trailing spaces, which are collapsed and trimmed; an
	// empty command list gives an empty clean command.
	first = AliasManager.patern.matcher(first).replaceAll("").replaceAll(" +", " ").trim();
	cleanCommand = first.startsWith("/") ? first.substring(1) : first;
    }
}
