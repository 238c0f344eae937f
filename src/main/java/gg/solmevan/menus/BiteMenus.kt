/*
 * Serves as the plugin's entry point. onLoad publishes the instance through INSTANCE. onEnable
 * loads configs, cooldowns and menus, sets up Vault and bStats metrics, then registers listeners,
 * the API service and commands. onDisable shuts the commands, services, API and cooldowns down
 * again.
 */
package gg.solmevan.menus

import gg.solmevan.menus.api.BiteMenusApi
import gg.solmevan.menus.listeners.MenuListener
import gg.solmevan.menus.managers.ApiManager
import gg.solmevan.menus.managers.CommandManager
import gg.solmevan.menus.managers.ConfigManager
import gg.solmevan.menus.managers.CooldownManager
import gg.solmevan.menus.managers.MenuManager
import gg.solmevan.menus.managers.VaultManager

import org.bstats.bukkit.Metrics
import org.bukkit.plugin.ServicePriority
import org.bukkit.plugin.java.JavaPlugin

class BiteMenus : JavaPlugin() {

    companion object {
        /**
         * Set only in onLoad, so reading it before the plugin loads throws
         * UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: BiteMenus
    }

    override fun onLoad() {
        INSTANCE = this
    }

    override fun onEnable() {
        ConfigManager.loadConfigs()
        CooldownManager.loadConfig()
        MenuManager.loadMenus()
        VaultManager.setup()

        Metrics(this, 34487)

        server.pluginManager.registerEvents(MenuListener(), this)
        server.pluginManager.registerEvents(ApiManager, this)
        // ApiManager is both an event listener and the BiteMenusApi service object that other
        // plugins fetch from the services manager.
        server.servicesManager.register(BiteMenusApi::class.java, ApiManager, this, ServicePriority.Normal)
        CommandManager.registerAll()
        CommandManager.syncCommands()
    }

    override fun onDisable() {
        CommandManager.shutdown()
        server.servicesManager.unregisterAll(this)
        ApiManager.shutdown()
        CooldownManager.shutdown()
    }
}
