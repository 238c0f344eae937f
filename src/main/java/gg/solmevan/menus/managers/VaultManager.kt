package gg.solmevan.menus.managers

import net.milkbowl.vault.economy.Economy
import org.bukkit.Bukkit

object VaultManager {
    private var economy: Economy? = null

    /** Finds Vault's economy service; without Vault, or with no economy registered, there is none. */
    fun setup() {
        economy = if (Bukkit.getPluginManager().getPlugin("Vault") == null) null
        else Bukkit.getServicesManager().getRegistration(Economy::class.java)?.provider
    }

    fun getEconomy(): Economy? = economy
}
