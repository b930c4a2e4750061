/*
 * Draws the current animation frame of a tile through the owner's scene, picking the frame from
 * the owner's frame counter.
 */
import javax.microedition.lcdui.Graphics;

public final class TileDrawer {

	public ActionDispatcher owner;

	public byte frameCount, cursorX = 0, cursorY = 0;
	public byte[] tiles;

	public final void draw(Graphics g, int px, int py, boolean flipH, boolean flipV)
	{
		// Each frame takes three bytes in tiles: two values passed to drawTile, then flags, where
		// 0x80 skips drawing and 0x02 and 0x01 invert the horizontal and vertical flips.
		int p = owner.frameCount % this.frameCount;
		p *= 3;
		if((this.tiles[p + 2] & (byte)0x80 ) != 0) return;
		if((this.tiles[p + 2] & 0x02) > 0)	flipH = !flipH;
		if((this.tiles[p + 2] & 0x01) > 0)	flipV = !flipV;
		
		this.owner.scene.drawTile(g, this.tiles[p], this.tiles[p+1], px , py , flipH, flipV);
	}
}
