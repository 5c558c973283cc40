package jkiv.gui.menu;

import javax.swing.JMenu;

/** A menu (an entry with submenus) of the menu bar. */
public class JKivMenu extends JMenu
{
    public JKivMenu( String label )
    {
        super(label);
    }
}
