package gg.solmevan.menus.api

import org.bukkit.entity.Player
import org.bukkit.plugin.Plugin

/**
 * Found through the server's services manager. Every call must be made on the main thread.
 * Registrations belong to the registering plugin and are dropped when it is disabled.
 */
interface BiteMenusApi {
    fun getMenu(name: String): MenuView?
    /** Returns false when no menu has that name. */
    fun openMenu(player: Player, name: String): Boolean
    /** Runs [handler] for button actions written as "[TAG] payload"; the tag is matched ignoring case. */
    fun registerAction(plugin: Plugin, tag: String, handler: ActionHandler)
    /** Supplies the icon of buttons whose provider flag is [id]. */
    fun registerItemProvider(plugin: Plugin, id: String, provider: ItemProvider)
}
