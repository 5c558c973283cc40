package jkiv.gui.util;

import javax.swing.JMenuItem;

/** A leaf of the menus. */
public class JKivMenuItem extends JMenuItem
{
    public JKivMenuItem( String label )
    {
        super(label);
    }
}
