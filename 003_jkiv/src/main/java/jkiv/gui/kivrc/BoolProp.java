/*
 * Boolean option whose default and current value both start as the given flag. The getters cast
 * the inherited untyped fields back to Boolean.
 */
package jkiv.gui.kivrc;

public class BoolProp extends KivProp
{
    // CONSTRUCTORS
    
    public BoolProp( String name, boolean defaultVal )
    {
        this(name, defaultVal, null);
    }
    
    public BoolProp( String name, boolean defaultVal, String comment )
    {
        super(name, comment);
        this.defaultVal = defaultVal;
        // The current value starts as the same object as the default, so a new option reports its
        // default.
        this.value = this.defaultVal;
    }

    // METHODS
    
	public String getFullName()
    {
        return name;
    }

    /** returns the option's default value */
    public Boolean getDefaultBool()
    {
        return (Boolean) defaultVal;
    }

    /** returns the option's current value */
    public Boolean getBool()
    {
        return (Boolean) value;
    }

    @Override
	public String valueAsString()
    {
        // The text is Boolean.toString, for example "true".
        return getBool().toString();
    }
}
