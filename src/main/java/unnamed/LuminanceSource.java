/*
 * Base class for a fixed width-by-height grid of 8-bit luminance values, which subclasses hand out
 * one row at a time through getRow. toString turns the grid into a text picture. In this class f
 * returns false, e wraps the source in an InvertedSource, and g throws
 * UnsupportedOperationException unless a subclass overrides it.
 */
package unnamed;

public abstract class LuminanceSource {
  private final int width;
  private final int height;
  
  protected LuminanceSource(int width, int height)
  {
    this.width = width;
    this.height = height;
  }
  
  public final int getHeight()
  {
    return this.height;
  }
  
  public abstract byte[] b();
  
  public abstract byte[] getRow(int y, byte[] row);
  
  public final int getWidth()
  {
    return this.width;
  }
  
  public boolean f()
  {
    return false;
  }
  
  public LuminanceSource e()
  {
    return new InvertedSource(this);
  }
  
  public LuminanceSource g()
  {
    throw new UnsupportedOperationException("This luminance source does not support rotation by 90 degrees.");
  }
  
  // Renders the luminance values as text, one line per row, darker values as denser characters
  @Override
  public final String toString()
  {
    int i = this.width;
    byte[] row = new byte[i];
    StringBuilder result = new StringBuilder(this.height * (i + 1));
    int j = 0;
    while (j < this.height)
    {
      // getRow's return value is used, not the passed buffer, because a subclass may return
      // another array.
      row = getRow(j, row);
      for (int k = 0; k < this.width; k++)
      {
        // Java bytes are signed, so the mask gives 0 to 255. A byte of -56 becomes 200, which
        // falls in the top band and prints a space.
        int m = 0xFF & row[k];
        result.append(m < 64 ? '#' : m < 128 ? '+' : m < 192 ? '.' : ' ');
      }
      result.append('\n');
      j++;
    }
    return result.toString();
  }
}
