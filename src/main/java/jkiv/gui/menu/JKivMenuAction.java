package jkiv.gui.menu;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import kiv.communication.Command;
import kiv.communication.TheCommandQueue;

/** The actions of the menu items. */
public class JKivMenuAction
{
    /** Stops the command the backend is working on. */
    public static ActionListener actionStop()
    {
        return e -> TheCommandQueue.interruptBackend();
    }

    /**
     * Asks for a text and selects its next occurrence (after the caret, then from the start) in
     * the text component that had the focus, e.g. the goal.
     */
    public static ActionListener findAction()
    {
        return e -> {
            Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if (!(owner instanceof JTextComponent)) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            JTextComponent text = (JTextComponent) owner;
            String what = JOptionPane.showInputDialog(text, "Find:", "Find", JOptionPane.QUESTION_MESSAGE);
            if (what == null || what.isEmpty()) return;
            String content;
            try {
                content = text.getDocument().getText(0, text.getDocument().getLength());
            } catch (BadLocationException ex) {
                return;
            }
            int at = content.indexOf(what, text.getSelectionEnd());
            if (at < 0) at = content.indexOf(what);
            if (at < 0) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                text.select(at, at + what.length());
                text.requestFocusInWindow();
            }
        };
    }

    /** Sends the command of the menu item to the backend; an entry without a command does nothing. */
    public static ActionListener commandActionListener( Command command )
    {
        return e -> {
            if (command != null) TheCommandQueue.send(command);
        };
    }
}
