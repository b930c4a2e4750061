import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class IconWidget extends Widget {
	private byte iconMode = 0;
	private byte iconIndex = -1;
	private byte imageIndex;
	/** Тип иконки. */
	byte kind = 0;

	/**
	 * Конструктор.
	 * 
	 * @param parent
	 *            Parent widget container
	 */
	public IconWidget(ScreenManager parent) {
		super(parent);
		this.type = 11;
	}

	/**
	 * Загрузка данных иконки.
	 * 
	 * @param s
	 *            Поток ввода.
	 */
	public final void load(DataInputStream s) {
		try {
			super.load(s);
			// Field order must match the stream: kind, mode, icon index, image index.
			this.kind = s.readByte();

			this.iconMode = s.readByte();
			this.iconIndex = s.readByte();
			this.imageIndex = s.readByte();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paint the icon.
	 * 
	 * @param g
	 *            Graphics display
	 * @param yOff
	 *            Y offset for drawing
	 */
	public final void paint(Graphics g, short yOff) {
		// Изображение иконки.
		if (this.iconMode == 0) {
			// In mode 0, an icon index of -1 draws nothing. Mode 1 has no such check, and an index
			// of -1 for the plain image skips it.
			if (this.iconIndex != -1)
				GameUiUtils.drawTitleBar(
						Palette.labels[this.iconIndex], this.x,
						this.y - yOff, g);
		} else if (this.iconMode == 1)
			GameUiUtils.drawTextWithShadow(
					Palette.labels[this.iconIndex], this.x, this.y
							- yOff, GameConfig.anchor, 3147014,
					16765184, g);

		if (this.imageIndex != -1) {
			g.drawImage(Palette.images[this.imageIndex], this.x,
					this.y - yOff, GameConfig.anchor);
		}
	}

	/**
	 * Иконка не обрабатывает клавиши.
	 * 
	 * @param keyCode
	 *            Код события
	 */
	public final void handleKey(int keyCode) {
	}

	/**
	 * Иконке нечего освобождать.
	 */
	public final void dispose() {
	}

	/**
	 * Выделение иконкой не отображается.
	 * 
	 * @param b
	 *            Флаг выделенности.
	 */
	public final void setFocused(boolean b) {
	}
}
