// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): reading and writing handed on to SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
	DumperOptions d = new DumperOptions();
	d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
	d.setIndent(2);
	d.setWidth(Integer.MAX_VALUE);
	d.setAllowUnicode(true);
	LoaderOptions l = new LoaderOptions();
	l.setMaxAliasesForCollections(Integer.MAX_VALUE);
	l.setCodePointLimit(Integer.MAX_VALUE);
	// Plain SnakeYAML constructor and representer: unlike Bukkit's own, they don't turn
	// ConfigurationSerializable objects into or out of maps keyed by "==".
	return new Yaml(new org.yaml.snakeyaml.constructor.SafeConstructor(l), new org.yaml.snakeyaml.representer.Representer(d), d, l);
    }

    @Override
    public String saveToString() {
	Map<String, Object> out = toMap(this);
	String dump = yaml().dump(out);
	// No header comment is written, unlike Bukkit, which puts the configured header ahead of the
	// dump.
	return dump.equals("{}\n") ? "" : dump;
    }

    private static Map<String, Object> toMap(ConfigurationSection s) {
	Map<String, Object> out = new LinkedHashMap<>();
	for (String key : s.getKeys(false)) {
	    Object v = s.get(key);
	    out.put(key, v instanceof ConfigurationSection ? toMap((ConfigurationSection) v) : v);
	}
	return out;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
	Object loaded;
	try {
	    loaded = yaml().load(contents);
	} catch (Exception e) {
	    throw new InvalidConfigurationException(e);
	}
	map.clear();
	if (loaded == null)
	    return;
	if (!(loaded instanceof Map))
	    throw new InvalidConfigurationException(new IllegalArgumentException("Top level is not a Map."));
	fill(this, (Map<?, ?>) loaded);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> input) {
	for (Map.Entry<?, ?> e : input.entrySet()) {
	    String key = String.valueOf(e.getKey());
	    if (e.getValue() instanceof Map)
		fill(section.createSection(key), (Map<?, ?>) e.getValue());
	    else
		section.set(key, e.getValue());
	}
    }

    public static YamlConfiguration loadConfiguration(File file) {
	YamlConfiguration config = new YamlConfiguration();
	try {
	    config.load(file);
	} catch (FileNotFoundException | java.nio.file.NoSuchFileException ex) {
	} catch (Exception ex) {
	    if (Bukkit.getServer() != null)
		Bukkit.getServer().getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
	}
	return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
	YamlConfiguration config = new YamlConfiguration();
	try {
	    config.load(reader);
	} catch (Exception ex) {
	    if (Bukkit.getServer() != null)
		Bukkit.getServer().getLogger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
	}
	return config;
    }
}
