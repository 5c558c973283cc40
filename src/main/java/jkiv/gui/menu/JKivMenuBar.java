package jkiv.gui.menu;

import javax.swing.JMenuBar;

/** The menu bar built by MenuEntry.makeMenuBar. */
public class JKivMenuBar extends JMenuBar
{
}
