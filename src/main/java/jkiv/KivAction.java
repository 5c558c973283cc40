package jkiv;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import kiv.communication.Command;
import kiv.communication.TheCommandQueue;

/** A GUI action (context menu, button) that sends its command to the backend. */
public class KivAction extends AbstractAction
{
    private final Command command;

    public KivAction( String label, Command command )
    {
        super(label);
        this.command = command;
    }

    public void actionPerformed( ActionEvent e )
    {
        TheCommandQueue.send(command);
    }
}
