package gg.solmevan.menus.api

import org.bukkit.Material
import org.bukkit.entity.Player

/**
 * A live view of one loaded menu. Changes must be made on the main thread and are kept in memory
 * until save() writes them to the menu's file.
 */
interface MenuView {
    val name: String
    var title: String
    var size: Int
    var permission: String?
    var isAutoRefresh: Boolean
    var fillerItem: Material?
    val created: Long
    val isValid: Boolean
    val buttons: Map<Int, MenuButton>

    fun getButton(slot: Int): MenuButton?
    fun setButton(slot: Int, button: MenuButton?)
    fun save()
    fun open(player: Player)
}
