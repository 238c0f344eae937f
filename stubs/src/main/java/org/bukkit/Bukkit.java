// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit;

import java.util.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
  private static volatile Server server;
  private Bukkit() {}
  /**
   * Overwrites any server already set, unlike Bukkit, which throws when setServer is called a
   * second time.
   */
  public static void setServer(Server s) { server = s; }
  public static Server getServer() { return server; }
  public static Player getPlayer(UUID id) { return server.getPlayer(id); }
  public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
  public static PluginManager getPluginManager() { return server.getPluginManager(); }
  public static BukkitScheduler getScheduler() { return server.getScheduler(); }
  public static ServicesManager getServicesManager() { return server.getServicesManager(); }
  public static boolean dispatchCommand(CommandSender s, String line) { return server.dispatchCommand(s, line); }
  public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
  public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
  public static Inventory createInventory(InventoryHolder h, int size, String title) { return server.createInventory(h, size, title); }
  public static boolean getOnlineMode() { return server.getOnlineMode(); }
  public static String getVersion() { return server.getVersion(); }
  public static String getName() { return server.getName(); }
}
