package gg.solmevan.menus.managers

import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.Bukkit
import org.bukkit.entity.Player

object PapiManager {
    /** PlaceholderAPI's result when that plugin is enabled, else the text unchanged. */
    fun parse(player: Player, text: String): String =
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) PlaceholderAPI.setPlaceholders(player, text) else text
}
