import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Single-line input that hands editing to the shared GameMIDlet.session keyboard and shows the
 * text it gets back.
 */
public final class TextInputField extends Widget
    implements InputHandler
{

    private byte lockState = 0;
    byte maskMode = 1;
    private byte keyboardMode;
    String text = "";
    private byte borderColorIndex;
    private byte bgColorIndex;
    private byte textColorIndex;
    private byte activeTextColorIndex;
    /**
     * revealTicks below 40 means the newest character is still shown in clear; it counts up once
     * per paint.
     */
    private byte revealTicks = 40;
    private String maskChars = "******************";
    private boolean focused = false;

    public TextInputField(ScreenManager manager)
    {
        super(manager);
        type = 2;
    }

    public final void load(DataInputStream stream)
    {
        try
        {
            super.load(stream);
            lockState                  = stream.readByte();
            maskMode                   = stream.readByte();
            keyboardMode               = stream.readByte();
            borderColorIndex           = stream.readByte();
            bgColorIndex               = stream.readByte();
            textColorIndex             = stream.readByte();
            activeTextColorIndex       = stream.readByte();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    public final void paint(Graphics g, short scrollY)
    {
        GameMIDlet.session.drawHud(g);

        if (revealTicks < 40)
            revealTicks++;
        // maskChars doubles until it covers the text, so any length can be masked.
        while (maskChars.length() < text.length())
            maskChars = maskChars + maskChars;

        g.setColor(Palette.colors[bgColorIndex]);
        g.fillRect(x, y - scrollY, width, height);
        g.setColor(Palette.colors[borderColorIndex]);
        g.drawRect(x, y - scrollY, width, height);
        byte colour;
        if(focused)
        {
            // The cursor blinks on for 3 of every 6 ticks and sits after the text up to the
            // session cursor; in maskMode 2 after the asterisks drawn for it.
            if(manager.frameCounter % 6 < 3)
            {
                int textWidth = g.getFont().stringWidth((maskMode == 2 ? maskChars : text).substring(0, GameMIDlet.session.getCursor()));
                g.setColor(0xffffff);
                g.fillRect(x + 4 + textWidth, y - scrollY, 2, height);
            }
            colour = activeTextColorIndex;
        } else
        {
            colour = textColorIndex;
        }

        // maskMode 2 masks with '*'.
        if (maskMode == 2)
        {
            /* We need to show last character */
            if (revealTicks < 40) {
                final String maskedLeft = maskChars.substring(
                    0, text.length() > 0 ? text.length() - 1 : 0);

                final String lastChar = text.length() >= 1 ? text.substring(text.length() - 1) : "";

                final String textToRender = new StringBuffer(String.valueOf(
                            maskedLeft)).append(lastChar).toString();

                GameUiUtils.drawTextWithShadow(
                    textToRender,
                    this.x + 4, this.y - scrollY,
                    GameConfig.anchor, -1, Palette.colors[colour], g
                );

            } else {

                GameUiUtils.drawTextWithShadow(
                    maskChars.substring(0, text.length()),
                    this.x + 4, this.y - scrollY,
                    GameConfig.anchor, -1, Palette.colors[colour], g
                );
            }
        } else {

            GameUiUtils.drawTextWithShadow(
                text,
                this.x + 4, this.y - scrollY,
                GameConfig.anchor, -1, Palette.colors[colour], g
            );
        }
    }

    public final void handleKey(int i)
    {
        // lockState 0 sends keys to the session editor, with Up/Down also passed on when
        // navigation is on; any other value passes every key on.
        if(lockState == 0)
        {
            if(GameMIDlet.session.inputReady && (i == -1 || i == -2))
                manager.selectWithCommand(id, i);
            GameMIDlet.session.handleKey(i);
        } else
        {
            manager.selectWithCommand(id, i);
            return;
        }
    }

    public final void dispose()
    {
    }

    public final void onTextInput(String s)
    {
        if(lockState == 0)
        {
            // Growing text in mask mode 2 restarts the reveal so the new character is shown
            // briefly.
            if(maskMode == 2 && text.length() < s.length())
                revealTicks = 0;
            text = s;
        }
    }

    public final void setFocused(boolean flag)
    {
        if(flag)
        {
            GameMIDlet.session.active = true;
            GameMIDlet.session.handler = this;
            GameMIDlet.session.setMode(keyboardMode);
            GameMIDlet.session.setText(text);
            // maskMode 0 opens the full editor; other modes edit inline.
            if(maskMode == 0)
                GameMIDlet.session.openEditor();
            else
                GameMIDlet.session.openInline();
        } else
        {
            releaseKeyboard();
        }
        focused = flag;
    }

    /**
     * Static because the keyboard session is shared by every field; it clears the handler so no
     * field gets input afterwards.
     */
    public static void releaseKeyboard()
    {
        GameMIDlet.session.close();
        GameMIDlet.session.active = false;
        GameMIDlet.session.handler = null;
    }

    public final void setTextSync(String s, boolean flag)
    {
        text = s;
        if(flag)
            GameMIDlet.session.setText(s);
    }
}
