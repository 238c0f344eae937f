// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.plugin;

import java.io.*;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
  File getDataFolder();
  FileConfiguration getConfig();
  Logger getLogger();
  String getName();
  boolean isEnabled();
  Server getServer();
  PluginDescriptionFile getDescription();
  void onLoad();
  void onEnable();
  void onDisable();
  void saveDefaultConfig();
  void saveResource(String resourcePath, boolean replace);
  void reloadConfig();
  InputStream getResource(String filename);
}
