/*
 * Float option whose default and current value both start as one boxed Float. The getters cast the
 * inherited untyped fields back to Float.
 */
package jkiv.gui.kivrc;

public class FloatProp extends KivProp
{
    // CONSTRUCTORS
    
    public FloatProp( String name, float defaultVal )
    {
        this(name, defaultVal, null);
    }
    
    public FloatProp( String name, float defaultVal, String comment )
    {
        super(name, comment);
        // The float is boxed here so that getDefaultFloat and getFloat can cast the stored Object
        // to Float.
        this.defaultVal = new Float(defaultVal);
        this.value = this.defaultVal;
    }

    // METHODS
    
	public String getFullName()
    {
        return name;
    }

    /** returns the option's default value */
    public Float getDefaultFloat()
    {
        return (Float) defaultVal;
    }

    /** returns the option's current value */
    public Float getFloat()
    {
        return (Float) value;
    }

    @Override
	public String valueAsString()
    {
        // The text comes from Float.toString, so 1.5f gives "1.5".
        return getFloat().toString();
    }
}
