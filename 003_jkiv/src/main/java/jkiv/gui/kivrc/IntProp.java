/*
 * Integer option whose default and current value both start as one boxed Integer. The getters cast
 * the inherited untyped fields back to Integer.
 */
package jkiv.gui.kivrc;

public class IntProp extends KivProp
{
    // CONSTRUCTORS
    
    public IntProp( String name, int defaultVal )
    {
        this(name, defaultVal, null);
    }
    
    public IntProp( String name, int defaultVal, String comment )
    {
        super(name, comment);
        // The int is boxed here so that getDefaultInt and getInt can cast the stored Object to
        // Integer.
        this.defaultVal = new Integer(defaultVal);
        this.value = this.defaultVal;
    }

    // METHODS
    
	public String getFullName()
    {
        return name;
    }

    /** returns the option's default value */
    public Integer getDefaultInt()
    {
        return (Integer) defaultVal;
    }

    /** returns the option's current value */
    public Integer getInt()
    {
        return (Integer) value;
    }

    @Override
	public String valueAsString()
    {
        // The text is Integer.toString, so 42 gives "42".
        return getInt().toString();
    }
}
