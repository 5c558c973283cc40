/*
 * Parser token built on a Beaver Symbol that also records the token's absolute character offset
 * and keeps its own copies of line, column and length for the getters.
 */
package kiv.parser;

import beaver.Symbol;

public class Terminal extends Symbol
{
  private final int line;
  private final int column;
  private final int position;
  private final int length;

  public Terminal(final short id, final int line, final int column, final int pos, final int len, final Object value)
  {
    // The superclass receives line, column, length and value but not the offset, so the offset is
    // held only in this class's position field.
    super(id, line, column, len, value);
    this.line = line;
    this.column = column;
    this.position = pos;
    this.length = len;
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
