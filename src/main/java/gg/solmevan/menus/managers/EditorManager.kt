package gg.solmevan.menus.managers

import gg.solmevan.menus.models.Menu
import gg.solmevan.menus.models.MenuHolder
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import java.util.UUID

object EditorManager {
    // Keeps track of who is editing what.
    private val editingPlayers: MutableMap<UUID, Menu> = LinkedHashMap()

    fun startEditing(player: Player, menu: Menu) {
        editingPlayers[player.uniqueId] = menu
    }

    fun stopEditing(player: Player) {
        editingPlayers.remove(player.uniqueId)
    }

    fun getEditingMenu(player: Player): Menu? {
        return editingPlayers[player.uniqueId]
    }

    fun isEditing(player: Player): Boolean {
        return editingPlayers.containsKey(player.uniqueId)
    }

    /**
     * This also prunes the tracker: offline players and players no longer viewing their menu are
     * dropped.
     */
    fun getActiveEditors(): List<Player> {
        val activeEditors = mutableListOf<Player>()

        // Iterate through our map. removeIf automatically deletes the player from our tracker if they left or closed the menu!
        editingPlayers.entries.removeIf { (uuid, menu) ->
            val player = Bukkit.getPlayer(uuid)
            if (player == null) return@removeIf true // Player offline, remove from tracker

            // Check what inventory they currently have open
            val holder = try {
                // Any failure reading the open inventory counts as not editing, so the entry is
                // removed.
                player.openInventory.topInventory.holder
            } catch (e: Throwable) { null }

            // Check if their open inventory is a MenuHolder for the exact menu they are supposed to be editing
            val isEditingThisMenu = holder is MenuHolder && holder.menu.name == menu.name

            if (isEditingThisMenu) {
                activeEditors.add(player)
                false // Do not remove from tracker, they are actively here
            } else {
                true // They closed the menu or switched, remove them from tracker
            }
        }

        return activeEditors
    }
}
