// Stand-in for the PlaceholderAPI API; own code written from the plug-in's calls.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
  private PlaceholderAPI() {}

  public static String setPlaceholders(OfflinePlayer player, String text) {
    return player == null || text == null ? text : text.replace("%player_name%", String.valueOf(player.getName()));
  }
}
