// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): a plug-in's plugin.yml, read with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> authors = new ArrayList<>();
    private final List<String> depend = new ArrayList<>();
    private final List<String> softDepend = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
	Map<String, Object> map;
	try {
	    map = (Map<String, Object>) new Yaml().load(stream);
	} catch (Exception e) {
	    throw new InvalidDescriptionException(e);
	}
	if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null)
	    throw new InvalidDescriptionException(new IllegalArgumentException("name, main and version are required"));
	// The name is taken as written; Bukkit rejects characters other than letters, digits, spaces,
	// dots, underscores and hyphens, and turns spaces into underscores.
	name = map.get("name").toString();
	// Bukkit also rejects a main class in the org.bukkit package; this stub does not.
	main = map.get("main").toString();
	version = map.get("version").toString();
	if (map.get("author") != null)
	    authors.add(map.get("author").toString());
	if (map.get("authors") instanceof List)
	    for (Object o : (List<Object>) map.get("authors"))
		authors.add(String.valueOf(o));
	if (map.get("depend") instanceof List)
	    for (Object o : (List<Object>) map.get("depend"))
		depend.add(String.valueOf(o));
	if (map.get("softdepend") instanceof List)
	    for (Object o : (List<Object>) map.get("softdepend"))
		softDepend.add(String.valueOf(o));
	if (map.get("commands") instanceof Map)
	    for (Map.Entry<String, Object> e : ((Map<String, Object>) map.get("commands")).entrySet())
		commands.put(e.getKey(), e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : new LinkedHashMap<>());
    }

    public String getName() {
	return name;
    }

    public String getMain() {
	return main;
    }

    public String getVersion() {
	return version;
    }

    public String getFullName() {
	return name + " v" + version;
    }

    public List<String> getAuthors() {
	return authors;
    }

    public List<String> getDepend() {
	return depend;
    }

    public List<String> getSoftDepend() {
	return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
	return commands;
    }
}
