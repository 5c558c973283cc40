package kiv.communication

import javax.swing.{JMenu, JMenuItem, KeyStroke}

import jkiv.gui.menu.MenuEntry
import org.junit.Assert._
import org.junit.Test

class MenuCommandTest {

  /** A menu bar built from a spec: its items send their commands to the backend's queue. */
  @Test(timeout = 10000) def menuItemsSendTheirCommands(): Unit = {
    val ok = ListSelectionOkCommand(2)
    val cancel = ListSelectionCancelCommand()
    val spec: Array[Object] = Array(null, null,
      new MenuEntry("Selection <KM: S>", Array(
        new MenuEntry("Take <SC: control T>", ok),
        new MenuEntry("---"),
        new MenuEntry("Cancel", cancel),
        new MenuEntry("Experts only", cancel, true))),
      new MenuEntry("Help", Array(new MenuEntry("About"))))
    val bar = MenuEntry.makeMenuBar(spec)

    val menu: JMenu = bar.getMenu(0)
    assertEquals("Selection", menu.getText)
    assertEquals('S'.toInt, menu.getMnemonic)
    // Take, separator, Cancel; the expert entry is left out
    assertEquals(3, menu.getItemCount)
    val take: JMenuItem = menu.getItem(0)
    assertEquals("Take", take.getText)
    assertEquals(KeyStroke.getKeyStroke("control T"), take.getAccelerator)
    assertNull(menu.getItem(1))
    // Help goes to the right, after the glue
    assertEquals("Help", bar.getMenu(2).getText)

    menu.getItem(2).doClick()
    take.doClick()
    assertEquals(cancel, TheCommandQueue.recv())
    assertEquals(ok, TheCommandQueue.wait[ListSelectionOkCommand])
  }
}
