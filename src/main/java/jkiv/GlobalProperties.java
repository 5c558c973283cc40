package jkiv;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The user's options of the GUI, read from the kivrc file (~/.kivrc, lines "name = value").
 * Menu short cuts are stored under the property name of their menu entry.
 */
public class GlobalProperties
{
    private static final Properties kivrc = new Properties();

    static {
        File file = new File(System.getProperty("user.home"), ".kivrc");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                kivrc.load(in);
            } catch (IOException e) {
                System.err.println("Cannot read " + file + ": " + e.getMessage());
            }
        }
    }

    /** true if the menu entries meant for experts are shown */
    public static boolean getExpertMode()
    {
        return Boolean.parseBoolean(kivrc.getProperty("expertMode", "false"));
    }

    /** the short cut stored for the menu entry with this property name, or null */
    public static String getMenuShortCut( String propName )
    {
        return kivrc.getProperty(propName);
    }
}
