// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.*;

public interface HumanEntity extends CommandSender, InventoryHolder {
  InventoryView getOpenInventory();
  InventoryView openInventory(Inventory inventory);
  void closeInventory();
  ItemStack getItemOnCursor();
  void setItemOnCursor(ItemStack item);
}
