/*
 * Boots the application: the constructor opens the record stores, loads button images, shows the
 * game screen, creates the shared GameCore session and reads the channel code from a bundled text
 * resource. It then checks the saved user info against a build stamp, and wipes and reopens every
 * store when nothing could be loaded or when ResourceCache.isNewerThanSaved reports true. quit
 * closes the stores before the MIDlet destroys itself.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {

	private IntroCanvas	intro;

	GameScreen			gameScreen;
	GameScreen2			gameView;
	static GameCore		session;
	static boolean		loaded;

	public GameMIDlet() {

		ResourceCache.openStores();

		GameConfig.loadButtonImages();

		showGameScreen();

		session = new GameCore();

		GameConfig.channelCode = readResourceText("/Channels.txt");
		// When no user info loads, the build stamp is only set in memory; in the other branch
		// saveUserInfo writes it back before the stores reopen.
		if (!ResourceCache.loadUserInfo()) {
			ResourceCache.deleteAllStores();
			GameConfig.buildDate = "2009-12-18-00";
			ResourceCache.openStores();
		} else {
			if (ResourceCache.isNewerThanSaved("2009-12-18-00")) {
				ResourceCache.deleteAllStores();
				GameConfig.buildDate = "2009-12-18-00";
				ResourceCache.saveUserInfo();
				ResourceCache.openStores();
			}
		}
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		// Re-sets whatever displayable is current, which the constructor already set through
		// showGameScreen.
		final Displayable displayable = Display.getDisplay(this).getCurrent();
		if (displayable == null) {
			Display.getDisplay(this).setCurrent(null);
		} else {
			Display.getDisplay(this).setCurrent(displayable);
		}
	}

	public final void quit() {
		try {
			ResourceCache.closeAll();
			destroyApp(true);
			notifyDestroyed();
		} catch (MIDletStateChangeException ex) {
		}
	}

	public final void showGameScreen() {
		intro = null;
		gameScreen = new GameScreen(this);
		Display.getDisplay(this).setCurrent(gameScreen);
	}

	private String readResourceText(String resPathAndName) {
		String resultString = null;
		InputStream is;
		is = this.getClass().getResourceAsStream(resPathAndName);
		DataInputStream dis = new DataInputStream(is);
		byte[] data = null;
		try {
			// The buffer is sized from available(), and an IOException leaves data null, so the
			// method then returns null.
			data = new byte[dis.available()];
			dis.readFully(data);
		} catch (IOException e) {
			e.printStackTrace();
			data = null;
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
			}
		}
		if (data != null)
			resultString = GameUiUtils.decodeUtf8(data, 0, data.length);
		return resultString;
	}

}
