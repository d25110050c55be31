// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfiguration): a configuration saved to and loaded from text.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration {
    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
	if (file.getAbsoluteFile().getParentFile() != null)
	    file.getAbsoluteFile().getParentFile().mkdirs();
	Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void save(String file) throws IOException {
	save(new File(file));
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
	loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public void load(String file) throws IOException, InvalidConfigurationException {
	load(new File(file));
    }

    /**
     * Unlike Bukkit, which reads line by line and closes the reader afterwards, this stub copies
     * raw chars and leaves the reader open.
     */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
	StringBuilder sb = new StringBuilder();
	char[] buf = new char[4096];
	int n;
	while ((n = reader.read(buf)) > 0)
	    sb.append(buf, 0, n);
	loadFromString(sb.toString());
    }
}
