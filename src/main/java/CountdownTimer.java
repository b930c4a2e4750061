/**
 * Holds a timer's settings alongside several string and byte tables; formatRemaining turns an
 * input time into remaining time as zero-padded text, and clear drops the string and array
 * references.
 */
public final class CountdownTimer
{
  String label;
  String text;
  byte kind;
  int duration;
  short count;
  byte ordinal;
  boolean finished = false;
  boolean timed;
  boolean looping;
  int totalSeconds;
  int startOffset;
  byte[] data = null;
  String[] labels = null;
  short[][] matrix = null;
  String[] names = null;
  byte[] codes = null;
  byte[] flags = null;
  String[] texts = null;

  /**
   * Returns an empty string unless timed is set. Remaining is totalSeconds minus the time elapsed
   * since startOffset; when time is below startOffset, the negative difference is wrapped by
   * adding 16777215 and taking the remainder.
   */
  public final String formatRemaining(int time)
  {
    String str = "";
    if (this.timed)
    {
      if (time >= this.startOffset)
        time = this.totalSeconds - (time - this.startOffset);
      else
        time = this.totalSeconds - (time - this.startOffset + 16777215) % 16777215;
      // Remaining below 10, including negative values, shows all zeros. Otherwise 36000, 600 and
      // 10 split the value: 37250 gives 1, then 1250/600 = 2, then 50/10 = 5, so "01:02:05". A
      // field of 10 or more is printed without padding.
      if (time >= 10)
      {
        int i = time / 36000;
        int j = (time -= i * 36000) / 600;
        int k = (time -= j * 600) / 10;
        str = i >= 10 ? str + i + ":" : new StringBuffer(String.valueOf(str)).append("0").append(i).append(":").toString();
        str = j >= 10 ? str + j + ":" : new StringBuffer(String.valueOf(str)).append("0").append(j).append(":").toString();
        str = k >= 10 ? str + k : new StringBuffer(String.valueOf(str)).append("0").append(k).toString();
      }
      else
      {
        str = "00:00:00";
      }
    }
    return str;
  }

  /**
   * Numeric fields, booleans and matrix are left as they are.
   */
  public final void clear()
  {
    this.data = null;
    this.labels = null;
    this.label = null;
    this.text = null;
    this.names = null;
    this.codes = null;
    this.flags = null;
    this.texts = null;
  }
}
