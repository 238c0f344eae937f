// Stand-in for a Bukkit server; own code written from the plug-in's calls.
package standin;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.*;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

// The Vault plug-in with an in-memory economy (balances per player UUID); it is its own Economy service.
public final class Vault extends JavaPlugin implements Economy {
  private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

  /**
   * Real Vault only bridges to an economy supplied by another plug-in and registers none of its
   * own.
   */
  public void onEnable() { getServer().getServicesManager().register(Economy.class, this, this, ServicePriority.Normal); }

  public boolean has(OfflinePlayer p, double amount) { return getBalance(p) >= amount; }
  public double getBalance(OfflinePlayer p) { return balances.getOrDefault(p.getUniqueId(), 0.0); }
  public String format(double amount) { return String.format(Locale.US, "$%,.2f", amount); }
  public EconomyResponse withdrawPlayer(OfflinePlayer p, double amount) { return change(p, amount, -1); }
  public EconomyResponse depositPlayer(OfflinePlayer p, double amount) { return change(p, amount, 1); }

  private synchronized EconomyResponse change(OfflinePlayer p, double amount, int sign) {
    double b = getBalance(p), n = b + sign * amount;
    if (amount < 0 || n < 0) return new EconomyResponse(0, b, ResponseType.FAILURE, amount < 0 ? "Negative amount" : "Insufficient funds");
    balances.put(p.getUniqueId(), n);
    return new EconomyResponse(amount, n, ResponseType.SUCCESS, null);
  }
}
