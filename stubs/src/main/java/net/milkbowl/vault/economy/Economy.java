// Stand-in for the Vault API; own code written from the plug-in's calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
  boolean isEnabled();
  String getName();
  boolean has(OfflinePlayer player, double amount);
  double getBalance(OfflinePlayer player);
  EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
  EconomyResponse depositPlayer(OfflinePlayer player, double amount);
  String format(double amount);
}
