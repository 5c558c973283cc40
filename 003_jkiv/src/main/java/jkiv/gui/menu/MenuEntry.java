package jkiv.gui.menu;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import jkiv.GlobalProperties;
import jkiv.gui.UnitJMenu;
import jkiv.gui.util.JKivMenuItem;

import kiv.communication.Command;

/**
 * A menu specification entry; turns the specification into a MenuBar.
 *
 *<p> Public methods of note:
 *<pre>
 *makeMenuBar
 *</pre>
 */
public class MenuEntry
{
    private String menuPath  = null; // Used to keep track of where we are in the menu hierarchy; used to set the propName.
    private String label     = null;
    private Command command  = null;
    private String tip       = null;
    private String shortCut  = null; // string of shortcut to be read, parsed, and used for KeyStroke.getKeyStroke(String).
    private int mnemonic;            // mnemonic to use for this menu item
    private boolean mnemonicp = false; // flag to note whether there is indeed a mnemonic.
    private boolean expert = false; // only show this menu in expert mode?
    private MenuEntry[] submenus = null;
    private List<JMenuItem> createdMenuItems  = new ArrayList<JMenuItem>(1); // list of KIVMenuItem's corresponding to this "menu".

    /**
     * Holds every leaf entry in construction order, including leaves that expert mode later hides.
     * Nothing here ever removes an entry.
     */
    private static List<MenuEntry> allMenuEntries = new ArrayList<MenuEntry> (200); // list of menu entries used to generate list of preferences.

    /** Returns an unmodifiable list of all leaf menu entries. */
    public static List<MenuEntry> allMenuEntries() {
        return Collections.unmodifiableList(allMenuEntries);
    }

    public MenuEntry( String label, MenuEntry[] submenus )
    {
        this(label, false, submenus, null, null);
    }
    
    public MenuEntry( String label, boolean expert, MenuEntry[] submenus )
    {
        this(label, expert, submenus, null, null);
    }

    public MenuEntry( String label, boolean expert )
    {
        this(label, expert, null, null, null);
    }

    
    public MenuEntry( String label )
    {
        this(label, false, null, null, null);
    }

    public MenuEntry( String label, String tip )
    {
        this(label, false, null, tip, null);
    }

    public MenuEntry( String label, String tip, Command command )
    {
        this(label, false, null, tip, command);
    }
    
    public MenuEntry( String label, Command command )
    {
        this(label, false, null, null, command);
    }
    
    public MenuEntry( String label, Command command, boolean expert )
    {
        this(label, expert, null, null, command);
    }

    /** ctor for submenus and commands. */
    public MenuEntry( String label, boolean expert, MenuEntry[] submenus, String tip, Command command )
    {
        this.expert = expert;
        this.submenus = submenus;
        this.tip = tip;
        this.command = command;
                
        // see if a mnemonic is specified allowing forms:
        // (1) Mnemonic <KM: char>  e.g., Mnemonic <KM: M>
        // Note: case sensitive specification of char; must be A-Z and 0-9, others are rejected.
        // (2) Mnemonic <SC: spec>  e.g., Mnemonic <SC: alt control G>; see javax.swing.KeyStroke.getKeyStroke(String) for legal spec.
        // Keystroke spec, usually "modifiers* (pressed|released)? key".
        int index = label.indexOf(" <KM: ");
        // The character after "<KM: " is taken as the key code. VK_A..VK_Z and VK_0..VK_9 equal
        // the codes of 'A'-'Z' and '0'-'9', so lowercase letters are rejected.
        if (index != -1) {
            this.mnemonic = label.charAt(index + " <KM: ".length());
            if ( this.mnemonic >= KeyEvent.VK_A && this.mnemonic <= KeyEvent.VK_Z
                 || this.mnemonic >= KeyEvent.VK_0 && this.mnemonic <= KeyEvent.VK_9) {
            	this.mnemonicp = true;
            } else {
                System.err.println("Unsupported mnemonic detected: "+(char)this.mnemonic);
            }
            // Removes exactly the length of " <KM: X>", so the tag must be one character followed
            // by '>'. For example, "Open <KM: O>" becomes "Open". A rejected mnemonic is still
            // removed from the label.
            label = label.substring(0,index)+label.substring(index + " <KM: X>".length());
        }
        // see if a keystroke shortcut is specified
        index = label.indexOf(" <SC: ");
        // The KM tag has already been removed here. So the SC tag only has to end the remaining
        // label: "Save <SC: control S>" gives shortCut "control S" and label "Save".
        if (index != -1) {
            this.shortCut = label.substring(index + " <SC: ".length(), label.length()-1);
            label = label.substring(0,index);
        }

        this.label   = label;
        // add _leaf_ menu entries to the static _list_ of menu items:
        if (!hasSubs()) allMenuEntries.add(this);
    }

    /** Initialize the menuPath. */
    public void setMenuPath(String menuPath) {
        this.menuPath = menuPath;
    }
    /** get the menuPath of this menu item. */
    public String getMenuPath() {
        return menuPath;
    }

    public String getLabel() { return this.label; }

    public boolean isSeparator() {
        // Separators are rendered by addSeparator in the parent and never go through createMenu.
        return this.label.equals("---");
    } 

    public Command getCommand() { return this.command; }

    public String getTipText() { return this.tip; }

    public String getShortCut() { return this.shortCut; }

    public int getMnemonic() { return this.mnemonic; }

    /** the property name of this menu item: menuPath|label, with spaces in the label replaced by dots */
    public String getPropName() {
        // For example, path "menu|File" and label "Save As" give "menu|File|Save.As". createMenu
        // sets the path before this is used for submenus and accelerators.
        return this.menuPath + '|' + this.label.replace(' ','.');
    }
    
    // questions:
    
    public boolean expertsOnly() {
        return this.expert;
    }

    public boolean hasTipText() {
        if (this.tip != null) return true; else return false;
    }

    public boolean hasMnemonic() {
        return this.mnemonicp;
    }

    public boolean hasShortCut() {
        if (this.shortCut != null) return true; else return false;
    }

    public boolean hasSubs() {
        if (this.submenus != null) return true; else return false;
    }


    /**
     * create a JMenuItem corresponding to this "menu"/"submenu".
     * @param parent : only used for figuring out what kind of actionListener to generate.
     * @return JMenuItem
     */
    public JMenuItem createMenu( JMenu parent, int depth, String menuPath )
    {
        // return null here if this is an expert menu and we're not in expert mode
        if (expertsOnly() && !GlobalProperties.getExpertMode()) return null;
        JMenuItem jkm = null;
        // record the fact that this is at the menuPath position;
        // used to set the property name for subMenus.
        setMenuPath(menuPath);

        // Top-level entries get a null parent, so a leaf at the top level gets no action listener.
        if (hasSubs()) {
            jkm = new JKivMenu(getLabel());
        } else {
            jkm = new JKivMenuItem(getLabel());
            addActionListener( jkm, parent, command );
        }
        if (hasMnemonic()) {
            jkm.setMnemonic(mnemonic);
        }
        // this should be after anything that messes with colors:
        jkm.setBackground(null);
        
        if (hasTipText()) {
            jkm.setToolTipText(getTipText());
        }
        // if we have submenus, recurse over them and add results
        // as submenus to current menu
        if (hasSubs()) {
            // jkm should be a JMenu (jkivmenu)
            JMenu jm = (JMenu) jkm;
            for (int i=0; i<submenus.length; i++) {
                MenuEntry sme = submenus[i];
                if (sme.isSeparator()) {
                    jm.addSeparator();
                } else {
                    // Children take this entry's property name as their path, so names chain from
                    // "menu" downwards.
                    JMenuItem jsmi = sme.createMenu( (JMenu)jkm, depth + 1, getPropName() );
                    // The "<Open Units>" item is dropped here. Its addActionListener call has
                    // already attached a UnitJMenu at the end of the parent.
                    if (jsmi != null && !jsmi.getText().equals("<Open Units>")) {
                        jkm.add(jsmi);
                    }
                }

            }
        } else {
            // set the accelerator if one exists. Use value from properties
            // file if that is available, else the one specified in the menu
            String sc = GlobalProperties.getMenuShortCut(getPropName());
            // A short cut stored in the properties file overrides the one given in the label.
            if (sc == null) {
                sc = getShortCut();
            }
            if (sc != null) {
                jkm.setAccelerator(KeyStroke.getKeyStroke(sc));
            }
            // keep track of JKivMenuItem that corresponds to this menu.
            this.createdMenuItems.add(jkm);
        }
        return jkm;
    }

    

    /** Sets the short cut for this menu item, if possible.
     * Updates every created instance of this menu item.
     */
    public void setShortCut(String shortCut) {
        // This is a reference comparison. Only the same object, or null twice, returns early; an
        // equal but separate string still reapplies the accelerator.
        if (shortCut==this.shortCut) return;
        this.shortCut = shortCut;
        // An empty or unparsable spec yields a null KeyStroke, which clears the accelerator on
        // every item.
        KeyStroke ks = (hasShortCut()) ? KeyStroke.getKeyStroke(shortCut) : null;
        // Updates every item built so far. The list grows with each createMenu call and is never
        // cleared.
        for (JMenuItem jmi : this.createdMenuItems) jmi.setAccelerator(ks);
    }

    /** Define actionListener for action of current menu */
    public void addActionListener( JMenuItem jmi, JMenu m, Command command )
    {
        if (jmi == null|| m == null) return;
        if (jmi.getText().equals("<Open Units>")) {
            // connect it with a UnitJMenu
            new UnitJMenu(m, m.getItemCount());
            return;
        }
        ActionListener action = null;

        // Special actions are chosen by visible text: "Stop" under "Control", and any item
        // starting with "Find" under "Goal". Every other leaf runs its Command.
        if (!hasSubs()) {
            // this menu is a leaf
            
            // special actions
            if (m.getText().equals("Control") &&
                    jmi.getText().equals("Stop")) {
                // menu item with special stop action
                action = JKivMenuAction.actionStop();
            }
            else if (m.getText().equals("Goal") &&
                    jmi.getText().startsWith("Find")) {
                action = JKivMenuAction.findAction();
            }
            // default
            else {
                action = JKivMenuAction.commandActionListener(command);
            }
            jmi.addActionListener(action);
        }
    }

    /** Builds the menu bar from the given menu entries. */
	public static JKivMenuBar makeMenuBar( Object[] menubar )
    {
        if (menubar == null) return null;
        JKivMenuBar mb = new JKivMenuBar();
        // Indexes 0 and 1 are ignored. Any non-null entry from index 2 on must be a MenuEntry, or
        // the cast throws ClassCastException.
        for (int j=2; j<menubar.length; j++) { // the first 2 entries are skipped
            MenuEntry me = (MenuEntry) menubar[j];
            if (me != null) {
                JMenuItem kjm = me.createMenu( null, 0, "menu" );
                // The glue is added before Help, so Help and every menu after it sit at the right
                // edge of the bar.
                if (kjm != null) {
                    // the Help menu goes to the right
                    if (kjm.getText().equals("Help")) mb.add(Box.createHorizontalGlue());
                    mb.add(kjm);
                }
            }
        }
        return mb;
    }    

}
