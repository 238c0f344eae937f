// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.event.inventory;

import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class InventoryEvent extends Event {
  private static final HandlerList handlers = new HandlerList();
  protected InventoryView transaction;

  public InventoryEvent(InventoryView view) { transaction = view; }
  public Inventory getInventory() { return transaction.getTopInventory(); }
  public InventoryView getView() { return transaction; }
  public HandlerList getHandlers() { return handlers; }
  public static HandlerList getHandlerList() { return handlers; }
}
