/*
 * Wraps a Bukkit YamlConfiguration loaded from a file and puts the current path in front of every
 * path. The get overloads all go through value, which stores the default when the key is missing,
 * then convert what is stored, falling back to the default when the type is wrong. Comments and
 * the header live only in memory, and save writes them with its own YAML writer. The usual order
 * is: load in the constructor, setPath, a run of get and addComment calls, then save.
 */
package com.Quarilor.CMI.FileHandler;

import com.Quarilor.CMI.CMI;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file read with defaults: get(path, default) returns the file's value, or sets the
 * default when the file has none, and save() writes the file back with its header and comments.
 * Paths are taken relative to the current path (see setPath).
 */
public class ConfigReader {

    private final File file;
    private YamlConfiguration config = new YamlConfiguration();
    /**
     * Comments are keyed by the full dotted path at the time addComment was called, and write
     * looks them up by that same full path.
     */
    private final Map<String, List<String>> comments = new HashMap<>();
    private List<String> header = new ArrayList<>();
    /**
     * The path is joined as is, with no dot added, so setPath("Options.") followed by get("Size",
     * 5) reads Options.Size.
     */
    private String path = "";

    public ConfigReader(String fileName) throws Exception {
	this(new File(CMI.getInstance().getDataFolder(), fileName));
    }

    public ConfigReader(File file) throws Exception {
	this.file = file;
	load();
    }

    public void load() throws Exception {
	// Each load starts from a fresh configuration, dropping values set since the last one. A
	// missing file leaves it empty, so every get stores its default.
	config = new YamlConfiguration();
	if (file.exists())
	    config.load(file);
    }

    public File getFile() {
	return file;
    }

    public YamlConfiguration getC() {
	return config;
    }

    public String getPath() {
	return path;
    }

    public void setPath(String path) {
	this.path = path == null ? "" : path;
    }

    public void resetPath() {
	path = "";
    }

    public void header(List<String> lines) {
	header = new ArrayList<>(lines);
    }

    public void addComment(String path, String... comments) {
	this.comments.put(this.path + path, new ArrayList<>(Arrays.asList(comments)));
    }

    private Object value(String path, Object def) {
	String full = this.path + path;
	// A section at the path is also replaced by the default, so afterwards a plain value sits
	// there.
	if (!config.contains(full) || config.isConfigurationSection(full))
	    config.set(full, def);
	return config.get(full);
    }

    public boolean get(String path, boolean def) {
	Object v = value(path, def);
	// A stored value of the wrong type is not overwritten: the default is returned, but the file
	// keeps the old value.
	return v instanceof Boolean ? (Boolean) v : def;
    }

    public int get(String path, int def) {
	Object v = value(path, def);
	// Any number is accepted, so a stored 2.7 is cut to 2 by intValue.
	return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public Integer get(String path, Integer def) {
	Object v = value(path, def);
	return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : def;
    }

    public long get(String path, long def) {
	Object v = value(path, def);
	return v instanceof Number ? ((Number) v).longValue() : def;
    }

    public double get(String path, double def) {
	Object v = value(path, def);
	return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    public Double get(String path, Double def) {
	Object v = value(path, def);
	return v instanceof Number ? Double.valueOf(((Number) v).doubleValue()) : def;
    }

    public String get(String path, String def) {
	Object v = value(path, def);
	// Any scalar is turned into text, so a stored 5 or true comes back as "5" or "true".
	return v == null || v instanceof ConfigurationSection || v instanceof List ? def : String.valueOf(v);
    }

    public List<String> get(String path, List<String> def) {
	Object v = value(path, def);
	if (!(v instanceof List)) {
	    if (v == null || v instanceof ConfigurationSection)
		return def;
	    // A single line where a list is expected is taken as a list of one.
	    config.set(this.path + path, new ArrayList<>(Arrays.asList(String.valueOf(v))));
	    return new ArrayList<>(Arrays.asList(String.valueOf(v)));
	}
	List<String> list = new ArrayList<>();
	// Each element is turned into text, so [1, true] gives ["1", "true"].
	for (Object o : (List<?>) v)
	    list.add(String.valueOf(o));
	return list;
    }

    public void set(String path, Object value) {
	config.set(this.path + path, value);
    }

    public void save() {
	StringBuilder sb = new StringBuilder();
	// Each header line is written as a comment above everything else.
	for (String one : header)
	    sb.append("# ").append(one).append('\n');
	write(sb, config, "", 0);
	// A write failure is printed and swallowed, so the caller gets no sign that the file was not
	// saved.
	try {
	    if (file.getParentFile() != null)
		file.getParentFile().mkdirs();
	    Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Saves the values as they were read back, so that a second load gives the same file.
     */
    public String saveToString() {
	// Unlike save, this writes no header lines.
	StringBuilder sb = new StringBuilder();
	write(sb, config, "", 0);
	return sb.toString();
    }

    private void write(StringBuilder sb, ConfigurationSection section, String prefix, int indent) {
	String pad = " ".repeat(indent);
	// getKeys(false) gives only this section's own keys. Nested sections recurse with their full
	// dotted prefix and two more spaces of indent.
	for (String key : section.getKeys(false)) {
	    String full = prefix + key;
	    List<String> comment = comments.get(full);
	    // A key's comment lines go directly above it, at the key's indent.
	    if (comment != null)
		for (String line : comment)
		    sb.append(pad).append("# ").append(line).append('\n');
	    Object v = section.get(key);
	    sb.append(pad).append(key(key)).append(':');
	    if (v instanceof ConfigurationSection) {
		ConfigurationSection sub = (ConfigurationSection) v;
		// An empty section is written as {} so that it reloads as a section rather than as null.
		if (sub.getKeys(false).isEmpty())
		    sb.append(" {}\n");
		else {
		    sb.append('\n');
		    write(sb, sub, full + ".", indent + 2);
		}
	    } else if (v instanceof List) {
		List<?> list = (List<?>) v;
		if (list.isEmpty())
		    sb.append(" []\n");
		else {
		    sb.append('\n');
		    // List items sit at the key's own indent, which YAML accepts for a sequence under a
		    // mapping key.
		    for (Object o : list)
			sb.append(pad).append("- ").append(scalar(o)).append('\n');
		}
	    } else
		sb.append(' ').append(scalar(v)).append('\n');
	}
    }

    private static String key(String key) {
	// Keys made only of letters, digits, _ and - are written bare. Any other key, for example one
	// holding a space, is single-quoted with inner quotes doubled, so it's becomes 'it''s'.
	return key.matches("[A-Za-z0-9_\\-]+") ? key : "'" + key.replace("'", "''") + "'";
    }

    private static String scalar(Object o) {
	// Null is written as an empty quoted string.
	if (o == null)
	    return "''";
	if (o instanceof Number || o instanceof Boolean)
	    return String.valueOf(o);
	String s = String.valueOf(o);
	// Numbers and booleans above are written bare so that they reload with their type. Text
	// holding a line break, tab or backslash is double-quoted with backslash escapes, since single
	// quotes cannot express those.
	if (s.contains("\n") || s.contains("\t") || s.contains("\\"))
	    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t") + "\"";
	// All other text is single-quoted with inner quotes doubled, which also keeps values like yes
	// or 10 read back as text.
	return "'" + s.replace("'", "''") + "'";
    }
}
