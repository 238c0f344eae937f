/*
 * Loads config.yml through the plugin's default-config handling and messages.yml from the data
 * folder, then serves typed reads that fall back to defaults when a path is missing. loadConfigs
 * must run before reloadConfigs or any messages read, because messagesFile and messages are
 * lateinit and throw until assigned. Config reads go through the CONFIG getter, which fetches the
 * plugin's current config on every access, so values reloaded by reloadConfigs show up without
 * caching here.
 */
package gg.solmevan.menus.managers

import gg.solmevan.menus.BiteMenus
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File

object ConfigManager {

    /**
     * Assigned only in loadConfigs; reloadConfigs re-reads this same file.
     */
    private lateinit var messagesFile: File

    /**
     * Message Getters
     */
    lateinit var messages: FileConfiguration
        private set

    /**
     * Returned by getMessage when the path is absent and the caller gives no default.
     */
    private const val MESSAGE_NOT_FOUND = "<#F7567C>Message not found. Check <gray>messages.yml<#F7567C>.</red>"

    private val CONFIG: FileConfiguration
        get() = BiteMenus.INSTANCE.config

    fun loadConfigs() {
        // 1. Load config.yml
        BiteMenus.INSTANCE.saveDefaultConfig()

        // 2. Load messages.yml
        messagesFile = File(BiteMenus.INSTANCE.dataFolder, "messages.yml")
        // The bundled copy is written only when the file is absent, and replace is false, so an
        // edited messages.yml is never overwritten.
        if (!messagesFile.exists()) {
            BiteMenus.INSTANCE.saveResource("messages.yml", false)
        }
        messages = YamlConfiguration.loadConfiguration(messagesFile)
    }

    fun reloadConfigs() {
        BiteMenus.INSTANCE.reloadConfig()
        messages = YamlConfiguration.loadConfiguration(messagesFile)
    }

    /**
     * Safe Getters for other files to use.
     * We provide defaults just in case the user deletes a specific line from the config.
     */
    fun getString(path: String, default: String = ""): String = CONFIG.getString(path) ?: default
    /**
     * These pass the default to Bukkit, which returns it when the path is missing.
     */
    fun getInt(path: String, default: Int = 0): Int = CONFIG.getInt(path, default)
    fun getBoolean(path: String, default: Boolean = false): Boolean = CONFIG.getBoolean(path, default)
    fun getDouble(path: String, default: Double = 0.0): Double = CONFIG.getDouble(path, default)
    /**
     * Yields an empty list rather than null when the path is missing.
     */
    fun getList(path: String): List<String> = CONFIG.getStringList(path)

    val prefix: String get() = messages.getString("prefix") ?: ""
    val errorPrefix: String get() = messages.getString("error-prefix") ?: "! "

    fun getMessage(path: String, default: String = MESSAGE_NOT_FOUND): String {
        return messages.getString(path) ?: default
    }

    /**
     * Menu Default Getters
     */
    fun getDefaultMenuPermission(menuName: String): String? {
        val perm = CONFIG.getString("menu-defaults.permission")
        // Missing, empty or "none" in any letter case means no permission; otherwise
        // "menus.open.<menu_name>" with menu "shop" gives "menus.open.shop".
        if (perm.isNullOrEmpty() || perm.equals("none", true)) return null
        return perm.replace("<menu_name>", menuName)
    }

    fun getDefaultAutoRefresh(): Boolean = CONFIG.getBoolean("menu-defaults.auto_refresh", true)

    fun getDefaultFillerItem(): String? {
        val mat = CONFIG.getString("menu-defaults.filler_item.material")
        // Same rule as the permission: missing, empty or "none" disables the filler.
        if (mat.isNullOrEmpty() || mat.equals("none", true)) return null
        return mat
    }

    fun getDefaultFillerName(): String = CONFIG.getString("menu-defaults.filler_item.name") ?: " "
    fun getDefaultFillerHideAttributes(): Boolean = CONFIG.getBoolean("menu-defaults.filler_item.hide_attributes", true)
}
