// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryInteractEvent {
  private static final HandlerList handlers = new HandlerList();
  private final ClickType click;
  private final int rawSlot, slot;
  private final Inventory clicked;

  public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
    super(view);
    this.rawSlot = rawSlot;
    this.click = click;
    int top = view.getTopInventory().getSize();
    clicked = rawSlot < 0 ? null : rawSlot < top ? view.getTopInventory() : view.getBottomInventory();
    // Bottom slots are raw slot minus top size; Bukkit's conversion instead numbers a player
    // inventory's hotbar 0 to 8.
    slot = rawSlot < top ? rawSlot : rawSlot - top;
  }

  public ClickType getClick() { return click; }
  public int getSlot() { return slot; }
  public int getRawSlot() { return rawSlot; }
  public Inventory getClickedInventory() { return clicked; }
  public ItemStack getCurrentItem() { return clicked == null ? null : clicked.getItem(slot); }
  public HandlerList getHandlers() { return handlers; }
  public static HandlerList getHandlerList() { return handlers; }
}
