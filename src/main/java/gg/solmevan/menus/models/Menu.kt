/*
 * Holds one menu's stored settings and buttons and shows them to players. open checks the menu
 * permission, builds a MenuHolder inventory and fills it through render; with auto refresh on, it
 * re-renders every 20 ticks until the player is looking at another inventory or the flag is turned
 * off. render places provider items or stored icons, then filler in the slots left empty, and
 * renderItem formats each item's name and lore.
 */
package gg.solmevan.menus.models

import gg.solmevan.menus.BiteMenus
import gg.solmevan.menus.managers.ApiManager
import gg.solmevan.menus.managers.ConfigManager
import gg.solmevan.menus.managers.EditorManager
import gg.solmevan.menus.managers.FormatManager
import gg.solmevan.menus.managers.PapiManager
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack
import org.bukkit.scheduler.BukkitTask

class Menu(
    val name: String,
    var title: String,
    var size: Int,
    val created: Long = System.currentTimeMillis()
) {
    var autoRefresh = true
    var fillerItem: String? = null
    var permission: String? = null
    val buttons: MutableMap<Int, Button> = mutableMapOf()

    /**
     * In Edit Mode the player sees the stored layout as it is: no hidden buttons, provider items,
     * filler or refresh, so that closing the menu saves exactly what is in its slots.
     */
    fun open(player: Player) {
        // Edit Mode applies only when the player is editing a menu with this same name.
        val editing = EditorManager.getEditingMenu(player)?.name == name
        // Editors bypass the menu permission.
        if (!editing && permission != null && !player.hasPermission(permission!!)) {
            FormatManager.error(player, ConfigManager.getMessage("errors.no-permission", "<#F7567C>No permission."))
            return
        }
        // The title is parsed once when the menu opens; refreshes redraw the items only.
        val holder = MenuHolder(this, size, FormatManager.parseMiniMessage(PapiManager.parse(player, title)))
        val inventory = holder.inventory
        render(player, inventory, editing)
        player.openInventory(inventory)

        if (autoRefresh && !editing) {
            // Declared before the scheduling call so the Runnable can cancel its own task.
            var task: BukkitTask? = null
            task = Bukkit.getScheduler().runTaskTimer(BiteMenus.INSTANCE, Runnable {
                // Stops once the player has left this inventory or the flag was turned off.
                if (!autoRefresh || player.openInventory.topInventory.holder !== holder) task?.cancel()
                else render(player, inventory, false)
            }, 20L, 20L)
        }
    }

    private fun render(player: Player, inventory: Inventory, editing: Boolean) {
        // Clearing first makes buttons removed or newly hidden since the last render disappear.
        inventory.clear()
        buttons.forEach { (slot, button) ->
            if (slot !in 0 until inventory.size) return@forEach
            // A button is hidden only when it has a permission, visibleNoPermission is false and
            // the player lacks that permission.
            val hidden = button.permission != null && !button.visibleNoPermission && !player.hasPermission(button.permission!!)
            if (!editing && hidden) return@forEach
            // The provider item comes first, then the stored icon, else the slot stays empty;
            // editors never see provider items.
            val icon = (if (editing) null else ApiManager.provideItem(player, this, slot, button)) ?: button.icon ?: return@forEach
            inventory.setItem(slot, renderItem(player, icon, editing))
        }
        // An unknown material name leaves the menu without filler.
        val filler = fillerItem?.let { Material.matchMaterial(it) }
        if (editing || filler == null) return
        val fillerStack = ItemStack(filler)
        fillerStack.itemMeta?.let { meta ->
            meta.setDisplayName(FormatManager.parseMiniMessage(ConfigManager.getDefaultFillerName()))
            if (ConfigManager.getDefaultFillerHideAttributes()) meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES)
            fillerStack.itemMeta = meta
        }
        // Only slots still empty get filler, each with its own clone.
        for (slot in 0 until inventory.size) {
            if (inventory.getItem(slot) == null) inventory.setItem(slot, fillerStack.clone())
        }
    }

    /** A copy of [icon] with its name and lore formatted; placeholders are left as typed while editing. */
    fun renderItem(player: Player, icon: ItemStack, editing: Boolean): ItemStack {
        // Cloned so the stored icon keeps its unformatted text.
        val item = icon.clone()
        val meta = item.itemMeta ?: return item
        val format = { text: String -> FormatManager.parseMiniMessage(if (editing) text else PapiManager.parse(player, text)) }
        if (meta.hasDisplayName()) meta.setDisplayName(format(meta.displayName))
        if (meta.hasLore()) meta.lore = meta.lore!!.map(format)
        item.itemMeta = meta
        return item
    }
}
