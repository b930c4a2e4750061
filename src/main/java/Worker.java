/*
 * Models an item with a category, name, tier, progress, rank, experience and per-slot arrays. It
 * draws the item as a 166-wide panel, a stats view or a slot list. Images come from the static
 * imageCache, shared by all instances and keyed by imageId as a string. allocate must run, with
 * slotCount already set, before drawUsageList can show slots. Panel content beyond the frame is
 * drawn only when opened is true.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Worker
{
  /**
   * Indexed by category, so category must be 0 to 2.
   */
  private static String[] categoryLabels = { "[All Products]", "[Бутик]", "[Acura]" };
  public short imageId;
  public byte bonus;
  public String name = "Магия";
  public byte category = 0;
  public byte tier;
  public int progress;
  public short rank;
  public int experience;
  public int maxExperience;
  public byte minLevel;
  public byte maxLevel;
  public byte slotCount;
  public String[] names = null;
  public byte[] usageTypes = null;
  public short[] slotValues = null;
  public byte[] levels = null;
  public short[] costs = null;
  /**
   * A key missing from this cache just leaves the image undrawn.
   */
  public static Hashtable imageCache = new Hashtable();

  private Image image = null;
  public byte magicLevel;
  public boolean opened = false;
  public boolean installed = false;
  public byte[] viewPulls = new byte[2];

  public Worker()
  {
    this.opened = false;
    this.installed = false;
  }

  public final void allocate(byte count)
  {
    // A non-positive count leaves all arrays null. slotValues is sized by slotCount rather than
    // count, so slotCount must be set before this call.
    if (count <= 0)
      return;
    this.names = new String[count];
    this.usageTypes = new byte[count];
    this.slotValues = new short[this.slotCount];
    this.levels = new byte[count];
    this.costs = new short[count];
  }

  public final void drawPanel(int x, int y, Graphics g, boolean bordered, boolean selected)
  {
    y += 4;
    // After y moves down 4, the panel is four font lines tall minus 4 pixels; selected picks a
    // different fill value.
    if (selected)
      GameUiUtils.drawOutlinedRect(x, y, 166, (GameConfig.fontHeight << 2) - 4, 4473924, g);
    else
      GameUiUtils.drawOutlinedRect(x, y, 166, (GameConfig.fontHeight << 2) - 4, 1184274, g);
    if (bordered)
    {
      // When bordered, installed picks -2 as the frame value; otherwise the frame uses the
      // unselected fill value.
      if (this.installed)
        GameUiUtils.drawRaisedFrame(x, y, 166, (GameConfig.fontHeight << 2) - 4, -2, g);
      else
        GameUiUtils.drawRaisedFrame(x, y, 166, (GameConfig.fontHeight << 2) - 4, 1184274, g);
    }
    if (this.opened)
    {
      // An imageId of -1 means there is no image to look up.
      if (this.imageId != -1)
      {
        this.image = ((Image)imageCache.get(String.valueOf(this.imageId)));
        if (this.image != null)
          g.drawImage(this.image, x + 10, y + 2, GameConfig.anchor);
      }
      GameUiUtils.drawTextWithShadow(getTitle(), x + 30, y + 2, GameConfig.anchor, -1, 16762624, g);
      // tier indexes both holeNames and elementColors, so it must be in range for both.
      GameUiUtils.drawTextWithShadow(GameConfig.holeNames[this.tier], x + 10, y + 3 + GameConfig.fontHeight, GameConfig.anchor, -1, GameConfig.elementColors[this.tier], g);
      GameUiUtils.drawTextWithShadow(SpriteRenderer.formatFixedPoint(this.progress, 2) + "%", x + 10 + GameConfig.fontHeight, y + GameConfig.fontHeight + 3, GameConfig.anchor, -1, GameConfig.elementColors[this.tier], g);

      if (this.installed)
        GameUiUtils.drawTextWithShadow("Была установлена", 166, y + GameConfig.fontHeight + 3, GameConfig.anchorTopRight, -1, 16762624, g);
      else
        GameUiUtils.drawTextWithShadow("Не загружена", 166, y + GameConfig.fontHeight + 3, GameConfig.anchorTopRight, -1, 16762624, g);
      GameUiUtils.drawTextWithShadow("Rank:" + this.rank, x + 10, y + (GameConfig.fontHeight << 1) + 5, GameConfig.anchor, -1, 16762624, g);
      // Integer percent: 45 of 60 gives 4500/60 = 75, and a maxExperience of 0 throws
      // ArithmeticException. Right-aligned text anchors at x 166 whatever x is.
      GameUiUtils.drawTextWithShadow("Опыт работы:" + this.experience * 100 / this.maxExperience + "%", 166, y + (GameConfig.fontHeight << 1) + 5, GameConfig.anchorTopRight, -1, 16762624, g);
    }
  }

  public final void drawStats(int x, int y, Graphics g)
  {
    // Draws the bordered, unselected panel at a fixed (5, 28). The lines below start at 28 + four
    // font lines + 10, which leaves 10 pixels under the panel's bottom edge.
    drawPanel(5, 28, g, true, false);
    if (this.opened)
    {
      GameUiUtils.drawTextWithShadow("Опыт работы:" + this.experience + "/" + this.maxExperience, 5, 28 + (GameConfig.fontHeight << 2) + 10, GameConfig.anchor, -1, 16777215, g);

      GameUiUtils.drawTextWithShadow("Умелое степень:" + this.magicLevel, 5, 28 + GameConfig.fontHeight * 5 + 10, GameConfig.anchor, -1, 16777215, g);

      GameUiUtils.drawTextWithShadow("Таяние просмотров:" + this.viewPulls[0] + "/" + this.viewPulls[1], 5, 28 + GameConfig.fontHeight * 6 + 10, GameConfig.anchor, -1, 16777215, g);
    }
  }

  public final void drawUsageList(int x, int y, Graphics g, byte usageType)
  {
    // The title goes at (10, 115), and slot b goes on line b+1 below it. names must hold at least
    // slotCount entries.
    GameUiUtils.drawTextWithShadow(getTitle(), 10, 115, GameConfig.anchor, -1, 16762624, g);
    if (this.names == null)
      return;
    // usageType -1 adds no suffix. A slot whose type equals usageType, or is 5, gets the usable
    // suffix and any other slot the unused one, so usageType 2 with types {2,5,3} marks the first
    // two as usable. Slot type -1 is drawn in 16777215, and other types in elementColors[type].
    for (byte b = 0; b < this.slotCount; b = (byte)(b + 1))
      GameUiUtils.drawTextWithShadow(this.names[b] + (usageType == -1 ? "" : usageType == this.usageTypes[b] ? "(Могут быть использованы)" : this.usageTypes[b] == 5 ? "(Могут быть использованы)" : "(Не используется)"), 10, 115 + GameConfig.fontHeight * (b + 1), GameConfig.anchor, -1, this.usageTypes[b] == -1 ? 16777215 : GameConfig.elementColors[this.usageTypes[b]], g);
  }

  public final String getTitle()
  {
    String str = categoryLabels[this.category] + this.name;
    // Category 1, name Магия and bonus 3 give [Бутик]Магия(+3).
    if (this.bonus > 0)
      str = str + "(+" + this.bonus + ")";
    return str;
  }

  public final byte countUsed()
  {
    byte b = 0;
    // Counts slots whose usageType is not -1; a null array gives 0.
    if (this.usageTypes == null)
      return b;
    for (int i = 0; i < this.usageTypes.length; i++)
      if (this.usageTypes[i] != -1)
        b = (byte)(b + 1);
    return b;
  }
}
