/*
 * Option for a menu entry's keyboard shortcut. It is named by the entry's property name, its
 * default is the KeyStroke parsed from the entry's own shortcut string, and its current value
 * comes from the given string or falls back to the default. apply sends the current value back as
 * text to MenuEntry.setShortCut, which parses it again for every menu item created for that entry.
 */
package jkiv.gui.kivrc;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import jkiv.gui.menu.MenuEntry;

public class MenuEntryProp extends KivProp
{
    private MenuEntry me = null;
    
    public MenuEntryProp( MenuEntry me, String shortCut, String comment )
    {
        // getPropName joins the entry's menuPath, which only createMenu sets, with its label. An
        // entry not yet built into a menu gives a name starting with "null|".
        super(me.getPropName(), comment);
        // KeyStroke.getKeyStroke(String) returns null for a null or malformed string, so an entry
        // without a shortcut has a null default.
        this.defaultVal = KeyStroke.getKeyStroke(me.getShortCut());
        // use default value if shortCut is null
        this.value = (shortCut != null) ? KeyStroke.getKeyStroke(shortCut) : this.defaultVal;
        this.me = me;
    }
    
    public MenuEntryProp( MenuEntry me, String shortCut )
    {
        this(me, shortCut,
        "Configure accelerators (short cuts) for menu items.\n" +
                "Note that not all possible combinations will work.\n\n" +
        "Good combinations are " +
        "\"(shift | alt | control)* (A-Z0-9,F2-F12)\".");
    }
    
	public void apply()
    {
        if (this.me != null) {
            // When the value is null, valueAsString gives "". setShortCut then parses "" to no
            // KeyStroke, which clears the accelerators.
            me.setShortCut(this.valueAsString());
        }
    }

    
	public String getFullName() {
        return name;
    }

    /** returns the option's default value */
    public KeyStroke getDefaultKeyStroke()
    {
        return (KeyStroke) this.defaultVal;
    }

    /** returns the option's current value */
    public KeyStroke getKeyStroke()
    {
        return (KeyStroke) this.value;
    }

    @Override
	public String valueAsString() {
        if (this.value == null) {
            return "";
        }
        KeyStroke ks = getKeyStroke();
        StringBuffer s = new StringBuffer();
        // Modifiers are written in the words getKeyStroke(String) accepts, in the fixed order alt,
        // shift, control, meta, altGraph, so the text can be parsed back.
        if ((ks.getModifiers() & InputEvent.ALT_MASK) == InputEvent.ALT_MASK)
            s.append("alt ");
        if ((ks.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK)
            s.append("shift ");
        if ((ks.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)
            s.append("control ");
        if ((ks.getModifiers() & InputEvent.META_MASK) == InputEvent.META_MASK)
            s.append("meta ");
        if ((ks.getModifiers() & InputEvent.ALT_GRAPH_MASK) == InputEvent.ALT_GRAPH_MASK)
            s.append("altGraph ");
        if (ks.getKeyEventType() == KeyEvent.KEY_TYPED){
            s.append("typed ");
            s.append(ks.getKeyChar());
        } else {
            if (ks.getKeyEventType() == KeyEvent.KEY_PRESSED){
                s.append("pressed ");
            } else if (ks.getKeyEventType() == KeyEvent.KEY_RELEASED){
                s.append("released ");
            }
            // The key name is the last space-separated word of KeyStroke.toString(). For example,
            // control+shift+F5 gives "shift control pressed F5".
            s.append(ks.toString().substring(ks.toString().lastIndexOf(' ') + 1));
        }
        return s.toString();
    }

	public String getColumnNameForValue() {
        return "Menu";
    }
}
