// Stand-in for a Bukkit server; own code written from the plug-in's calls.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;

// An online player. chat, click, put, take, drag and close act as the client would, on the main thread.
public class StandInPlayer implements Player {
  public final List<String> messages = new CopyOnWriteArrayList<>();
  public ItemStack cursor;
  private final StandInServer server;
  private final String name;
  private final UUID id;
  private final Set<String> perms = ConcurrentHashMap.newKeySet();
  private volatile boolean op, closing;
  private final StandInInventory own = new StandInInventory(this, 36, "Inventory", InventoryType.PLAYER);
  private final StandInInventory crafting = new StandInInventory(null, 5, "Crafting", InventoryType.CRAFTING);
  private volatile StandInView view;

  public StandInPlayer(StandInServer server, String name) {
    this.server = server;
    this.name = name;
    id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
  }

  public String getName() { return name; }
  public UUID getUniqueId() { return id; }
  /**
   * This is fixed at true, whereas Bukkit gives false once the player has left.
   */
  public boolean isOnline() { return true; }
  public boolean isOp() { return op; }
  public void setOp(boolean value) { op = value; }
  /**
   * An op holds every node here, while Bukkit checks each permission's default, so on Bukkit an op
   * lacks a node whose default is false.
   */
  public boolean hasPermission(String node) { return op || perms.contains(node); }
  public void addPermission(String node) { perms.add(node); }
  public void removePermission(String node) { perms.remove(node); }
  public boolean performCommand(String command) { return server.run(this, command); }
  public Inventory getInventory() { return own; }
  public ItemStack getItemOnCursor() { return cursor; }
  public void setItemOnCursor(ItemStack item) { cursor = item; }
  public InventoryView getOpenInventory() { return view != null ? view : new StandInView(crafting, own, this, "Crafting"); }

  public void sendMessage(String message) {
    messages.add(message);
    System.out.println("[to " + name + "] " + StandInServer.plain(message));
  }

  public void chat(String line) {
    server.sync(() -> {
      server.log.info(line.startsWith("/") ? name + " issued server command: " + line : "<" + name + "> " + line);
      // No chat or command-preprocess event is called first, as Bukkit would, and a plain chat
      // line reaches no other player.
      if (line.startsWith("/")) performCommand(line.substring(1));
    });
  }

  public InventoryView openInventory(Inventory inv) {
    closeInventory();
    // No InventoryOpenEvent is called, so a listener cannot cancel the opening as it can on
    // Bukkit.
    view = new StandInView(inv, own, this, inv instanceof StandInInventory s ? s.title : "Chest");
    System.out.println(show());
    return view;
  }

  public void closeInventory() {
    StandInView v = view;
    if (v == null || closing) return;
    closing = true;
    try { server.plugins.callEvent(new InventoryCloseEvent(v)); } finally { closing = false; }
    if (view == v) view = null;
    stash();
  }

  public void close() { server.sync(this::closeInventory); }

  // Puts the cursor item into the first empty slot of the player's own inventory.
  private void stash() {
    // Unlike a real Bukkit server, a cursor item that finds no empty slot here is discarded rather
    // than kept or dropped in the world.
    for (int i = 0; cursor != null && i < own.getSize(); i++) if (own.getItem(i) == null) { own.setItem(i, cursor); cursor = null; }
    cursor = null;
  }

  // slot is raw: top inventory first, then the player's own; -999 is outside. Unless cancelled, swaps slot and cursor.
  public InventoryClickEvent click(int slot, ClickType type) {
    return server.sync(() -> {
      InventoryView v = getOpenInventory();
      if (slot != -999 && (slot < 0 || slot >= v.getTopInventory().getSize() + own.getSize())) throw new IllegalArgumentException("No raw slot " + slot);
      InventoryClickEvent e = new InventoryClickEvent(v, slot, type);
      server.plugins.callEvent(e);
      if (!e.isCancelled()) {
        Inventory inv = e.getClickedInventory();
        ItemStack old = inv == null ? null : inv.getItem(e.getSlot());
        // Every click type swaps slot and cursor, and a click outside empties the cursor, while a
        // real server moves, splits or drops items depending on the click type.
        if (inv != null) inv.setItem(e.getSlot(), cursor);
        cursor = old;
      }
      return e;
    });
  }

  public boolean put(int slot, ItemStack item) {
    return server.sync(() -> {
      stash();
      cursor = item.clone();
      boolean done = !click(slot, ClickType.LEFT).isCancelled();
      stash();
      return done;
    });
  }

  public ItemStack take(int slot) {
    return server.sync(() -> {
      stash();
      ItemStack got = click(slot, ClickType.LEFT).isCancelled() ? null : cursor;
      stash();
      return got;
    });
  }

  // Drags the cursor item (a stone when the cursor is empty) over one raw slot.
  public boolean drag(int slot) {
    return server.sync(() -> {
      InventoryView v = getOpenInventory();
      ItemStack it = cursor != null ? cursor : new ItemStack(Material.STONE);
      InventoryDragEvent e = new InventoryDragEvent(v, Map.of(slot, it.clone()));
      server.plugins.callEvent(e);
      if (e.isCancelled()) return false;
      int top = v.getTopInventory().getSize();
      (slot < top ? v.getTopInventory() : own).setItem(slot < top ? slot : slot - top, it);
      cursor = null;
      return true;
    });
  }

  // The open inventory as text, "" when none is open.
  public String show() {
    StandInView v = view;
    if (v == null) return "";
    Inventory top = v.getTopInventory();
    StringBuilder b = new StringBuilder(v.getTitle() + " (" + top.getSize() + " slots)");
    for (int i = 0; i < top.getSize(); i++) {
      ItemStack it = top.getItem(i);
      if (it == null) continue;
      b.append('\n').append(i).append(": ").append(it.getType()).append(" x").append(it.getAmount());
      ItemMeta m = it.getItemMeta();
      if (m != null && m.hasDisplayName()) b.append(" name=\"").append(m.getDisplayName()).append('"');
      if (m != null && m.hasLore()) b.append(" lore=").append(m.getLore());
    }
    return b.toString();
  }
}
