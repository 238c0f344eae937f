// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit;

import java.util.*;
import java.util.logging.Logger;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only these calls; Bukkit's Server interface has many more.
 */
public interface Server {
  Player getPlayer(UUID id);
  Collection<? extends Player> getOnlinePlayers();
  PluginManager getPluginManager();
  BukkitScheduler getScheduler();
  ServicesManager getServicesManager();
  boolean dispatchCommand(CommandSender sender, String commandLine);
  ConsoleCommandSender getConsoleSender();
  boolean isPrimaryThread();
  Inventory createInventory(InventoryHolder owner, int size, String title);
  boolean getOnlineMode();
  String getVersion();
  String getName();
  Logger getLogger();
}
