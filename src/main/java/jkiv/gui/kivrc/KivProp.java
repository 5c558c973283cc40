package jkiv.gui.kivrc;

/**
 * One option of the kivrc file: a name, an optional comment, the default and the current value.
 */
public abstract class KivProp
{
    protected String name;
    protected String comment;
    protected Object defaultVal;
    protected Object value;

    public KivProp( String name, String comment )
    {
        this.name = name;
        this.comment = comment;
    }

    /** the value as it is written into the kivrc file */
    public abstract String valueAsString();

    public void setProperty( Object value )
    {
        this.value = value;
    }
}
