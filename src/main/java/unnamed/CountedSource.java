/*
 * Wraps a Source together with a width and height given to SizedSource, plus a counter that starts
 * at zero and goes up by one on each increment call.
 */
package unnamed;

final class CountedSource extends SizedSource
{
  private int count;
  private final Source source;
  
  CountedSource(int width, int height, Source source)
  {
    super(width, height);
    this.source = source;
  }
  
  int getCount()
  {
    return this.count;
  }
  
  Source getSource()
  {
    return this.source;
  }
  
  void increment()
  {
    this.count = (1 + this.count);
  }
}
