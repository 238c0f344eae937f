/*
 * Opens, edits and clicks menus as the shared test player and checks the top inventory through
 * shown(), which lists each slot as text with colour codes stripped. The menu helper builds and
 * saves a nine-slot menu on the server thread, so bm open and bm edit can find it by name. Each
 * test starts from reset. The tests that drop op grant bitemenus.use.open themselves and take back
 * every permission they add, since reset only closes the inventory and sets op.
 */
package gg.solmevan.menus

import gg.solmevan.menus.TestServer.click
import gg.solmevan.menus.TestServer.close
import gg.solmevan.menus.TestServer.main
import gg.solmevan.menus.TestServer.player
import gg.solmevan.menus.TestServer.reset
import gg.solmevan.menus.TestServer.run
import gg.solmevan.menus.TestServer.sent
import gg.solmevan.menus.TestServer.shown
import gg.solmevan.menus.managers.ActionQueueManager
import gg.solmevan.menus.managers.MenuManager
import gg.solmevan.menus.models.Button
import gg.solmevan.menus.models.Menu
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class MenusTest {

    @BeforeEach
    fun setUp() = reset()

    /** A menu with a named placeholder button in slot 0 and a hidden button in slot 1. */
    private fun menu(name: String): Menu = main {
        val icon = ItemStack(Material.PAPER)
        // Rendering is expected to turn this into name "Hello Steve" and lore [Lore], while Edit
        // Mode keeps %player_name% unfilled.
        icon.itemMeta = icon.itemMeta!!.apply { setDisplayName("&aHello %player_name%"); lore = listOf("<gold>Lore") }
        val menu = Menu(name, "<red>Menu of %player_name%", 9)
        menu.fillerItem = "GRAY_STAINED_GLASS_PANE"
        menu.buttons[0] = Button(icon)
        // With visibleNoPermission false, a player without vip.button sees the filler in slot 1
        // instead of the emerald.
        menu.buttons[1] = Button(ItemStack(Material.EMERALD), permission = "vip.button", visibleNoPermission = false)
        MenuManager.saveMenu(menu)
        menu
    }

    @Test
    fun `an opened menu shows its title, rendered buttons and filler`() {
        run("bm open example")
        val shown = shown()
        assertTrue("13: DIAMOND x1 name=\"Free Diamond!\"" in shown, shown)
        assertTrue("0: GRAY_STAINED_GLASS_PANE x1 name=\" \"" in shown, shown)
        val filler = main { player.openInventory.topInventory.getItem(0)!! }
        assertTrue(filler.itemMeta!!.hasItemFlag(ItemFlag.HIDE_ATTRIBUTES))
    }

    @Test
    fun `buttons are rendered for the player and hidden without their permission`() {
        menu("render")
        // The menu is made while the player is still op; only then is op removed, so the
        // permission checks apply.
        reset(op = false)
        main { player.addPermission("bitemenus.use.open") }
        run("bm open render")
        assertEquals("Menu of Steve", TestServer.title())
        val shown = shown()
        assertTrue("0: PAPER x1 name=\"Hello Steve\" lore=[Lore]" in shown, shown)
        assertTrue("1: GRAY_STAINED_GLASS_PANE" in shown, shown)
        main { player.addPermission("vip.button") }
        run("bm open render")
        assertTrue("1: EMERALD" in shown())
        main { player.removePermission("vip.button"); player.removePermission("bitemenus.use.open") }
    }

    @Test
    fun `the menu permission is checked, but not for its editor`() {
        val menu = menu("locked")
        main { menu.permission = "locked.open" }
        reset(op = false)
        main { player.addPermission("bitemenus.use.open") }
        assertTrue("No permission." in run("bm open locked"))
        assertEquals("", shown())
        main { player.addPermission("locked.open") }
        run("bm open locked")
        assertTrue("PAPER" in shown())
        main { player.removePermission("locked.open"); player.removePermission("bitemenus.use.open") }
    }

    @Test
    fun `Edit Mode shows the stored layout and an unchanged close keeps it`() {
        val menu = menu("editing")
        val before = main { menu.buttons[0]!!.icon!!.itemMeta!!.displayName }
        run("bm edit editing")
        val shown = shown()
        assertTrue("0: PAPER x1 name=\"Hello %player_name%\"" in shown, shown)
        // Edit Mode shows only the stored buttons, with no filler in slot 2.
        assertTrue("1: EMERALD" in shown && "2:" !in shown, shown)
        close()
        assertEquals(before, main { menu.buttons[0]!!.icon!!.itemMeta!!.displayName })
        assertEquals(setOf(0, 1), menu.buttons.keys)
    }

    @Test
    fun `auto refresh picks up a change while the menu stays open`() {
        menu("refresh")
        run("bm open refresh")
        // The console changes the filler while the player's menu stays open; the sleep gives the
        // auto refresh up to 1.5 seconds to show it in empty slot 2.
        main { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "bm flag refresh menu filler_item BLACK_STAINED_GLASS_PANE") }
        Thread.sleep(1500)
        assertTrue("2: BLACK_STAINED_GLASS_PANE" in shown(), shown())
    }

    @Test
    fun `drags are blocked and closing cancels a pending selection`() {
        val menu = menu("drags")
        // Without a filler, empty slots show nothing, so any "4:" line would come from the drag.
        main { menu.fillerItem = null }
        run("bm open drags")
        main { player.itemOnCursor = ItemStack(Material.APPLE); player.drag(4) }
        assertFalse("4:" in shown())
        close()
        // Starts the pending selection that the next close is expected to cancel.
        run("bm button command drags false say hi")
        assertTrue("Cancelled selection." in close())
        assertFalse(ActionQueueManager.hasPendingAction(player))
        run("bm open drags")
        click(4)
        // The click on slot 4 after the cancel adds no button, so the selection is really gone.
        assertEquals(setOf(0, 1), menu.buttons.keys)
        sent()
    }
}
