/*
 * Runs a fixed 176x220 intro in three screens: a title, a sound on/off prompt, and a reel-style
 * logo animation. drawState dispatches on a screen and a phase: 0 loads images, 1 checks the frame
 * or the last released key and may switch screen, 2 paints, and 3 drops references. setScreen
 * always orders a switch as release, reset frame, then load. paint is the only place the Graphics
 * field is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroCanvas extends Canvas
  implements Runnable
{
  private Image titleImage;
  private Image logoAnim;
  private Image zsLogo;
  private Image animUp;
  private Image animDown;
  private Image animMid;
  private Image machineUp;
  private Image machineDown;
  private Image buttonImage;
  private Image lineImage;
  private Image bgImage;
  private Image titleLogo;
  private Image t4Logo;
  /**
   * Created when screen 1 loads and stopped only when screen 2 is released, so screen 2 relies on
   * having come through screen 1.
   */
  private MusicPlayer music;
  private boolean active;
  /**
   * Set only during paint; phase 2 draws through it, so that phase must run from paint.
   */
  private Graphics graphics;
  private int keyCode;
  private byte screen;
  /**
   * Reset to 0 by setScreen, and compared by the update and paint phases.
   */
  private int frame;
  private Image eImage;

  /** The first screen (0) loads its images before it is first painted. */
  public IntroCanvas()
  {
    drawState(this.screen, (byte)0);
  }

  public final void paint(Graphics g)
  {
    this.graphics = g;
    drawState(this.screen, (byte)2);
    this.graphics = null;
  }

  protected final void keyReleased(int key)
  {
    this.keyCode = key;
  }

  private void drawState(byte state, byte phase)
  {
    switch (state)
    {
    case 0:
      switch (phase)
      {
      case 2:
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, 176, 220);
        this.graphics.drawImage(this.titleImage, 1, 0, GameConfig.anchor);
        break;
      case 1:
        // The title stays up until frame passes 30.
        if (this.frame > 30)
          setScreen((byte)1);
        break;
      case 0:
        this.titleImage = GameUiUtils.loadImage("/Main_Title.png");

        this.eImage = GameUiUtils.loadImage("/EImage.png");
      }
      break;
    case 1:
      switch (phase)
      {
      case 2:
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, 176, 220);
        this.graphics.drawImage(this.titleImage, 1, 0, GameConfig.anchor);
        this.graphics.setFont(GameConfig.defaultFont);
        // Centers the prompt with x = (176 - text width) >> 1; a width of 84 gives 46.
        GameUiUtils.drawTextWithShadow("是否开启声音？", 176 - GameConfig.defaultFont.stringWidth("是否开启声音？") >> 1, 171, GameConfig.anchor, -1, 16777215, this.graphics);

        this.graphics.drawImage(this.lineImage, 0, 185, GameConfig.anchor);
        this.graphics.drawImage(this.buttonImage, 4, 188, GameConfig.anchor);
        this.graphics.drawImage(this.buttonImage, 136, 188, GameConfig.anchor);
        GameUiUtils.drawTextWithShadow("是", 14, 189, GameConfig.anchor, -1, 16777215, this.graphics);
        GameUiUtils.drawTextWithShadow("否", 146, 189, GameConfig.anchor, -1, 16777215, this.graphics);
        break;
      case 1:
        // Keys -6 or -5 enable music and start the tone, and -7 disables it; either choice moves
        // to screen 2, and any other key keeps waiting.
        if ((this.keyCode == -6) || (this.keyCode == -5))
        {
          MusicPlayer.enabled = true;
          this.music.play("/tone.midi");
          setScreen((byte)2);
        }
        else if (this.keyCode == -7)
        {
          MusicPlayer.enabled = false;
          setScreen((byte)2);
        }
        break;
      case 0:
        this.buttonImage = GameUiUtils.loadImage("/button.png");
        this.lineImage = GameUiUtils.loadImage("/line.png");

        this.music = new MusicPlayer(1);
        break;
      case 3:
        // Screen 0 has no release case, so its titleImage and eImage survive into screen 1 and are
        // dropped here.
        this.titleImage = null;
        this.buttonImage = null;
        this.lineImage = null;

        if (this.eImage != null)
        {
          this.eImage = null;
        }
      }
      break;
    case 2:
      switch (phase)
      {
      case 2:
        this.graphics.setColor(1776411);
        this.graphics.fillRect(0, 0, 176, 220);

        // 18 tiles placed 10 pixels apart cover 180 pixels, enough for the 176-wide screen.
        for (int i = 0; i < 18; i++)
          this.graphics.drawImage(this.bgImage, i * 10, 0, GameConfig.anchor);

        for (int i = 0; i < 3; i++)
        {
          // Three machine columns at x 12, 64 and 116, 52 pixels apart, line up with the reel
          // positions below.
          this.graphics.drawImage(this.machineUp, 12 + i * 52, 47, GameConfig.anchor);
          this.graphics.drawImage(this.machineDown, 12 + i * 52, 132, GameConfig.anchor);
        }

        // Frames 0-11 show the logo. Then each introReels row gets one frame, and after that the
        // final logos show.
        if (this.frame < 12)
        {
          this.graphics.drawImage(this.logoAnim, 12, 72, GameConfig.anchor);

          this.graphics.drawImage(this.titleLogo, 64, 72, GameConfig.anchor);
        }
        else if (this.frame < 12 + GameConfig.introReels.length)
        {
          // Row frame-12 of introReels picks an image for each of three reels: 0 is down, 1 is mid
          // and 2 is up; any other value leaves that reel null.
          int i = this.frame - 12;
          Image[] reels = new Image[3];
          for (int j = 0; j < 3; j++)
          {
            if (GameConfig.introReels[i][j] == 0)
            {
              reels[j] = this.animDown;
            }
            else
            {
              if (GameConfig.introReels[i][j] == 1)
              {
                reels[j] = this.animMid;
              }
              else
              {
                if (GameConfig.introReels[i][j] != 2)
                  continue;
                reels[j] = this.animUp;
              }
            }
          }

          this.graphics.drawImage(reels[0], 12, 72, GameConfig.anchor);
          this.graphics.drawImage(reels[1], 64, 72, GameConfig.anchor);
          this.graphics.drawImage(reels[2], 116, 72, GameConfig.anchor);
        }
        else
        {
          this.graphics.drawImage(this.t4Logo, 12, 72, GameConfig.anchor);

          this.graphics.drawImage(this.logoAnim, 64, 72, GameConfig.anchor);
          this.graphics.drawImage(this.zsLogo, 116, 72, GameConfig.anchor);
        }
        break;
      case 1:
        // The intro ends 10 frames after the last reel row; with 5 rows that is frame 12+5+10 =
        // 27. It then releases the title images and clears active.
        if (this.frame == 12 + GameConfig.introReels.length + 10)
        {
          this.eImage = null;
          this.titleImage = null;
          this.active = false;
          ((GameMIDlet) null).showGameScreen();
        }
        break;
      case 0:
        this.bgImage = GameUiUtils.loadImage("/bg.png");
        this.titleLogo = GameUiUtils.loadImage("/title.png");
        this.t4Logo = GameUiUtils.loadImage("/t4logo.png");
        this.logoAnim = GameUiUtils.loadImage("/gAnimLogo.png");
        this.zsLogo = GameUiUtils.loadImage("/zsLogo.png");

        this.animUp = GameUiUtils.loadImage("/animUpLogo.png");
        this.animDown = GameUiUtils.loadImage("/animDownLogo.png");
        this.animMid = GameUiUtils.loadImage("/animMidLogo.png");

        this.machineUp = GameUiUtils.loadImage("/machineMiddleUp.png");
        this.machineDown = GameUiUtils.loadImage("/machineMiddleDown.png");

        break;
      case 3:
        this.bgImage = null;
        this.titleLogo = null;

        this.t4Logo = null;
        this.logoAnim = null;

        this.zsLogo = null;

        this.animUp = null;
        this.animDown = null;
        this.animMid = null;

        this.machineUp = null;
        this.machineDown = null;

        // Stopping the music here requires that screen 1 created it.
        this.music.stop();
        this.music = null;
        break;
      }
    }
  }

  private void setScreen(byte next)
  {
    drawState(this.screen, (byte)3);
    this.screen = next;
    this.frame = 0;
    drawState(this.screen, (byte)0);
  }

  public final void run()
  {
  }
}
