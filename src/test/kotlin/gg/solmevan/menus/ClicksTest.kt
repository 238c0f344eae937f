/*
 * Tests what a button click does: its action lines running in order, and permission,
 * close-on-click and a cancelling ButtonClickEvent listener stopping them. It also covers cooldown
 * and cost charging, and refusal when there is no economy.
 */
package gg.solmevan.menus

import gg.solmevan.menus.TestServer.click
import gg.solmevan.menus.TestServer.main
import gg.solmevan.menus.TestServer.player
import gg.solmevan.menus.TestServer.reset
import gg.solmevan.menus.TestServer.run
import gg.solmevan.menus.TestServer.server
import gg.solmevan.menus.TestServer.title
import gg.solmevan.menus.api.event.ButtonClickEvent
import gg.solmevan.menus.managers.MenuManager
import gg.solmevan.menus.managers.VaultManager
import gg.solmevan.menus.models.Button
import gg.solmevan.menus.models.Menu
import org.bukkit.Material
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ClicksTest {

    @BeforeEach
    fun setUp() = reset()

    /** Saves a one-button menu and opens it for the player. */
    private fun open(name: String, button: Button): Menu {
        // Built and saved on the main thread, with the button in slot 0 of 9.
        val menu = main { Menu(name, name, 9).also { it.buttons[0] = button; MenuManager.saveMenu(it) } }
        run("bm open $name")
        return menu
    }

    private fun button(vararg actions: String) = Button(ItemStack(Material.DIAMOND), actions.toMutableList())

    /**
     * Withdrawing the whole balance first leaves the balance at exactly amount.
     */
    private fun setBalance(amount: Double) = main {
        val economy = VaultManager.getEconomy()!!
        economy.withdrawPlayer(player, economy.getBalance(player))
        economy.depositPlayer(player, amount)
    }

    @Test
    fun `a click runs each kind of action in order`() {
        main { MenuManager.saveMenu(Menu("target", "Target", 9)) }
        // Both @P and @p resolve to the player's name: the message reads "hi Steve" and the target
        // is retitled to Steve, while [CONSOLE] resizes it to 2 rows, 18 slots.
        open("actions", button("[MESSAGE] <green>hi @P", "[PLAYER] bm list", "[CONSOLE] bm resize target 2",
            "bm retitle target @p", "[MENU] example"))
        val sent = click(0)
        assertTrue("hi Steve" in sent && "Loaded menus:" in sent, sent)
        val target = MenuManager.getMenu("target")!!
        assertEquals(18 to "Steve", target.size to target.title)
        // [MENU] is the last line, so the example menu is the one left open.
        assertEquals("Example Menu", title())
        open("closing", button("[CLOSE]"))
        click(0)
        assertEquals("", TestServer.shown())
    }

    @Test
    fun `permission, close_on_click and a cancelled ButtonClickEvent stop the actions`() {
        open("guarded", button("[MESSAGE] ran").apply { permission = "guarded.use"; closeOnClick = true })
        // Without op, the player may open menus but lacks guarded.use.
        reset(op = false)
        main { player.addPermission("bitemenus.use.open") }
        run("bm open guarded")
        // The inventory is still open inside the click event and closed after it, yet no message
        // is sent: close_on_click acts before the permission check stops the actions.
        assertTrue(main { player.click(0, ClickType.LEFT); TestServer.shown() }.isNotEmpty(), "open during its click event")
        assertEquals("", TestServer.sent())
        assertEquals("", TestServer.shown(), "closed before the permission check")
        main { player.addPermission("guarded.use"); player.removePermission("bitemenus.use.open") }
        // Resets again with op for the rest of the test.
        reset()

        // The listener cancels clicks on slot 0, so nothing at all is sent: no action, cooldown or
        // charge message.
        val other = TestServer.addPlugin("Canceller", object : Listener {
            @EventHandler
            fun on(event: ButtonClickEvent) { event.isCancelled = event.slot == 0 }
        })
        open("cancelled", button("[MESSAGE] ran").apply { cooldown = 60; cost = 1.0 })
        assertEquals("", click(0))
        main { server.pluginManager.disablePlugin(other); player.removePermission("guarded.use") }
    }

    @Test
    fun `cooldown and cost charge once, refuse with the time left, then for want of funds`() {
        setBalance(15.0)
        // Balance 15 and cost 10: the first click charges, the second meets the 1-second cooldown,
        // and after 1.1 s the remaining 5 is too little.
        open("paid", button("[MESSAGE] bought").apply { cooldown = 1; cost = 10.0 })
        val first = click(0)
        assertTrue("Purchased for $10.00." in first && "bought" in first, first)
        assertTrue(Regex("Please wait 1s before doing that.").containsMatchIn(click(0)))
        Thread.sleep(1100)
        assertTrue("You don't have enough money." in click(0))
        assertEquals(5.0, main { VaultManager.getEconomy()!!.getBalance(player) })
    }

    @Test
    fun `without an economy a paid button is refused`() {
        // Vault is disabled and setup rerun so there is no economy; finally re-enables it for the
        // other tests.
        val vault = main { server.pluginManager.getPlugin("Vault")!! }
        try {
            main { server.pluginManager.disablePlugin(vault); VaultManager.setup() }
            open("novault", button("[MESSAGE] bought").apply { cost = 1.0 })
            val sent = click(0)
            assertTrue("Vault economy is not available!" in sent, sent)
            assertFalse("bought" in sent)
        } finally {
            main { server.pluginManager.enablePlugin(vault); VaultManager.setup() }
        }
    }
}
