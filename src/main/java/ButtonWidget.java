import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Button on the game screen.
 */
public final class ButtonWidget extends Widget
{
	/**
	 * Button text.
	 */
	String label;

	/**
	 * Nested screen shown by the button.
	 */
	ScreenManager action;

	/**
	 * Whether the button is selected (pressed).
	 */
	boolean selected;

	/**
	 * Whether the button is highlighted (under cursor).
	 */
	boolean highlighted	=	false;

	/**
	 * Whether the button is focused.
	 */
	boolean focused	= false;

	/**
	 * Creates new button.
	 * 
	 * @param parent
	 *            Parent widget container
	 * @param screen
	 *            Nested screen shown by the button
	 */
	public ButtonWidget(ScreenManager parent, ScreenManager screen)
	{
		super(parent);
		this.action	=	screen;
		this.type	=	10;
	}

	/**
	 * Reads widget data from stream.
	 * 
	 * @param s
	 *            data input stream
	 */
	public final void load(DataInputStream s)
	{
		try
		{
			super.load(s);
			this.action.loadFromStream(s);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Draws the button on screen.
	 * 
	 * @param g
	 *            Graphics context
	 * @param offsetY
	 *            The Y offset to apply
	 */
	public final void paint(Graphics g, short offsetY)
	{
		// The button is drawn relative to the scroll offset, so y is in content coordinates.
		short drawY	=	(short) (y - offsetY);
		if (focused)
		{
			g.setColor(8021322);
			g.drawRoundRect(x - 1, drawY - 4, width, height + 5, 8, 8);

			GameUiUtils.drawTextWithShadow(this.label, x + 3, drawY + 2, GameConfig.anchor,
				-1, 16762624, g);
			g.setColor(1184274);
			g.drawLine(x + 1, drawY + height, x + width - 2, drawY + height);
			g.drawLine(x + 1, drawY + height + 1, x + width - 2, drawY + height + 1);
			g.drawLine(x + 1, drawY, x + width - 2, drawY);
			g.drawLine(x + 1, drawY - 1, x + width - 2, drawY - 1);

			if (this.selected)
			{
				g.setColor(16776960);
				// The corner marks alternate between two insets every 2 frames, which makes the
				// selection pulse.
				if (manager.frameCounter % 4 < 2)
					GameUiUtils.drawCornerMarks(x + 1, drawY + 1, width - 2,
							height - 2, g);
				else
					GameUiUtils.drawCornerMarks(x + 2, drawY + 2, width - 4,
							height - 4, g);
			}
			// The nested screen is painted only while the button is focused or highlighted.
			this.action.drawAll(g);
		}
		else
		{
			GameUiUtils.drawOutlinedRect(x, drawY, width, height, 2499361,
					g);
			GameUiUtils.drawTextWithShadow(this.label, x + 3, drawY + 2, GameConfig.anchor,
				-1, 0xFFFFFF, g);

			if (this.highlighted)
			{
				GameUiUtils.drawTextWithShadow(this.label, x + 3, drawY + 2, GameConfig.anchor,
					-1, 16762624, g);
				this.action.drawAll(g);
			}

		}
	}

	/**
	 * Handles keyboard input events.
	 * 
	 * @param k
	 *            Key code
	 */
	public final void handleKey(int k)
	{
		// While selected, key -2 leaves the nested screen and goes back to its first view. Every
		// other key goes to the dispatcher.
		if (this.selected)
		{
			if (k == -2)
			{
				this.selected = false;
				this.action
					.switchTo((byte) 0);
			}
			else
			this.manager.selectWithCommand(this.id, k);

		}
		else
		{
			// When not selected, keys go to the nested screen first. Only if it reports a command
			// does -1 enter selection and -2 dispatch.
			this.action.handleInput(k);
			if (this.action.pendingCommand != -1000)
			{
				if (k == -1)
				{
					this.selected = true;
					this.action.resetCurrent();
				} else	if (k == -2)
					this.manager.selectWithCommand(this.id, k);
			}
		}
		// The sentinel -1000 marks "no command" and is restored after every key.
		this.action.pendingCommand = -1000;
	}

	/**
	 * Disposes of the button.
	 */
	public final void dispose()
	{
		this.label	=	null;
		this.action.disposeAll();
		this.action	=	null;
	}

	/**
	 * Sets the button focus state.
	 * 
	 * @param b
	 *            The focus state
	 */
	public final void setFocused(boolean b)
	{
		focused = b;
		// Gaining focus also selects and highlights the button. Losing focus leaves both flags as
		// they were.
		if(focused) { selected = true;
		highlighted = true; }
	}
	
	/**
	 * Gets button item.
	 */
	public final InventoryGrid getItem(int index)
	{
		// The index is ignored. The nested screen's object 0 is always returned, cast to
		// InventoryGrid.
		return (InventoryGrid)this.action.getObject((byte) 0);
	}
}
