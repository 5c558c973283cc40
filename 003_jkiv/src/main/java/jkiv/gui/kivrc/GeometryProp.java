/*
 * Holds a component's geometry, parsed from a string such as "800x600+10+20-1024-768" into six
 * integers by the nested Geometry class. Both getters turn the stored fields into a screen
 * Rectangle through ExtProperties. valueAsString rebuilds the same string layout that the parser
 * reads. The default and current values start as one shared Geometry object.
 */
package jkiv.gui.kivrc;

import java.awt.Rectangle;
import java.util.StringTokenizer;

import jkiv.util.ExtProperties;

/**
 * Stores the geometry of a component.
 *
 *<p> The string form is parsed and stored internally as individual fields.
 */
public class GeometryProp extends KivProp
{
    private static class Geometry
    {
        // x and y are -1 where the string has '*'. See ExtProperties
        // for more info.
        public int x;
        public int y;
        public int w;
        public int h;
        public int maxX;
        public int maxY;

        public Geometry( String stringRep )
        {
            // stringRep is of format 'widthxheight+x+y-maxX-maxY'
            StringTokenizer st = new StringTokenizer(stringRep);
            // Each nextToken call uses "x+-" as delimiters, so "800x600+10+20-1024-768" yields
            // 800, 600, 10, 20, 1024 and 768 in that order. If there are fewer than six tokens,
            // nextToken throws NoSuchElementException. Because '-' is a delimiter, a position
            // can't be written as a negative number.
            String widthStr = st.nextToken("x+-");
            String heightStr = st.nextToken("x+-");
            String xStr = st.nextToken("x+-");
            String yStr = st.nextToken("x+-");
            String maxXStr = st.nextToken("x+-");
            String maxYStr = st.nextToken("x+-");

            // A '*' position is stored as -1. toString maps -1 back to '*', so the marker survives
            // a round trip.
            if (xStr.equals("*")) {
                xStr = "-1";
            }
            if (yStr.equals("*")) {
                yStr = "-1";
            }

            // Any token that is not an integer makes parseInt throw NumberFormatException, which
            // leaves the constructor unfinished.
            this.x = Integer.parseInt(xStr);
            this.y = Integer.parseInt(yStr);
            this.w = Integer.parseInt(widthStr);
            this.h = Integer.parseInt(heightStr);
            this.maxX = Integer.parseInt(maxXStr);
            this.maxY = Integer.parseInt(maxYStr);
        }

        public Rectangle getRectangleForScreen()
        {
            // ExtProperties computes the on-screen rectangle from all six fields. That includes
            // the -1 markers and the maxX and maxY values.
            return ExtProperties.getRectangleFromGeometryData(
                    this.x, this.y, this.w, this.h, this.maxX, this.maxY);
        }

        @Override
		public String toString()
        {
            String xStr = (this.x == -1) ? "*" : String.valueOf(this.x);
            String yStr = (this.y == -1) ? "*" : String.valueOf(this.y);

            // Writes the fields in the order the constructor parses them. For example, w=800,
            // h=600, x=-1, y=20, maxX=1024, maxY=768 gives "800x600+*+20-1024-768".
            return new StringBuilder().
                append(this.w).append('x').append(this.h).append('+').
                append(xStr).append('+').append(yStr).append('-').
                append(this.maxX).append('-').append(this.maxY).toString();
        }

        @Override
		public boolean equals( Object o ) {

            if (!(o instanceof Geometry)) {
                return false;
            }

            Geometry g = (Geometry) o;

            if (this == g) {
                return true;
            }

            // Two geometries are equal only if all six parsed fields match. A '*' position
            // therefore equals only another -1.
            if ((this.x != g.x) ||
                (this.y != g.y) ||
                (this.w != g.w) ||
                (this.h != g.h) ||
                (this.maxX != g.maxX) ||
                (this.maxY != g.maxY)) {
                return false;
            }

            return true;
        }

    }

    // CONSTRUCTORS

    public GeometryProp( String name, String defaultVal, String comment )
    {
        super(name, comment);
        this.defaultVal = new Geometry(defaultVal);
        this.value = this.defaultVal;
    }

    public GeometryProp( String name, String defaultVal )
    {
        this(name, defaultVal, null);
    }

    // METHODS

	public String getFullName()
    {
        return name;
    }

    /** returns the option's default value */
    public Rectangle getDefaultGeometry()
    {
        Geometry g = (Geometry) defaultVal;
        return g.getRectangleForScreen();
    }

    /** returns the option's current value */
    public Rectangle getGeometry()
    {
        Geometry g = (Geometry) value;
        return g.getRectangleForScreen();
    }

    @Override
	public String valueAsString()
    {
        // The value is a Geometry, so this calls Geometry.toString and returns a string the
        // constructor can parse again.
        return value.toString();
    }
}
