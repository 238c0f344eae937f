// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import org.bukkit.configuration.*;

public abstract class FileConfiguration extends MemoryConfiguration {
  public void save(File file) throws IOException {
    File dir = file.getAbsoluteFile().getParentFile();
    if (dir != null) dir.mkdirs();
    Files.writeString(file.toPath(), saveToString());
  }

  public void load(File file) throws IOException, InvalidConfigurationException { loadFromString(Files.readString(file.toPath())); }

  public abstract String saveToString();
  public abstract void loadFromString(String contents) throws InvalidConfigurationException;
  /**
   * Abstract in this stub, unlike Bukkit's FileConfiguration, which supplies options() itself.
   */
  public abstract FileConfigurationOptions options();
}
