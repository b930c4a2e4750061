/*
 * Holds a world map made of cells plus a list of linked objects, draws the visible part of the map
 * and moves a selection between objects with an eased scroll. load parses the stream into a tile
 * buffer with 4 bytes per cell and into MapNode objects, fetches the tile image and centres the
 * view on the first object. focusObject follows the selected object's link in a direction and sets
 * up a 10-step scroll that update plays out one step per call. Each step goes through scrollTo,
 * which clamps the view and recomputes the visible cell range that paintBackground then draws,
 * together with the selected object.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class TileMap extends GridView {

	/**
	 * Plane p uses planeMaskA[p] and planeMaskB[p] as its two drawTile flags, so bits 0..5 of a
	 * cell's code byte cover three planes.
	 */
	private static final byte[]		planeMaskA	= { 1, 4, 16 };
	private static final byte[]		planeMaskB	= { 2, 8, 32 };

	private MapNode[]				objects;
	private Hashtable				objectsById;
	public MapNode					selected;

	/**
	 * Scroll state: positions are in pixels, velocities and accelerations in thousandths of a
	 * pixel per step, and scrollStep counts up to 10.
	 */
	private boolean					scrolling	= false;
	private int						targetX		= 0;
	private int						targetY		= 0;
	private int						startX		= 0;
	private int						startY		= 0;
	private int						velX		= 0;
	private int						velY		= 0;
	private int						accX		= 0;
	private int						accY		= 0;
	private int						scrollStep	= 0;
	private int						tick		= 0;

	public TileMap() {
		type = ResourceCache.TYPE_WMP;
		layer = 10;
		setCellSize(8, 8);

		setBounds(0, 25, 176, 174);
	}

	public final void reset() {
		super.reset();
		objects = null;
		selected = null;
		if (scene != null) {
			// The tile image was fetched from the cache in load and is released here by its key.
			ResourceCache.releaseCached(ResourceCache.TYPE_IMG, scene.key);
			scene = null;
		}
	}

	public final MapNode findObject(int id) {
		// Keys are the id's decimal string; a Hashtable returns null for an unknown id, and the
		// table is filled only by load.
		return (MapNode) objectsById.get(String.valueOf(id));
	}

	public final boolean load(InputStream data) {
		try {
			// The header string and the next four bytes are skipped.
			SpriteRenderer.readString(data);

			data.read();
			data.read();
			data.read();
			data.read();

			enabled = (short) data.read();

			mapColumns = SpriteRenderer.readShort(data);
			mapRows = SpriteRenderer.readShort(data);
			mapWidth = mapColumns * cellWidth;
			mapHeight = mapRows * cellHeight;
			backColor = SpriteRenderer.readInt(data);

			// Four bytes per cell: the code byte and up to three plane bytes.
			buffer = new byte[mapRows * mapColumns << 2];
			int buffIndex = 0;

			int inc = 0;
			for (int j = 0; j < mapRows; j++) {
				for (int i = 0; i < mapColumns; i++) {

					{
						// first byte holds the plane count in its top two bits
						final int code = data.read();
						if (code != 0) {
							buffer[buffIndex] = (byte) code;
							// The top two bits give the number of plane bytes that follow (0..3),
							// and the low bits keep the plane flags. A zero code reads nothing and
							// leaves the slot zero, which paintBackground skips. Example: 0x85
							// means two planes, with the planeMaskA bit set for planes 0 and 1.
							inc = ((code & 0xFF) >> 6);
							data.read(buffer, buffIndex + 1, inc);
						}
						buffIndex += 4;
					}
				}
			}

			{
				final int count = data.read();
				// The table is created even when there are no objects, so findObject has a table
				// to search after any load.
				objectsById = new Hashtable();

				if (count > 0) {
					objects = new MapNode[count];
					MapNode node;

					for (int i = 0; i < count; i++) {
						node = new MapNode(this);
						node.id = (short) data.read();
						node.areaId = (short) (node.id + node.world.getId() * 100);
						node.kind = (byte) data.read();
						node.cellX = SpriteRenderer.readShort(data);
						node.name = SpriteRenderer.readString(data);
						node.cellY = SpriteRenderer.readShort(data);
						// A stored cellY of -1 means it takes cellX's value.
						if (node.cellY == -1) {
							node.cellY = node.cellX;
						}
						node.state = (byte) data.read();
						node.x = (short) data.read();
						node.y = (short) data.read();
						node.width = (short) data.read();
						node.height = (short) data.read();

						// area is stored in cells, convert to pixels
						node.x *= node.world.cellWidth;
						node.y *= node.world.cellHeight;
						node.width *= node.world.cellWidth;
						node.height *= node.world.cellHeight;

						node.labelX = (short) (node.x + node.width / 2);
						node.labelY = (short) (node.y + node.height / 2);

						objects[i] = node;
						objectsById.put(String.valueOf(node.id), node);
					}

					// Links follow all node records in the stream, so they are read in a second
					// pass once every node is built and indexed.
					for (int i = 0; i < count; i++) {
						node = objects[i];
						node.readLinks(data);
					}

				}
			}

			data.close();

			// With -1 the first-cell check in scrollTo cannot match, so the visible range is
			// rebuilt for the new map.
			firstColumn = firstRow = -1;

			dirty = true;

			scene = (Cell) ResourceCache.acquireResource(ResourceCache.TYPE_IMG, String.valueOf(1001), false);

			if (objects != null && objects.length > 0) {

				selected = objects[0];

				// The view is centred on the object's label by subtracting half the view size.
				int px = selected.labelX;
				int py = selected.labelY;

				px -= halfWidth;
				py -= halfHeight;

				scrollTo(px, py);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private void scrollTo(int px, int py) {
		if (px == viewX && py == viewY) {
			return;
		}

		// Bounds
		if (px < 0) {
			px = 0;
		}
		if (py < 0) {
			py = 0;
		}
		// Keeps the view inside 0 to mapWidth-width-1 horizontally and the matching range
		// vertically.
		if (px >= mapWidth - width) {
			px = mapWidth - width - 1;
		}
		if (py >= mapHeight - height) {
			py = mapHeight - height - 1;
		}

		viewX = (short) px;
		viewY = (short) py;

		viewRight = (short) (viewX + width);
		viewBottom = (short) (viewY + height);

		// Margins map map pixels to screen pixels for paintBackground.
		marginX = viewX - left;
		marginY = viewY - top;

		final int x0 = viewX / cellWidth;
		final int y0 = viewY / cellHeight;
		// When only the pixel offset moved within the same first cell, the visible range and the
		// pressed flag are left as they were.
		if (x0 == firstColumn && y0 == firstRow) {
			return;
		}

		firstColumn = (short) x0;
		firstRow = (short) y0;

		endColumn = (short) (firstColumn + columnsVisible);
		endRow = (short) (firstRow + rowsVisible);

		pressed = true;
	}

	public final void update() {
		if (!dirty) {
			return;
		}

		try {
			tick++;
			// tick is reset at Integer.MAX_VALUE instead of overflowing to a negative value.
			if (tick >= Integer.MAX_VALUE) {
				tick = 0;
			}

			if (!scrolling) {
				return;
			}

			scrollStep++;

			// At step 10 the view snaps to the target; before that, the position is start + (vel*s
			// + acc*s*s/2)/1000. Example: dx 50 gives vel 10000 and acc -1000, so step 1 moves 9
			// pixels and step 5 moves 37, slowing as it nears 50.
			if (scrollStep >= 10) {
				scrolling = false;
				scrollStep = 0;
				scrollTo(targetX, targetY);
			} else {
				scrollTo(startX + (velX * scrollStep + (accX * scrollStep * scrollStep / 2)) / 1000, startY + (velY * scrollStep + (accY * scrollStep * scrollStep / 2)) / 1000);
			}
		} catch (Exception e) {
		}
		
	}

	/**
	 * Render base scene data
	 * 
	 * @param g
	 */
	public final void paintBackground(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);

		super.paintBackground(g);

		// Tiles are drawn only while dirty, which load sets.
		if (!dirty) {
			return;
		}

		try {
			int flags;

			// One map row takes mapColumns cells at 4 bytes each.
			int stride = mapColumns << 2;
			// rowOff points at the first visible cell; rows and columns outside the map still
			// advance the offset and the draw position, so later cells stay aligned.
			int rowOff = firstRow * stride + (firstColumn << 2);

			int rowX = firstColumn * cellWidth - marginX, drawY = firstRow * cellHeight - marginY;
			int off, drawX;
			int planes, fIndex;

			for (int j = firstRow; j < endRow; j++) {
				if (j >= 0 && j < mapRows) {
					off = rowOff;
					drawX = rowX;
					for (int i = firstColumn; i < endColumn; i++) {
						if (i >= 0 && i < mapColumns) {
							flags = buffer[off];
							if (flags != 0) {
								planes = (flags & 255) >> 6;
								for (int p = 0; p < planes; p++) {
									// Each plane byte holds one value in its high nibble, passed
									// as fIndex, and one in its low nibble, both in 0..15; the
									// plane's two mask bits from the code byte become the last two
									// drawTile arguments.
									fIndex = ((buffer[off + p + 1] & 0xF0) >> 4);
									scene.drawTile(g, (buffer[off + p + 1] & 0xF), fIndex, drawX, drawY, (flags & (planeMaskA[p])) > 0, (flags & (planeMaskB[p])) > 0);
								}
							}
							off += 4;
							drawX += cellWidth;
						} else {
							off += 4;
							drawX += cellWidth;
						}
					}
					rowOff += stride;
					drawY += cellHeight;
				} else {
					rowOff += stride;
					drawY += cellHeight;
				}
			}

			if (selected != null) {
				// The selected object is drawn over the tiles.
				selected.render(g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final boolean focusObject(int dir) {
		// Returns false while a scroll runs, when nothing is selected or when the link in dir is
		// null; otherwise it selects the linked object and returns true, and starts a scroll only
		// if the clamped target differs from the current view.
		if (scrolling) {
			return false;
		}

		if (selected == null) {
			return false;
		}

		MapNode o = selected.links[dir];
		if (o == null) {
			return false;
		}

		selected = o;

		int px = selected.labelX;
		int py = selected.labelY;

		px -= halfWidth;
		py -= halfHeight;

		// Bounds
		if (px < 0) {
			px = 0;
		}
		if (py < 0) {
			py = 0;
		}
		if (px >= mapWidth - width) {
			px = mapWidth - width - 1;
		}
		if (py >= mapHeight - height) {
			py = mapHeight - height - 1;
		}

		int dx = px - viewX;
		int dy = py - viewY;

		if (dx == 0 && dy == 0) {
			return true;
		}

		targetX = px;
		targetY = py;

		startX = viewX;
		startY = viewY;

		// Velocity is chosen so the eased path ends at dx: vel*10 + acc*50 equals 5*vel, and
		// 5*dx*200/1000 is dx.
		velX = dx * 2 * 1000 / 10;
		velY = dy * 2 * 1000 / 10;

		accX = -velX / 10;
		accY = -velY / 10;

		scrolling = true;
		scrollStep = 0;

		return true;
	}

	/**
	 * Each match is scrolled to, and the last match stays selected; an unknown id keeps the
	 * current selection, and the first object is chosen only when nothing is selected. Unlike
	 * focusObject, this jumps without easing.
	 */
	public final void selectById(int idMap) {
		if (objects == null || objects.length == 0) {
			return;
		}

		if (selected != null && idMap == selected.id) {
			return;
		}

		if (idMap != -1) {
			final int length = objects.length;
			for (int i = 0; i < length; i++) {
				if (objects[i].id == idMap) {
					selected = objects[i];

					int px = selected.labelX;
					int py = selected.labelY;

					px -= halfWidth;
					py -= halfHeight;

					scrollTo(px, py);
				}
			}
		}

		if (selected == null) {
			// Select first

			selected = objects[0];

			int px = selected.labelX;
			int py = selected.labelY;

			px -= halfWidth;
			py -= halfHeight;

			scrollTo(px, py);
		}
	}

	/**
	 * Works like selectById but matches on kind and cellX.
	 */
	public final void selectByPos(int kind, int Id) {
		if (objects == null || objects.length == 0) {
			return;
		}

		if (selected != null && kind == selected.kind && Id == selected.cellX) {
			return;
		}

		if (Id != -1) {
			final int length = objects.length;
			for (int i = 0; i < length; i++) {
				if (kind == objects[i].kind && objects[i].cellX == Id) {
					selected = objects[i];

					int px = selected.labelX;
					int py = selected.labelY;

					px -= halfWidth;
					py -= halfHeight;

					scrollTo(px, py);
				}
			}
		}

		if (selected == null) {
			// Select first

			selected = objects[0];

			int px = selected.labelX;
			int py = selected.labelY;

			px -= halfWidth;
			py -= halfHeight;

			scrollTo(px, py);
		}
	}
}
