// Stand-in for the Bukkit API (org.bukkit.configuration.MemorySection): nested sections kept in ordered maps.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    protected MemorySection() {
	if (!(this instanceof Configuration))
	    throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
	this.path = "";
	this.fullPath = "";
	this.parent = null;
	this.root = (Configuration) this;
    }

    protected MemorySection(ConfigurationSection parent, String path) {
	this.path = path;
	this.parent = parent;
	this.root = parent.getRoot();
	this.fullPath = parent.getCurrentPath().isEmpty() ? path : parent.getCurrentPath() + root.options().pathSeparator() + path;
    }

    private char sep() {
	return root == null ? '.' : root.options().pathSeparator();
    }

    @Override
    public Set<String> getKeys(boolean deep) {
	Set<String> keys = new LinkedHashSet<>();
	Configuration defs = root.getDefaults();
	if (defs != null && root.options().copyDefaults()) {
	    ConfigurationSection d = fullPath.isEmpty() ? defs : defs.getConfigurationSection(fullPath);
	    if (d != null)
		keys.addAll(d.getKeys(deep));
	}
	collect(keys, this, "", deep);
	return keys;
    }

    private void collect(Set<String> keys, MemorySection section, String prefix, boolean deep) {
	for (Map.Entry<String, Object> e : section.map.entrySet()) {
	    keys.add(prefix + e.getKey());
	    if (deep && e.getValue() instanceof MemorySection)
		collect(keys, (MemorySection) e.getValue(), prefix + e.getKey() + sep(), true);
	}
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
	Map<String, Object> values = new LinkedHashMap<>();
	for (String key : getKeys(deep))
	    values.put(key, get(key));
	return values;
    }

    @Override
    public boolean contains(String path) {
	return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
	// Ignores copyDefaults, where Bukkit's isSet then counts default values too.
	return get(path, null) != null;
    }

    @Override
    public String getCurrentPath() {
	return fullPath;
    }

    @Override
    public String getName() {
	return path;
    }

    @Override
    public Configuration getRoot() {
	return root;
    }

    @Override
    public ConfigurationSection getParent() {
	return parent;
    }

    private Object defaultFor(String path) {
	Configuration defs = root.getDefaults();
	if (defs == null)
	    return null;
	return defs.get(fullPath.isEmpty() ? path : fullPath + sep() + path);
    }

    @Override
    public Object get(String path) {
	return get(path, defaultFor(path));
    }

    @Override
    public Object get(String path, Object def) {
	if (path.isEmpty())
	    return this;
	int i = path.indexOf(sep());
	if (i < 0) {
	    Object v = map.get(path);
	    return v == null ? def : v;
	}
	Object sub = map.get(path.substring(0, i));
	if (!(sub instanceof MemorySection))
	    return def;
	return ((MemorySection) sub).get(path.substring(i + 1), def);
    }

    @Override
    public void set(String path, Object value) {
	int i = path.indexOf(sep());
	if (i < 0) {
	    if (value == null)
		map.remove(path);
	    else if (value instanceof Map) {
		MemorySection s = (MemorySection) createSection(path);
		for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
		    s.set(String.valueOf(e.getKey()), e.getValue());
	    } else
		map.put(path, value);
	    return;
	}
	String key = path.substring(0, i);
	Object sub = map.get(key);
	if (!(sub instanceof MemorySection)) {
	    if (value == null)
		return;
	    sub = createSection(key);
	}
	((MemorySection) sub).set(path.substring(i + 1), value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
	int i = path.indexOf(sep());
	if (i < 0) {
	    MemorySection s = new MemorySection(this, path);
	    map.put(path, s);
	    return s;
	}
	String key = path.substring(0, i);
	Object sub = map.get(key);
	if (!(sub instanceof MemorySection))
	    sub = createSection(key);
	return ((MemorySection) sub).createSection(path.substring(i + 1));
    }

    @Override
    public String getString(String path) {
	Object def = defaultFor(path);
	return getString(path, def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
	Object v = get(path, def);
	return v != null && !(v instanceof ConfigurationSection) ? v.toString() : def;
    }

    @Override
    public boolean isString(String path) {
	return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
	Object def = defaultFor(path);
	return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
	Object v = get(path, def);
	if (v instanceof Number)
	    return ((Number) v).intValue();
	// Also parses a string such as "12"; Bukkit's getInt gives the default for any value that is
	// not a Number.
	try {
	    return Integer.parseInt(String.valueOf(v));
	} catch (NumberFormatException e) {
	    return def;
	}
    }

    @Override
    public boolean isInt(String path) {
	return get(path) instanceof Integer;
    }

    @Override
    public boolean getBoolean(String path) {
	Object def = defaultFor(path);
	return getBoolean(path, def instanceof Boolean && (Boolean) def);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
	Object v = get(path, def);
	return v instanceof Boolean ? (Boolean) v : def;
    }

    @Override
    public boolean isBoolean(String path) {
	return get(path) instanceof Boolean;
    }

    @Override
    public double getDouble(String path) {
	Object def = defaultFor(path);
	return getDouble(path, def instanceof Number ? ((Number) def).doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
	Object v = get(path, def);
	if (v instanceof Number)
	    return ((Number) v).doubleValue();
	// Parses strings too, unlike Bukkit, which returns the default for values that are not
	// Numbers.
	try {
	    return Double.parseDouble(String.valueOf(v));
	} catch (NumberFormatException e) {
	    return def;
	}
    }

    @Override
    public boolean isDouble(String path) {
	return get(path) instanceof Double;
    }

    @Override
    public long getLong(String path) {
	Object def = defaultFor(path);
	return getLong(path, def instanceof Number ? ((Number) def).longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
	Object v = get(path, def);
	if (v instanceof Number)
	    return ((Number) v).longValue();
	// Parses strings too; Bukkit returns the default for values that are not Numbers.
	try {
	    return Long.parseLong(String.valueOf(v));
	} catch (NumberFormatException e) {
	    return def;
	}
    }

    @Override
    public boolean isLong(String path) {
	return get(path) instanceof Long;
    }

    @Override
    public List<?> getList(String path) {
	Object def = defaultFor(path);
	return getList(path, def instanceof List ? (List<?>) def : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
	Object v = get(path, def);
	return v instanceof List ? (List<?>) v : def;
    }

    @Override
    public boolean isList(String path) {
	return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
	List<?> list = getList(path);
	List<String> result = new ArrayList<>();
	if (list == null)
	    return result;
	for (Object o : list)
	    if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character)
		result.add(String.valueOf(o));
	return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
	List<?> list = getList(path);
	List<Integer> result = new ArrayList<>();
	if (list == null)
	    return result;
	for (Object o : list) {
	    if (o instanceof Number)
		result.add(((Number) o).intValue());
	    else
		try {
		    // A Character is parsed as a digit string, where Bukkit adds its char code.
		    result.add(Integer.valueOf(String.valueOf(o)));
		} catch (NumberFormatException e) {
		}
	}
	return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
	Object v = get(path, null);
	if (v instanceof ConfigurationSection)
	    return (ConfigurationSection) v;
	// Falls back to the defaults even when a value that is not a section is set, so that value is
	// replaced by a new empty section; Bukkit returns null in that case.
	Object def = defaultFor(path);
	return def instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
	return get(path) instanceof ConfigurationSection;
    }

    @Override
    public void addDefault(String path, Object value) {
	Configuration r = getRoot();
	if (r.getDefaults() == null)
	    r.setDefaults(new MemoryConfiguration());
	r.getDefaults().set(fullPath.isEmpty() ? path : fullPath + sep() + path, value);
    }

    @Override
    public String toString() {
	return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }
}
