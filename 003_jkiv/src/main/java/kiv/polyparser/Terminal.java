package kiv.polyparser;

import beaver.Symbol;

/** Wrapper to enhance a KIV terminal symbol with position information recorded by the lexer */
public class Terminal extends Symbol
{
	/**
	 * These fields keep the values exactly as the lexer passed them, so the getters do not depend
	 * on how Symbol stores its own position data.
	 */
	private final int line;
	private final int column;
	private final int position;
	private final int length;

	public Terminal(short id, int line, int column, int position, int length, Object value)
	{
		// The position argument is not passed to Symbol. It is kept only in this class and can be
		// read only through getPosition.
		super(id, line, column, length, value);
		this.line = line;
		this.column = column;
		this.position = position;
		this.length = length;
	}

	public int getLine()
	{
		return line;
	}

	public int getColumn()
	{
		return column;
	}

	public int getPosition()
	{
		return position;
	}

	public int getLength()
	{
		return length;
	}
}
