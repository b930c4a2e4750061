import javax.microedition.lcdui.*;
public class GameScreen2 extends Canvas {
    protected void paint(Graphics g) {}
}
