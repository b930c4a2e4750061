public final class SlotInfo2
{
  public int amount;
  public short count;
  String label;
  String tag;
  /**
   * state starts at -1 and level at 1 until they are assigned.
   */
  byte state = -1;
  byte level = 1;
  boolean active = false;
  public Emitter target = null;
}
