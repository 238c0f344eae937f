// Stand-in for the Bukkit API (no registry serves it); own code, written from the plug-in's calls.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.logging.*;
import org.bukkit.Server;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
  private Server server;
  private PluginDescriptionFile description;
  private File dataFolder;
  private URLClassLoader resources;
  private Logger logger;
  private FileConfiguration config;
  private volatile boolean enabled;

  public JavaPlugin() {}

  // Called by the stand-in server after construction; res looks only into the plug-in's own jar or folder.
  public final void standInInit(Server s, PluginDescriptionFile d, File folder, URLClassLoader res) {
    server = s;
    description = d;
    dataFolder = folder;
    resources = res;
    logger = new Logger(d.getName(), null) {
      public void log(LogRecord r) {
        r.setMessage("[" + d.getName() + "] " + r.getMessage());
        s.getLogger().log(r);
      }
    };
  }

  public final void standInEnable(boolean e) { enabled = e; }
  public File getDataFolder() { return dataFolder; }
  public Logger getLogger() { return logger; }
  public String getName() { return description.getName(); }
  public boolean isEnabled() { return enabled; }
  public Server getServer() { return server; }
  public PluginDescriptionFile getDescription() { return description; }
  public void onLoad() {}
  public void onEnable() {}
  public void onDisable() {}
  /**
   * Gives only the name, where Bukkit's gives the full name with version.
   */
  public String toString() { return getName(); }

  public FileConfiguration getConfig() {
    if (config == null) reloadConfig();
    return config;
  }

  public void reloadConfig() {
    config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    try (InputStream in = getResource("config.yml")) {
      if (in == null) return;
      YamlConfiguration d = new YamlConfiguration();
      d.loadFromString(new String(in.readAllBytes(), "UTF-8"));
      // Only leaf values become defaults, one addDefault each, where Bukkit passes the whole
      // parsed file to setDefaults.
      for (String k : d.getKeys(true)) if (!d.isConfigurationSection(k)) config.addDefault(k, d.get(k));
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Cannot load the default config.yml", e);
    }
  }

  public void saveDefaultConfig() {
    if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
  }

  public void saveResource(String path, boolean replace) {
    path = path.replace('\\', '/');
    File out = new File(dataFolder, path);
    try (InputStream in = getResource(path)) {
      if (in == null) throw new IllegalArgumentException("No resource " + path + " in " + getName());
      if (out.exists() && !replace) logger.warning("Could not save " + out + ": it already exists");
      else {
        out.getParentFile().mkdirs();
        Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException e) {
      logger.log(Level.SEVERE, "Could not save " + out, e);
    }
  }

  public InputStream getResource(String filename) {
    URL u = resources.findResource(filename);
    if (u == null) return null;
    try {
      URLConnection c = u.openConnection();
      c.setUseCaches(false);
      return c.getInputStream();
    } catch (IOException e) {
      return null;
    }
  }
}
