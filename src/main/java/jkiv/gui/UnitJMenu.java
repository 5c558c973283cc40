package jkiv.gui;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The open units as items of a menu, from a position on; the items follow the list of open units
 * (one action per unit, which works on that unit) as the GUI updates it.
 */
public class UnitJMenu implements ListDataListener
{
    /** the actions of the open units, in menu order */
    public static final DefaultListModel<Action> openUnits = new DefaultListModel<Action>();

    private final JMenu menu;
    private final int position;
    private int shown = 0;

    public UnitJMenu( JMenu menu, int position )
    {
        this.menu = menu;
        this.position = position;
        openUnits.addListDataListener(this);
        rebuild();
    }

    private void rebuild()
    {
        for (int i = 0; i < shown; i++) menu.remove(position);
        shown = openUnits.size();
        for (int i = 0; i < shown; i++) menu.insert(new JMenuItem(openUnits.get(i)), position + i);
    }

    public void intervalAdded( ListDataEvent e ) { rebuild(); }

    public void intervalRemoved( ListDataEvent e ) { rebuild(); }

    public void contentsChanged( ListDataEvent e ) { rebuild(); }
}
