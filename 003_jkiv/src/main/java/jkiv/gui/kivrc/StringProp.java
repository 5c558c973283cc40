/*
 * String option whose default and current value start as the same string. setString passes new
 * text to the inherited setProperty, and valueAsString returns the current string unchanged.
 */
package jkiv.gui.kivrc;

public class StringProp extends KivProp
{
    // CONSTRUCTORS
    
    public StringProp( String name, String defaultVal )
    {
        this(name, defaultVal, null);
    }
    
    public StringProp( String name, String defaultVal, String comment )
    {
        super(name, comment);
        this.defaultVal = defaultVal;
        this.value = this.defaultVal;
    }

    // METHODS
    
	public String getFullName()
    {
        return name;
    }

    /** returns the option's default value */
    public String getDefaultString()
    {
        return (String) defaultVal;
    }

    /** returns the option's current value */
    public String getString()
    {
        return (String) value;
    }
    
    @Override
	public String valueAsString()
    {
        // Returns the stored string itself, so a null value gives null here rather than text.
        return getString();
    }

    public void setString( String s )
    {
        // The update goes through the inherited setProperty rather than writing the value field
        // directly.
        setProperty(s);
    }
}
