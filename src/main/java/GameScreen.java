/*
 * Runs the login front end of the game on a full-screen MIDP canvas: startup prompts, a main menu,
 * a login form, help and info pages, a server table and a wait-for-reply screen. A thread started
 * in the constructor runs run(), which each frame acts on at most one pending key for the current
 * screen and then redraws that screen, at about ten frames per second. setScreen switches the
 * screen and subScreen pair and builds whatever that screen needs. Requests are written into the
 * shared outWriter and handed to NetworkWorker.submit; replies come back through the static
 * onPacket, which parses inReader and sets loginResult, which screen 9 polls in both its key and
 * draw branches. Picking a server ends in returnToMain, which stops the loop and gives the display
 * to GameScreen2.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas is also the InputHandler set as GameMIDlet.session.handler on screen 12, so typed
 * text comes back through onTextInput; returnToMain clears that link again. Runnable supplies the
 * frame loop that the constructor starts on its own thread.
 */
public final class GameScreen extends GameCanvas implements InputHandler, Runnable {
   /**
    * Set only by hideNotify, so showNotify restarts the menu music only when this canvas was the
    * one that stopped it.
    */
   private boolean musicPaused = false;
   /**
    * -1 turns off the wait timeout on screen 9; any value from 0 upward counts up one per frame,
    * and at 400 the loop sets loginResult to 11. It is public so other classes can arm it.
    */
   public short idleTicks = -1;
   private final GameMIDlet midlet;
   /**
    * Request payload shared by every sender in this class. Each one writes its fields and calls
    * network.submit last, so the payload is complete before the request code goes out.
    */
   private DataBuffer outWriter = new DataBuffer();
   /**
    * Wraps each incoming packet in onPacket; loadServerList keeps reading from it at the point
    * where onPacket stopped.
    */
   private DataBuffer inReader = new DataBuffer();
   /**
    * Written by onPacket and by the timeout in run, and read by the loop. 0 means no reply yet
    * (screen 9 shows the loading view), 1 success, 2 failure with serverMessage, 20 and 21 carry a
    * sessionToken, 11 gives up. Volatile so the loop sees a new value on its next frame.
    */
   public volatile int loginResult = 0;
   private Graphics graphics;
   NetworkWorker network;
   /**
    * -1000 means no key is pending. keyPressed and keyReleased store a code here and the loop
    * resets it to -1000 at the end of every frame, whether or not the code was used.
    */
   private volatile int keyCode = -1000;
   private volatile boolean keyDown = false;
   /**
    * Cycles 0 to 79 and drives blink and scroll phases: the text cursor, the settings hint scroll
    * and, through frame resets, the restart of those animations.
    */
   private byte frameCounter = 0;
   /**
    * Cleared by returnToMain and by the exit key on screen 14; the loop then skips drawing and
    * ends after the current frame.
    */
   private volatile boolean running = true;
   /**
    * Indexed by the status byte of each server entry in loadServerList; a byte outside 0 to 4 maps
    * to an empty status.
    */
   private String[] serverStatusNames = new String[]{"Проходимости", "Горячий", "Занятый", "Полную силу", "Обслуживание"};
   /**
    * Five values for the registration request. sendBindRequest sends entries 0, 1 and 3, puts
    * GameConfig.userName in place of entry 4, and skips entry 2.
    */
   private String[] inputFields = new String[]{"", "", "", "", ""};
   /**
    * One row per server as read by loadServerList: [0] id, [1] name, [2] address, [3] status name,
    * [4] role count, [5] notice. A non-empty notice blocks connecting to that server on screen 6.
    */
   private String[][] serverList;
   /**
    * Static, so it outlives this canvas. It sets the initial state of the login form's checkbox
    * and decides whether loadServerList saves the account and password.
    */
   public static boolean rememberAccount = true;
   /**
    * Two pages of text lines for screen 5. Page 1, entry 4 is overwritten with
    * GameConfig.buildDate each time screen 5 opens.
    */
   private final String[][] infoPages;
   private int infoPage;
   private final int infoPageCount;
   private String helpText;
   private int helpPage;
   private int helpPageCount;
   /**
    * Selects both the key branch and the draw branch in run. subScreen is usually the screen that
    * was left, as in setScreen(1, 4) when leaving help; screens 9 and 11 read it to choose where
    * to go next.
    */
   private byte screen;
   private byte subScreen;
   /**
    * Selection index for whichever list the current screen shows. Every setScreen call resets it
    * to 0.
    */
   private int menuIndex;
   /**
    * Small per-screen overlay state: 1 shows a dialog or timed notice on top of screens 1, 6 and
    * 10. On screen 1 the select or back key clears it.
    */
   private byte overlayState;
   private Image titleImage;
   private Image loadingImage;
   private Image menuTile;
   private Image menuEdge;
   private Image menuIcon;
   private Image menuIconSelected;
   /**
    * Raw bytes of resource "/a". resourceOffsets, read from "/b", marks the slices that
    * GameUiUtils.decodeSlice cuts from it; slice 0 becomes the help text.
    */
   private byte[] resourceBytes;
   private short[] resourceOffsets;
   /**
    * Set by updateBindingFlag. When true, the startup screens send a status query and wait on
    * screen 9 instead of going straight to the menu.
    */
   public boolean needsBinding;
   /**
    * One form holder shared by screens 2, 3 and 6. A form is loaded only while this is null, so
    * code that leaves one of these screens nulls it for the next screen to load its own.
    */
   ScreenManager uiForm;
   private TextViewer textViewer;
   private byte splashTicks;
   private int stateTicks;
   /**
    * Meaning depends on the screen. On screen 1: 0 plain menu, 1 SMS confirmation panel, 2 sent, 3
    * failed. On screen 3: 0 form, 2, 3 and 5 SMS steps, 6 network list, 7 repaired notice. On
    * screen 19: 0 menu, 1 SMS panel.
    */
   byte subMode;
   /**
    * On screen 3 with subMode 0, 2 and 3 flag an empty account or password and 4 follows the
    * password dialog. In the SMS sub-modes, 2 waits for a key, 3 means sent and 4 failed or
    * cancelled.
    */
   private byte regStep;
   /**
    * Account and password used by the SMS messages and by PasswordForm2 dialogs of type 4. The
    * menu, the login form and the -13 packet each fill them before showing that dialog.
    */
   String[] enteredCredentials;
   private String statusText;
   private Image buttonImage;
   private Image lineImage;
   private Image endLogoImage;
   /**
    * Cycles through 0 to 121 once per frame; it starts at 40 and onTextInput sets it to 0 when the
    * password grows. drawAccount passes it to drawReadingHint.
    */
   private byte animTick;
   private static String sharedText = null;
   boolean loginInProgress;
   private String serverMessage;
   private String pendingNickname;
   /**
    * Frame count for drawTimedMessage, which shows its text while the count is 1 to 12 and then
    * resets it.
    */
   private byte redrawTicks;
   private int settingsIndex;
   /**
    * 0 shows the settings list on screen 10; selecting item i sets i + 1. Mode 2 draws the account
    * page and mode 5 the network list, which also takes keys.
    */
   private int settingsMode;
   /**
    * Built lazily on the first draw of the settings list: one array of wrapped lines per entry of
    * settingHints, in the same order as settingLabels.
    */
   private Vector wrappedSettings;
   private String[] settingLabels;
   private String[] settingHints;
   private String promptText;
   private String[] accountLabels;
   private String[] accountInputs;
   private int accountSlot;
   private int accountStatus;
   private int cursorBlink;
   private int statusTimeout;
   /**
    * Reused as a list index by several screens: the network list of selectNetwork, the six-item
    * account security menu on screen 19, and the three SMS actions drawn on screen 1 with subMode
    * 1.
    */
   byte networkIndex;
   private String[] networkNames;
   private String inputText;
   private String hintText;
   private String[] securityTitles;
   private int securityAnim;
   /**
    * Per security item, the frame count at which the scrolling description on screen 19 starts
    * over from the top. Item 3 has 0, so its text does not scroll.
    */
   private int[] securityOffsets;
   private String[] wrappedHint;
   private String[] securityItems;
   private byte defaultScreen;
   private PasswordForm2 dialog;
   private Alert alert;

   @Override
   protected final void hideNotify() {
      if (MusicPlayer.enabled && this.screen == 1) {
         GameConfig.music.stop();
         this.musicPaused = true;
      }
   }

   @Override
   protected final void showNotify() {
      if (MusicPlayer.enabled && this.screen == 1 && this.musicPaused) {
         GameConfig.music.play("/mid/0.mid");
         this.musicPaused = false;
      }
   }

   /**
    * Builds all fixed text, loads images and the "/a" and "/b" resources, starts the frame loop
    * and the network worker, and then picks the first screen.
    */
   public GameScreen(GameMIDlet midlet) {
      super(false);
      String[] defaults = new String[]{"0", "0", ""};
      this.serverList = null;
      new Vector(3);
      this.infoPages = new String[][]{
            {"Copyright Statement:", "Example Studio Все права защищены",
             "wap.game.example", "24-часовая Сервисная служба Телефон:",
             "10000000000", "Сервисная служба электронной почты:",
             "support@game.example"},
            {"Игры Официальный сайт:", "www.game.example",
             new StringBuffer("Номер версии:").append(GameConfig.getVersion()).toString(),
             "Номерного ресурса:", GameConfig.buildDate}};
      // infoPageCount is fixed to the two pages built here; screen 5 paging stays within 0 and 1.
      this.infoPage = 0;
      this.infoPageCount = this.infoPages.length;
      this.helpPage = 0;
      // screen is already 17 here, so any frame drawn before the setScreen calls below shows
      // screen 17.
      this.screen = 17;
      this.subScreen = 1;
      this.menuIndex = 0;
      this.overlayState = 0;
      this.titleImage = null;
      this.loadingImage = null;
      this.needsBinding = false;
      this.splashTicks = 0;
      this.stateTicks = 0;
      this.subMode = 0;
      this.regStep = 0;
      this.enteredCredentials = new String[2];
      this.statusText = "";
      this.animTick = 40;
      this.loginInProgress = false;
      this.serverMessage = "";
      this.redrawTicks = 0;
      this.settingsIndex = 0;
      this.settingsMode = 0;
      this.settingLabels = new String[]{"Счет обязательным", "Отсоединения", "Забыли пароль", "Ремонт игра", "Взаимоподключение"};
      this.settingHints = new String[]{
         "Счет обязательного могут быть использованы для привязки счета мобильного телефона получить пароль учетной записи. Binding принимает сообщение Authenticated таким образом. Если ваш аккаунт был зарегистрирован не является обязательным в необходимости выполнения этой операции.",
         "Отсоединения может разблокировать учетную запись была связана обязательными государства. Это действие может использовать только оригинальные связывания номер мобильного телефона для передачи текстовых сообщений Чтобы быть успешным способом операция прошла успешно.",
         "Если вы забыли свой пароль, вы можете провести эту операцию, извлечение и сменить пароль. Эта мера позволит использовать мобильный телефон для отправки текстовых сообщений, чтобы связать образом, если ваша учетная запись не является обязательным, оно не может выполнять эту операцию.",
         "Если игра не работает правильно, пожалуйста, исправить игру, чтобы использовать эту функцию. После успеха в игре, например, не может быть нормальной, пожалуйста, позвоните Сервисная служба Тел: +10000000000",
         "Мы можем поддержать CMNET с CMWAP два типа сетей для игры, пожалуйста, выберите наиболее подходящий для вашего пути."
      };
      this.promptText = "Пожалуйста, подтвердите свой аккаунт и пароль";
      this.accountLabels = new String[]{"Номер счета:", "Пароль:", "Binding телефона (необязательно):"};
      this.accountInputs = new String[]{"", "", ""};
      this.accountSlot = 0;
      this.accountStatus = 0;
      this.cursorBlink = 0;
      this.statusTimeout = 0;
      (new String[1])[0] = "Номер счета:";
      (new String[1])[0] = "";
      this.networkIndex = 0;
      this.networkNames = new String[]{"CMWAP Сеть", "CMNET Сеть", "Сеть UniNet"};
      this.inputText = "";
      this.hintText = "";
      this.securityTitles = new String[]{
         "Счет обязательного могут быть использованы для привязки счета мобильного телефона получить пароль учетной записи. Binding принимает сообщение Authenticated таким образом. Если ваш аккаунт был зарегистрирован не является обязательным в необходимости выполнения этой операции.",
         "Отсоединения может разблокировать учетную запись была связана обязательными государства. Это действие может использовать только оригинальные связывания номер мобильного телефона для передачи текстовых сообщений Чтобы быть успешным способом операция прошла успешно. Отсоединения может разблокировать учетную запись была связана обязательными государства. Это действие может использовать только оригинальные связывания номер мобильного телефона для передачи текстовых сообщений Чтобы быть успешным способом операция прошла успешно.",
         "Если вы забыли свой пароль, вы можете провести эту операцию, извлечение и сменить пароль. Эта мера позволит использовать мобильный телефон для отправки текстовых сообщений, чтобы связать образом, если ваша учетная запись не является обязательным, оно не может выполнять эту операцию (Специальное примечание: не связывает пользователь не может получить этот пароль.)",
         "Для защиты вашей учетной записи безопасности, пожалуйста, заполните высокого уровня, пароль, используемые для изменения пароля, получить пароль, сбросить номер телефона для использования.",
         "Забыли пароль Дополнительно, забыл, не могут быть восстановлены, только высоким изменением уровня пароль, изменить хорошие Имейте в виду, что",
         "Эта мера позволит заморозить счета, один раз, чтобы заморозить счета любого лица заблокировать время Логин не может, и не может быть выпущен раньше, чем через 8 часов после автоматического размораживания, пожалуйста, внимательно операции."
      };
      this.securityAnim = 0;
      int[] offsets = new int[6];
      offsets[0] = 80;
      offsets[1] = 150;
      offsets[2] = 140;
      offsets[4] = 50;
      offsets[5] = 80;
      this.securityOffsets = offsets;
      this.securityItems = new String[]{
         "Мобильные Binding",
         "Мобильные отсоединения",
         "Сброс пароля",
         "Настройка Advanced Password",
         "Изменить высокого уровня паролей",
         "Замораживание счетов"
      };
      // setFullScreenMode and getGraphics must run before the loop thread starts, because run
      // draws through this.graphics from its first frame.
      this.defaultScreen = 6;
      this.dialog = null;
      this.alert = null;
      this.setFullScreenMode(true);
      this.graphics = this.getGraphics();
      this.midlet = midlet;
      this.idleTicks = -1;
      // These checks run right after the fields were set to null, so both images are loaded here;
      // setScreen(1) later swaps in another title image only while titleImage is null again.
      if (this.titleImage == null) {
         this.titleImage = GameUiUtils.loadImage("/Main_Title.png");
      }

      if (this.loadingImage == null) {
         this.loadingImage = GameUiUtils.loadImage("/loading1.png");
      }

      this.menuTile = GameUiUtils.loadImage("/mm1.png");
      this.menuEdge = GameUiUtils.loadImage("/mm2.png");
      this.menuIcon = GameUiUtils.loadImage("/mm4.png");
      this.menuIconSelected = GameUiUtils.loadImage("/mm5.png");

      try {
         InputStream input = this.getClass().getResourceAsStream("/a");
         // The resource is read to its end, then closed; the offsets in "/b" index into these
         // bytes for GameUiUtils.decodeSlice.
         java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
         for (int b = input.read(); b != -1; b = input.read()) {
            bytes.write(b);
         }
         input.close();
         this.resourceBytes = bytes.toByteArray();
         // An IOException only prints its trace; resourceBytes and resourceOffsets then stay
         // unset, and the help screen has no text to decode.
         this.resourceOffsets = GameUiUtils.readShortTable(this.getClass().getResourceAsStream("/b"));
      } catch (IOException e) {
         e.printStackTrace();
      }

      (new Thread(this)).start();
      // The network worker exists before any branch below can send a request; screen 18 calls
      // sendLogin after its ten splash frames.
      this.network = new NetworkWorker(this);
      this.network.start();
      // First screen: a stored login goes to splash screen 18, which sends the login by itself; a
      // set GameMIDlet.loaded goes straight to the menu and is consumed; otherwise screen 17 asks
      // its yes/no question.
      if (GameConfig.loggedIn) {
         this.setScreen((byte) 18, (byte) 3);
         return;
      }

      if (GameMIDlet.loaded) {
         this.setScreen((byte) 1, (byte) 1);
         GameMIDlet.loaded = false;
         return;
      }

      this.setScreen((byte) 17, (byte) 17);
   }

   /**
    * Leaves the login UI for GameScreen2. running is cleared first so the render thread stops
    * drawing; images and caches are dropped so they can be garbage collected; and the network
    * client is closed. GameScreen2 is created only once and reused on later calls.
    */
   private void returnToMain() {
      this.running = false;
      this.titleImage = null;
      this.loadingImage = null;
      GameUiUtils.loadingImage1 = null;
      GameUiUtils.loadingImage2 = null;
      this.menuTile = null;
      this.menuEdge = null;
      this.menuIcon = null;
      this.menuIconSelected = null;
      // Unhooks this canvas from the text input session so later typed text no longer reaches
      // onTextInput here.
      GameMIDlet.session.handler = null;
      this.network.stop();
      ResourceCache.collectGarbage();
      this.idleTicks = -1;
      // The midlet no longer holds this canvas; together with the dropped images this lets the
      // whole login screen be collected.
      this.midlet.gameScreen = null;
      if (this.midlet.gameView == null) {
         this.midlet.gameView = new GameScreen2(this.midlet);
      }

      Display.getDisplay(this.midlet).setCurrent(this.midlet.gameView);
      // Cleared after switching, so a later GameScreen built by the midlet starts on screen 17 or
      // the menu rather than on splash screen 18.
      GameConfig.loggedIn = false;
      System.gc();
   }

   /**
    * Game loop. Each frame handles at most one pending key press for the current screen, then
    * draws that screen, and aims for about 100 ms per frame. Keys are ignored while
    * GameConfig.debugMode is set.
    */
   public final void run() {
      while (this.running) {
         // Wraps from 79 back to 0, an 80-frame cycle of about 8 seconds at 100 ms per frame.
         if (this.frameCounter == 79) {
            this.frameCounter = 0;
         } else {
            ++this.frameCounter;
         }

         long frameStart = System.currentTimeMillis();
         // Counts up to 121 and then restarts at 0; a byte is enough because the top value stays
         // below 127.
         if (this.animTick <= 120) {
            ++this.animTick;
         } else {
            this.animTick = 0;
         }

         // A key counts only while it is held down. keyReleased stores the code but clears
         // keyDown, so releases are never handled as presses; it leaves a press not handled yet.
         if (this.keyCode != -1000 && this.keyDown && !GameConfig.debugMode) {
            // Each case reads keyCode once and acts on it; changing screen here takes effect in
            // the draw branch of the same frame.
            switch (this.screen) {
               case 1:
                  // While an overlay is open the menu keys are not used; only the select code -5
                  // or the back code -7 close it (branch below).
                  if (this.overlayState == 0) {
                     int key = this.keyCode;
                     if (this.subMode == 0) {
                        switch (key) {
                           case -6:
                           case -5:
                              GameConfig.music.stop();
                              // Menu rows in order: 0 registration or account dialog, 1 login
                              // form, 2 quick request 8 with phone data, 3 help, 4 info, 5 exit
                              // confirmation. The row count comes from GameConfig.mainMenuIcons.
                              switch (this.menuIndex) {
                                 case 0:
                                    // An account longer than one character opens an empty
                                    // registration dialog. With no account and no userName,
                                    // request 13 goes out and screen 9 waits; with a userName both
                                    // credential fields are filled with it.
                                    if (GameConfig.fieldValues[0].length() > 1) {
                                       this.enteredCredentials[0] = "";
                                       this.enteredCredentials[1] = "";
                                       this.showDialog((byte) 4, "Регистрация");
                                       break;
                                    }

                                    if (GameConfig.userName.equals("")) {
                                       this.sendCancel();
                                       this.setScreen((byte) 9, (byte) 1);
                                       break;
                                    }

                                    this.enteredCredentials[0] = GameConfig.userName;
                                    this.enteredCredentials[1] = GameConfig.userName;
                                    this.showDialog((byte) 4, "Регистрация");
                                    break;
                                 case 1:
                                    GameConfig.initialized = false;
                                    this.setScreen((byte) 3, (byte) 1);
                                    break;
                                 case 2:
                                    // Nothing happens until GameConfig.ready is set. initialized =
                                    // true tells screen 9 to go straight to returnToMain once the
                                    // reply says success.
                                    if (GameConfig.ready) {
                                       GameConfig.initialized = true;
                                       this.outWriter.rewind();
                                       // Same five-byte header and channel code as sendLogin and
                                       // sendBindRequest: loginState, then 1, 1, 4, 20, then
                                       // GameConfig.channelCode.
                                       this.outWriter.writeByte(GameConfig.loginState);
                                       this.outWriter.writeByte((byte) 1);
                                       this.outWriter.writeByte((byte) 1);
                                       this.outWriter.writeByte((byte) 4);
                                       this.outWriter.writeByte((byte) 20);
                                       this.outWriter.writeString(GameConfig.channelCode);
                                       // The phone part follows only when fieldValues[3] is "1":
                                       // an int parsed from fieldValues[4], then the string
                                       // fieldValues[5]. parseInt throws NumberFormatException if
                                       // fieldValues[4] is not a decimal int.
                                       boolean hasPhone = GameConfig.fieldValues[3].equals("1");
                                       this.outWriter.writeBoolean(hasPhone);
                                       if (hasPhone) {
                                          this.outWriter.writeInt(Integer.parseInt(GameConfig.fieldValues[4]));
                                          this.outWriter.writeString(GameConfig.fieldValues[5]);
                                       }

                                       this.network.submit((byte) 8);
                                       this.setScreen((byte) 9, (byte) 1);
                                    }
                                    break;
                                 case 3:
                                    this.setScreen((byte) 4, (byte) 1);
                                    break;
                                 case 4:
                                    this.setScreen((byte) 5, (byte) 1);
                                    break;
                                 case 5:
                                    this.setScreen((byte) 13, (byte) 1);
                                    break;
                                 default:
                                    break;
                              }
                              break;
                           case -4:
                           case -2:
                           case 54:
                           case 56:
                              // The menu wraps around at both ends; its length comes from
                              // mainMenuIcons.
                              if (this.menuIndex == GameConfig.mainMenuIcons.length - 1) {
                                 this.menuIndex = 0;
                              } else {
                                 ++this.menuIndex;
                              }
                              break;
                           case -3:
                           case -1:
                           case 50:
                           case 52:
                              // Moving up from row 0 jumps to the last row; with six rows, index 0
                              // becomes 5.
                              if (this.menuIndex == 0) {
                                 this.menuIndex = GameConfig.mainMenuIcons.length - 1;
                              } else {
                                 --this.menuIndex;
                              }
                              break;
                           default:
                              break;
                        }
                     } else if (this.subMode == 1) {
                        // In the SMS panel the select codes send the message for networkIndex 0 to
                        // 2 through submitAuth, which sets subMode 2 or 3. The back code returns
                        // to the server table when the panel came from screen 9, and otherwise to
                        // the security menu.
                        if (this.keyCode != -6 && this.keyCode != -5) {
                           if (this.keyCode == -7) {
                              if (this.subScreen == 9) {
                                 this.setScreen((byte) 6, (byte) 1);
                              } else {
                                 this.setScreen((byte) 19, (byte) 9);
                              }

                              this.subMode = 0;
                           }
                        } else {
                           switch (this.networkIndex) {
                              case 0:
                                 this.submitAuth((byte) 0);
                                 break;
                              case 1:
                                 this.submitAuth((byte) 1);
                                 break;
                              case 2:
                                 this.submitAuth((byte) 2);
                                 break;
                              default:
                                 break;
                           }
                        }
                     } else if (this.subMode == 2 || this.subMode == 3) {
                        if (this.subScreen == 9) {
                           this.setScreen((byte) 6, (byte) 1);
                        } else {
                           this.setScreen((byte) 19, (byte) 9);
                        }

                        this.subMode = 0;
                     }
                  } else if (this.overlayState > 0 && (this.keyCode == -5 || this.keyCode == -7)) {
                     this.overlayState = 0;
                  }
                  break;
               // Login form. With subMode 0 the form handles the key itself, and the result is
               // read from focusGroupB and the focused item's id; the other sub-modes run SMS
               // steps or the network list.
               case 3: {
                  int key = this.keyCode;
                  if (this.subMode == 0) {
                     this.uiForm.handleInput(key);
                     // 0 means an item was activated and its id picks the action, 1 leaves the
                     // form for the menu, and any other value is plain navigation.
                     switch (this.uiForm.focusGroupB) {
                        case 0:
                           switch (this.uiForm.focused.id) {
                              case 0:
                              case 1:
                                 this.showDialog((byte) 3, "Войти");
                                 break;
                              case 2:
                                 // The checkbox state is -1 when unchecked; setScreen(3) writes 1
                                 // or -1 from rememberAccount, so the two stay in step.
                                 rememberAccount = ((BarObject) this.uiForm.getObject(this.uiForm.currentId)).states[0] != -1;
                                 break;
                              case 5:
                                 // A nonzero regStep means a warning is showing; this press only
                                 // clears it. Next, an empty account gives regStep 2 and an empty
                                 // password gives 3, and the draw branch shows the "enter name and
                                 // password" dialog for both.
                                 if (this.regStep != 0) {
                                    this.regStep = 0;
                                    break;
                                 }

                                 if (this.getLoginField(0).text.equals("")) {
                                    this.regStep = 2;
                                    break;
                                 }

                                 if (this.getLoginField(1).text.equals("")) {
                                    this.regStep = 3;
                                    break;
                                 }

                                 // Credentials are copied to GameConfig before sendLogin, because
                                 // sendLogin reads fieldValues[0] and [1]. The form is then
                                 // dropped so a later visit to screen 3 loads a fresh one.
                                 GameConfig.fieldValues[0] = this.getLoginField(0).text;
                                 GameConfig.fieldValues[1] = this.getLoginField(1).text;
                                 this.sendLogin();
                                 this.setScreen((byte) 9, (byte) 3);
                                 this.uiForm.clearFocus();
                                 this.uiForm = null;
                                 break;
                              case 6:
                                 // subMode 1 here makes the screen 9 result handling for subScreen
                                 // 3 treat the reply as a registration rather than a login.
                                 this.subMode = 1;
                                 if (GameConfig.fieldValues[0].length() > 1) {
                                    this.enteredCredentials[0] = "";
                                    this.enteredCredentials[1] = "";
                                    this.showDialog((byte) 4, "Регистрация");
                                    break;
                                 }

                                 if (GameConfig.userName.equals("")) {
                                    this.sendCancel();
                                    this.setScreen((byte) 9, (byte) 1);
                                    break;
                                 }

                                 this.enteredCredentials[0] = GameConfig.userName;
                                 this.enteredCredentials[1] = GameConfig.userName;
                                 this.showDialog((byte) 4, "Регистрация");
                                 break;
                              case 7:
                                 this.setScreen((byte) 19, (byte) 3);
                                 break;
                              case 8:
                                 this.showDialog((byte) 5, "Изменение пароля");
                                 this.regStep = 4;
                                 break;
                              case 9:
                                 this.subMode = 6;
                                 break;
                              case 10:
                                 // The notice is flushed to the screen before the record stores
                                 // are deleted and reopened, because those calls block this
                                 // thread. subMode 7 then shows the "repaired" notice until
                                 // drawTimedMessage sets subMode back to 0.
                                 GameUiUtils.drawMessageBox(this.graphics, "Ремонт Пожалуйста, подождите ...", null, null);
                                 this.flushGraphics();
                                 ResourceCache.deleteAllStores();
                                 ResourceCache.collectGarbage();
                                 ResourceCache.openStores();
                                 this.subMode = 7;
                                 break;
                              default:
                                 break;
                           }
                           break;
                        case 1:
                           // Leaving for the menu frees the form so setScreen(3) builds a new one
                           // next time.
                           this.uiForm.disposeAll();
                           this.uiForm = null;
                           this.subMode = 0;
                           this.setScreen((byte) 1, (byte) 3);
                           break;
                        default:
                           // Navigating onto the account or password field with any key other than
                           // the up code -1 or down code -2 opens the text entry dialog for it.
                           if ((this.uiForm.currentId == 0 || this.uiForm.currentId == 1)
                                 && this.keyCode != -1 && this.keyCode != -2) {
                              this.showDialog((byte) 3, "Войти");
                           }
                           break;
                     }

                     // The form's focus is cleared after every key so the next frame starts from a
                     // neutral focus state.
                     if (this.uiForm != null) {
                        this.uiForm.clearFocus();
                     }
                  } else if (this.subMode != 1) {
                     // SMS steps. At regStep 2 the select codes build and send the message, giving
                     // regStep 3 on success and 4 on failure, and the back code gives 4. At
                     // regStep 3 or 4 any key returns to the form.
                     if (this.subMode == 2 || this.subMode == 3 || this.subMode == 5) {
                        if (this.regStep == 2) {
                           if (this.keyCode == -5 || this.keyCode == -6) {
                              SmsService sms = new SmsService();
                              StringBuffer message = new StringBuffer();
                              // Message format: a prefix digit, then ":account:password". For
                              // example subMode 2 with account "abc" and password "123" sends
                              // "0:abc:123". subMode 5 sends only enteredCredentials[1] and leaves
                              // the screen switch at once.
                              if (this.subMode == 2) {
                                 message.append(0);
                              } else if (this.subMode == 3) {
                                 message.append(9);
                              } else if (this.subMode == 5) {
                                 message.append(this.enteredCredentials[1]);
                                 if (sms.send(GameConfig.deviceId, message.toString(), 1) == 0) {
                                    this.regStep = 3;
                                 } else {
                                    this.regStep = 4;
                                 }
                                 break;
                              }

                              message.append(":");
                              message.append(this.enteredCredentials[0]);
                              message.append(":");
                              message.append(this.enteredCredentials[1]);
                              if (sms.send(GameConfig.deviceId, message.toString(), 1) == 0) {
                                 this.regStep = 3;
                              } else {
                                 this.regStep = 4;
                              }
                           } else if (this.keyCode == -7) {
                              this.regStep = 4;
                           }
                        } else if (this.regStep == 3 || this.regStep == 4) {
                           this.subMode = 0;
                           this.regStep = 0;
                        }
                     } else if (this.subMode == 6) {
                        // The network list takes its keys from selectNetwork; the back code there
                        // sets subMode 0 and returns to the form.
                        this.selectNetwork(this.keyCode);
                     }
                  }
                  break;
               }
               case 4:
                  switch (this.keyCode) {
                     case -7:
                        this.setScreen((byte) 1, (byte) 4);
                        break;
                     case -2:
                     case 56:
                        // helpPageCount is set while screen 4 is drawn, so paging uses the count
                        // from the previous frame. It is 0 before the first draw, and then the
                        // down keys do nothing.
                        if (this.helpPage < this.helpPageCount - 1) {
                           ++this.helpPage;
                        }
                        break;
                     case -1:
                     case 50:
                        if (this.helpPage > 0) {
                           --this.helpPage;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               case 5:
                  switch (this.keyCode) {
                     case -7:
                        this.setScreen((byte) 1, (byte) 5);
                        break;
                     case -2:
                     case 56:
                        if (this.infoPage < this.infoPageCount - 1) {
                           ++this.infoPage;
                        }
                        break;
                     case -1:
                     case 50:
                        if (this.infoPage > 0) {
                           --this.infoPage;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               case 6: {
                  int key = this.keyCode;
                  this.uiForm.handleInput(key);
                  // focusGroupB of -1 means nothing in the table took focus; otherwise the table's
                  // selected row becomes menuIndex, which indexes serverList below.
                  if (this.uiForm.focusGroupB != -1) {
                     this.menuIndex = ((TableView) this.uiForm.focused).selectedRow;
                  }

                  if (key != -6 && key != -5) {
                     if (key == -7) {
                        if (this.uiForm != null) {
                           this.uiForm.disposeAll();
                           this.uiForm = null;
                        }

                        this.setScreen((byte) 1, (byte) 6);
                        this.subMode = 0;
                     }
                     break;
                  }

                  // A server with a notice is not joined; overlayState 1 makes the draw branch
                  // show the notice until drawTimedMessage clears the overlay.
                  if (!this.serverList[this.menuIndex][5].equals("")) {
                     this.overlayState = 1;
                     break;
                  }

                  // The id is narrowed to a byte, so an id above 127 wraps. SocketClient gets the
                  // row's address with the socket scheme in front.
                  GameConfig.serverId = (byte) Integer.parseInt(this.serverList[this.menuIndex][0]);
                  SocketClient.serverUrl = new StringBuffer("socket://").append(this.serverList[this.menuIndex][2]).toString();
                  // returnToMain clears running, so this frame skips drawing and the loop ends;
                  // the form is still disposed here afterwards.
                  this.returnToMain();
                  if (this.uiForm != null) {
                     this.uiForm.disposeAll();
                     this.uiForm = null;
                  }
                  break;
               }
               case 9: {
                  int key = this.keyCode;
                  // Nothing is handled while the reply is still pending (loginResult 0). 20 and 21
                  // carry a sessionToken that the select codes open through openUrl, which also
                  // quits the midlet.
                  if (this.loginResult > 0) {
                     if (this.loginResult == 20) {
                        if (key != -6 && key != -5) {
                           if (key == -7) {
                              this.setScreen((byte) 6, (byte) 2);
                           }
                        } else {
                           this.openUrl(GameConfig.sessionToken);
                        }
                     } else if (this.loginResult == 21) {
                        if (key == -6 || key == -5) {
                           this.openUrl(GameConfig.sessionToken);
                        }
                     } else if (this.subScreen == 3) {
                        if (key != -6 && key != -5) {
                           if (this.keyCode == -7 && this.subMode == 1) {
                              if (this.loginResult != 1) {
                                 this.subMode = 1;
                                 this.enteredCredentials[0] = "";
                                 this.enteredCredentials[1] = "";
                                 this.showDialog((byte) 4, "Регистрация");
                                 this.setScreen((byte) 3, (byte) 9);
                              } else {
                                 this.setScreen((byte) 6, (byte) 2);
                                 this.subMode = 0;
                              }
                           }
                        } else if (this.loginResult == 4) {
                           this.midlet.quit();
                        } else if (this.subMode == 1) {
                           if (this.loginResult == 1) {
                              this.subMode = 1;
                              this.networkIndex = 0; // the SMS action: binding, whatever the network list left
                              this.enteredCredentials[0] = this.inputFields[0];
                              this.enteredCredentials[1] = this.inputFields[1];
                              this.setScreen((byte) 1, (byte) 9);
                           } else {
                              this.sendBindRequest(true);
                              this.subMode = 1;
                              this.setScreen((byte) 9, (byte) 3);
                           }
                        } else if (this.subMode == 0 && this.loginResult == 2) {
                           this.setScreen((byte) 3, (byte) 9);
                        }
                     } else if (this.subScreen == 1) {
                        if (key != -6 && key != -5) {
                           if (this.keyCode == -7) {
                              if (this.loginResult == 1) {
                                 this.setScreen((byte) 6, (byte) 2);
                              } else if (this.loginResult == 2) {
                                 this.enteredCredentials[0] = "";
                                 this.enteredCredentials[1] = "";
                                 this.showDialog((byte) 4, "Регистрация");
                                 this.setScreen((byte) 1, (byte) 9);
                              } else {
                                 this.setScreen((byte) 1, (byte) 9);
                              }
                           }
                        } else if (this.loginResult == 4) {
                           this.midlet.quit();
                        } else if (this.loginResult == 1) {
                           this.subMode = 1;
                           this.networkIndex = 0;
                           this.enteredCredentials[0] = this.inputFields[0];
                           this.enteredCredentials[1] = this.inputFields[1];
                           this.setScreen((byte) 1, (byte) 9);
                        } else if (this.loginResult == 2) {
                           this.sendBindRequest(true);
                           this.subMode = 1;
                           this.setScreen((byte) 9, (byte) 3);
                        }
                     } else {
                        // Any other origin returns to the screen recorded in subScreen, with 9 as
                        // the new subScreen.
                        this.setScreen(this.subScreen, (byte) 9);
                     }

                     // After a network error (11) any key ends the midlet, whatever the branch
                     // above did.
                     if (this.loginResult == 11) {
                        this.midlet.quit();
                     }
                  }
                  break;
               }
               case 10: {
                  int key = this.keyCode;
                  if (this.settingsMode == 0) {
                     // Resetting frameCounter restarts the hint scroll of the newly chosen entry
                     // from its top.
                     this.frameCounter = 0;
                     switch (key) {
                        case -7:
                           this.setScreen((byte) 1, (byte) 10);
                           break;
                        case -6:
                        case -5:
                           // Entry 3 repairs in place: the notice is flushed, the stores are
                           // rebuilt, and overlayState 1 shows the "repaired" message. Any other
                           // entry opens its page as settingsMode index + 1.
                           if (this.settingsIndex == 3) {
                              GameUiUtils.drawMessageBox(this.graphics, "Ремонт Пожалуйста, подождите ...", null, null);
                              this.flushGraphics();
                              ResourceCache.deleteAllStores();
                              ResourceCache.collectGarbage();
                              ResourceCache.openStores();
                              this.overlayState = 1;
                              break;
                           }

                           this.settingsMode = this.settingsIndex + 1;
                           break;
                        case -2:
                           // Both directions wrap: down from the last of five entries goes to 0,
                           // up from 0 goes to 4.
                           ++this.settingsIndex;
                           if (this.settingsIndex > this.settingLabels.length - 1) {
                              this.settingsIndex = 0;
                           }
                           break;
                        case -1:
                           --this.settingsIndex;
                           if (this.settingsIndex < 0) {
                              this.settingsIndex = this.settingLabels.length - 1;
                           }
                           break;
                        default:
                           break;
                     }
                     break;
                  }

                  if (this.settingsMode == 5) {
                     this.selectNetwork(key);
                  }
                  break;
               }
               case 11: {
                  int key = this.keyCode;
                  // The select codes and the back code both lead to screen 7 or 8, whichever
                  // subScreen names; with any other subScreen nothing happens.
                  if (key != -6 && key != -5) {
                     if (key == -7) {
                        if (this.subScreen == 7) {
                           this.setScreen(this.subScreen, (byte) 11);
                        } else if (this.subScreen == 8) {
                           this.setScreen((byte) 8, (byte) 11);
                        }
                     }
                     break;
                  }

                  if (this.subScreen == 7) {
                     this.setScreen((byte) 7, (byte) 11);
                  } else if (this.subScreen == 8) {
                     this.setScreen((byte) 8, (byte) 11);
                  }
                  break;
               }
               case 13: {
                  int key = this.keyCode;
                  // Yes leads to the closing text on screen 14; no returns to the menu.
                  if (key != -6 && key != -5) {
                     if (key == -7) {
                        this.setScreen((byte) 1, (byte) 13);
                     }
                  } else {
                     this.setScreen((byte) 14, (byte) 13);
                  }
                  break;
               }
               case 14: {
                  int key = this.keyCode;
                  // On screen 14 the back code stops the loop and quits, the select codes open
                  // GameConfig.wapUrl (which also quits), and any other key scrolls the text
                  // viewer.
                  if (key != -6 && key != -5) {
                     if (key == -7) {
                        this.running = false;
                        this.midlet.quit();
                     } else {
                        this.textViewer.handleKey(key);
                     }
                  } else {
                     this.openUrl(GameConfig.wapUrl);
                  }
                  break;
               }
               // The select codes store loginState 0 and the back code 2 before picking the login
               // host. Both then check needsBinding to either wait for a status query on screen 9
               // or open the menu.
               case 16: {
                  int key = this.keyCode;
                  if (key != -6 && key != -5) {
                     if (key == -7) {
                        GameConfig.loginState = 2;
                        selectLoginServer();
                        this.updateBindingFlag();
                        if (this.needsBinding) {
                           this.sendStatusQuery();
                           this.setScreen((byte) 9, (byte) 16);
                        } else {
                           this.setScreen((byte) 1, (byte) 16);
                        }

                        // The prompt image is used only by screens 16 and 17, so it is dropped
                        // once either leads on.
                        this.loadingImage = null;
                     }
                     break;
                  }

                  GameConfig.loginState = 0;
                  selectLoginServer();
                  this.updateBindingFlag();
                  if (this.needsBinding) {
                     this.sendStatusQuery();
                     this.setScreen((byte) 9, (byte) 16);
                  } else {
                     this.setScreen((byte) 1, (byte) 16);
                  }

                  this.loadingImage = null;
                  break;
               }
               // The select codes turn MusicPlayer on and the back code turns it off. If
               // loadUserInfo finds stored data, the flow goes on as from screen 16; otherwise
               // screen 16 asks for the network first.
               case 17: {
                  int key = this.keyCode;
                  if (key != -6 && key != -5) {
                     if (key == -7) {
                        MusicPlayer.enabled = false;
                        if (ResourceCache.loadUserInfo()) {
                           selectLoginServer();
                           this.updateBindingFlag();
                           if (this.needsBinding) {
                              this.sendStatusQuery();
                              this.setScreen((byte) 9, (byte) 16);
                           } else {
                              this.setScreen((byte) 1, (byte) 16);
                           }

                           this.loadingImage = null;
                           break;
                        }

                        this.setScreen((byte) 16, (byte) 17);
                     }
                     break;
                  }

                  MusicPlayer.enabled = true;
                  if (ResourceCache.loadUserInfo()) {
                     selectLoginServer();
                     this.updateBindingFlag();
                     if (this.needsBinding) {
                        this.sendStatusQuery();
                        this.setScreen((byte) 9, (byte) 16);
                     } else {
                        this.setScreen((byte) 1, (byte) 16);
                     }

                     this.loadingImage = null;
                     break;
                  }

                  this.setScreen((byte) 16, (byte) 17);
                  break;
               }
               case 19:
                  if (this.subMode == 0) {
                     // stepIndex moves the selection within 0 to 5, the six security items, using
                     // this key code.
                     this.networkIndex = GameUiUtils.stepIndex(this.networkIndex, (byte) (this.securityTitles.length - 1), this.keyCode);
                     if (this.keyCode != -6 && this.keyCode != -5) {
                        if (this.keyCode == -7) {
                           this.setScreen((byte) 3, (byte) 19);
                           this.subMode = 0;
                           this.networkIndex = 0;
                        }
                     } else {
                        // Items 0 to 2 share dialog type 6 with their own title; items 3, 4 and 5
                        // use types 7, 9 and 8.
                        switch (this.networkIndex) {
                           case 0:
                              this.showDialog((byte) 6, "Мобильные Binding");
                              break;
                           case 1:
                              this.showDialog((byte) 6, "Мобильные отсоединения");
                              break;
                           case 2:
                              this.showDialog((byte) 6, "Сброс пароля");
                              break;
                           case 3:
                              this.showDialog((byte) 7, "Настройка Advanced Password");
                              break;
                           case 4:
                              this.showDialog((byte) 9, "Изменить высокого уровня паролей");
                              break;
                           case 5:
                              this.showDialog((byte) 8, "Замораживание счетов");
                              break;
                           default:
                              break;
                        }
                     }

                     // Any key on the security menu restarts the scrolling description from its
                     // top.
                     this.securityAnim = 0;
                  }
                  break;
               default:
                  break;
            }
         }

         // Cleared after dispatch, so a key is acted on in one frame at most; a code that arrives
         // during dispatch is overwritten here.
         this.keyCode = -1000;
         // Skipped once returnToMain or the exit key has cleared running, so no frame is drawn
         // over GameScreen2.
         if (this.running) {
            this.graphics.setFont(GameConfig.defaultFont);
            switch (this.screen) {
               case 1:
                  this.drawServerList(this.graphics);
                  if (this.overlayState == 1) {
                     GameUiUtils.drawDialog(this.graphics, "Пожалуйста, зарегистрируйтесь счет", (byte) 1);
                  }
                  break;
               // Draws the registration form; setScreen(2) must have loaded uiForm before this
               // screen is shown.
               case 2: {
                  Graphics g = this.graphics;
                  GameUiUtils.drawMessageScreen("Нет обязательных", g);
                  GameUiUtils.drawSoftKeys("Нет обязательных", "Назад", g);
                  GameUiUtils.drawStatusLabel("Нажмите чтобы ввести Рекомендуем", g);
                  g.setColor(-1);
                  g.drawLine(10, 105, 15, 105);
                  g.drawLine(86, 105, 166, 105);
                  g.drawLine(10, 165, 166, 165);
                  g.drawLine(10, 105, 10, 165);
                  g.drawLine(166, 105, 166, 165);
                  this.uiForm.drawAll(g);
                  break;
               }
               case 3: {
                  Graphics g = this.graphics;
                  if (this.subMode == 0) {
                     GameUiUtils.drawMessageScreen("Играть", g);
                     this.uiForm.drawAll(g);
                     GameUiUtils.drawSoftKeys("Выбирать", "Назад", g);
                     if (this.regStep == 2 || this.regStep == 3) {
                        GameUiUtils.drawDialog(g, "Пожалуйста, введите свое имя пользователя и пароль", (byte) 0);
                     }
                  } else if (this.subMode == 6) {
                     this.drawNetworkInfo(g);
                  } else if (this.subMode == 7) {
                     GameUiUtils.drawMessageScreen("Играть", g);
                     this.uiForm.drawAll(g);
                     GameUiUtils.drawSoftKeys("Выбирать", "Назад", g);
                     this.drawTimedMessage(g, "Игра была успешной отремонтированы");
                  }

                  if (this.overlayState == 2) {
                     GameUiUtils.drawDialog(this.graphics, "Пожалуйста, введите имя пользователя", (byte) 1);
                  } else if (this.overlayState == 3) {
                     GameUiUtils.drawDialog(this.graphics, "Пожалуйста, введите пароль", (byte) 1);
                  }
                  break;
               }
               case 4: {
                  Graphics g = this.graphics;
                  GameUiUtils.drawMessageScreen("Game Help", g);
                  GameUiUtils.drawSoftKeys(null, "Назад", g);
                  g.setFont(GameConfig.defaultFont);
                  g.setColor(16762624);
                  // The page count is the returned value divided by itemsPerPage, plus one: a
                  // result of 25 with 10 per page gives 3 pages.
                  this.helpPageCount = GameUiUtils.drawWrappedLines(g, this.helpText, 5, 32, 16762624,
                        GameConfig.itemsPerPage * this.helpPage, GameConfig.itemsPerPage) / GameConfig.itemsPerPage + 1;
                  GameUiUtils.drawNumber(78, 189, this.helpPage + 1, g);
                  GameUiUtils.drawNumber(98, 189, this.helpPageCount, g);
                  g.setColor(16777215);
                  g.drawLine(88, 194, 93, 189);
                  break;
               }
               case 5:
                  this.drawInfo(this.graphics);
                  break;
               case 6: {
                  Graphics g = this.graphics;
                  GameUiUtils.drawMessageScreen("Выбор сервера", g);
                  GameUiUtils.drawSoftKeys("В", "Назад", g);
                  if (this.uiForm != null) {
                     this.uiForm.drawAll(g);
                  }

                  if (this.overlayState == 1) {
                     this.drawTimedMessage(g, this.serverList[this.menuIndex][5]);
                  }
                  break;
               }
               case 9: {
                  Graphics g = this.graphics;
                  // 0 means no reply yet and shows the loading view below; 10 is treated the same.
                  // Any other value builds a message and chooses its dialog buttons.
                  if (this.loginResult != 0 && this.loginResult != 10) {
                     this.idleTicks = -1;
                     g.setColor(16777215);
                     String text = "";
                     boolean withOk = false;
                     boolean withBack = false;
                     if (this.loginResult == 11) {
                        text = "Сеть ошибку, пожалуйста, снова откройте программное обеспечение, создание сети, мобильные пользователи рекомендуют CMWAP, China Unicom пользователям рекомендуется UniNet";
                        withOk = true;
                     } else if (this.loginResult == 100) {
                        text = "Незаконных подключений";
                        withOk = true;
                     }

                     // subScreen names the screen that sent the request, so the same loginResult
                     // gets different text and buttons here.
                     switch (this.subScreen) {
                        case 1:
                           if (this.loginResult == 1) {
                              // A success after the quick menu request (initialized set) leaves
                              // the login front end at once, from inside the draw branch.
                              if (GameConfig.initialized) {
                                 this.returnToMain();
                                 break;
                              }

                              text = new StringBuffer("Успешно зарегистрировались! Имя пользователя:")
                                    .append(GameConfig.fieldValues[0]).append("Пароль:")
                                    .append(GameConfig.fieldValues[1])
                                    .append("  Будь обязательным вновь зарегистрированный счет")
                                    .toString();
                              withOk = true;
                              withBack = true;
                           } else if (this.loginResult == 2) {
                              text = this.serverMessage;
                              withOk = true;
                              withBack = true;
                           } else if (this.loginResult == 20) {
                              GameUiUtils.drawMessageBox(g, this.serverMessage, "Загрузка", "Войти в игру");
                           } else if (this.loginResult == 21) {
                              GameUiUtils.drawMessageBox(g, this.serverMessage, "Загрузка", null);
                           }
                           break;
                        case 2:
                           if (this.loginResult == 1) {
                              text = new StringBuffer("Успешно зарегистрировались! Имя пользователя:")
                                    .append(GameConfig.fieldValues[0]).append("Пароль:")
                                    .append(GameConfig.fieldValues[1]).toString();
                              withOk = true;
                           } else if (this.loginResult == 2) {
                              text = this.serverMessage;
                              withOk = true;
                           } else if (this.loginResult == 20) {
                              GameUiUtils.drawMessageBox(g, this.serverMessage, "Загрузка", "Войти в игру");
                           } else if (this.loginResult == 21) {
                              GameUiUtils.drawMessageBox(g, this.serverMessage, "Загрузка", null);
                           }
                           break;
                        case 3:
                           if (this.subMode == 0) {
                              if (this.loginResult == 1) {
                                 // A plain login success moves to the server table; loadServerList
                                 // has already built its form.
                                 this.setScreen((byte) 6, (byte) 3);
                              } else if (this.loginResult == 2) {
                                 text = this.serverMessage;
                                 withOk = true;
                              } else if (this.loginResult == 20) {
                                 GameUiUtils.drawMessageBox(g, this.serverMessage, "Загрузка", "Войти в игру");
                              } else if (this.loginResult == 21) {
                                 GameUiUtils.drawMessageBox(g, this.serverMessage, "Загрузка", null);
                              }
                           } else if (this.subMode == 1) {
                              if (this.loginResult == 1) {
                                 text = new StringBuffer("Успешно зарегистрировались! Имя пользователя:")
                                       .append(GameConfig.fieldValues[0]).append("Пароль:")
                                       .append(GameConfig.fieldValues[1])
                                       .append("  Будь обязательным вновь зарегистрированный счет")
                                       .toString();
                                 withOk = true;
                                 withBack = true;
                              } else if (this.loginResult == 2) {
                                 text = this.serverMessage;
                                 withOk = true;
                                 withBack = true;
                              } else if (this.loginResult == 20) {
                                 GameUiUtils.drawMessageBox(g, this.serverMessage, "Загрузка", "Войти в игру");
                              } else if (this.loginResult == 21) {
                                 GameUiUtils.drawMessageBox(g, this.serverMessage, "Загрузка", null);
                              }
                           }
                           break;
                        case 6:
                           if (this.loginResult == 1) {
                              this.setScreen((byte) 7, (byte) 6);
                           } else if (this.loginResult == 2) {
                              text = "Получить Failed";
                              withOk = true;
                           }
                           break;
                        case 7:
                           if (this.loginResult == 1) {
                              // setScreen changes screen to 7, but the message set below is still
                              // drawn in this frame.
                              this.setScreen((byte) 7, (byte) 9);
                              text = "Удалено успешно";
                              withOk = true;
                           } else if (this.loginResult == 2) {
                              text = "Удаление не выполнено";
                              withOk = true;
                           }
                           break;
                        case 8:
                           if (this.loginResult == 1) {
                              this.setScreen((byte) 7, (byte) 8);
                           } else if (this.loginResult == 2) {
                              text = "Роль именем уже существует";
                              withOk = true;
                           } else if (this.loginResult == 3) {
                              text = "Не удалось создать";
                              withOk = true;
                           }
                           break;
                        case 19:
                           text = this.serverMessage;
                           withBack = true;
                           break;
                        default:
                           break;
                     }

                     // Button choice: OK and Back together use dialog style 3, or a two-button
                     // message box for a success; OK alone uses style 0 and Back alone style 1.
                     if (withOk && withBack) {
                        if (this.loginResult == 1) {
                           GameUiUtils.drawMessageBox(g, text, "Binding счета", "Войти в игру");
                        } else {
                           GameUiUtils.drawDialog(g, text, (byte) 3);
                        }
                     } else if (withOk) {
                        GameUiUtils.drawDialog(g, text, (byte) 0);
                     } else if (withBack) {
                        GameUiUtils.drawDialog(g, text, (byte) 1);
                     }
                     break;
                  }

                  GameUiUtils.drawLoadingScreen(g);
                  // Give up waiting for the server after 400 frames
                  if (this.idleTicks != -1) {
                     if (this.idleTicks < 400) {
                        ++this.idleTicks;
                     } else {
                        // 400 frames at about 100 ms is roughly 40 seconds. loginResult 11 makes
                        // the next frame draw the network error, and any key then quits through
                        // the check after the subScreen branches.
                        this.loginResult = 11;
                        this.idleTicks = -1;
                     }
                  }

                  // While the quick menu request is pending, a hint line is drawn under the
                  // loading view; fieldValues[3] of "0" chooses the first text.
                  if (this.subScreen == 1 && GameConfig.initialized) {
                     if (GameConfig.fieldValues[3].equals("0")) {
                        GameUiUtils.drawCenteredText(230, 146,
                              "Добро пожаловать к Богу, чтобы наказать мир, мы будем случайным образом распределены роли для вас",
                              g);
                     } else {
                        GameUiUtils.drawCenteredText(230, 146,
                              "Меню игры контексте выберите функцию \"Регистрация посетителей\" может быть преобразовано для зарегистрированных пользователей",
                              g);
                     }
                  }
                  break;
               }
               case 10:
                  this.drawSettings(this.graphics);
                  break;
               case 11:
                  GameUiUtils.drawDialog(this.graphics, this.statusText, (byte) 3);
                  break;
               case 12:
                  this.drawInputBox(this.graphics);
                  break;
               case 13: {
                  Graphics g = this.graphics;
                  g.setColor(0);
                  // The screen is drawn as 176 by 220 pixels; 88 and 110 are its centre, used to
                  // centre text by subtracting half its width.
                  g.fillRect(0, 0, 176, 220);
                  GameUiUtils.drawTextWithShadow("Признавая, что вывод войск?",
                        88 - (GameConfig.defaultFont.stringWidth("Признавая, что вывод войск?") >> 1),
                        110 - GameConfig.defaultFont.stringWidth("В самом деле"),
                        GameConfig.anchor, -1, 16777215, g);
                  GameUiUtils.drawSoftKeys("Быть", "Нет", g);
                  break;
               }
               case 14: {
                  Graphics g = this.graphics;
                  g.setColor(0);
                  g.fillRect(0, 0, 176, 220);
                  g.setColor(16777215);
                  GameUiUtils.drawSoftKeys("Введите", "Выйти", g);
                  this.textViewer.paint(g);
                  break;
               }
               case 16: {
                  Graphics g = this.graphics;
                  GameUiUtils.drawRaisedFrame(0, 0, 176, 220, 1184274, g);
                  // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the image's bottom middle
                  // sits at the screen centre.
                  g.drawImage(this.loadingImage, 88, 110, 33);
                  GameUiUtils.drawWrappedTextAt(
                        "Убедитесь в режиме сети мобильных пользователей рекомендуется использовать мобильные сети China Unicom пользователям рекомендуется использовать Unicom сеть",
                        10, 110, 156, 20, -1, 16777215, g);
                  GameUiUtils.drawSoftKeys("Мобильные", "Unicom сеть", g);
                  break;
               }
               case 17: {
                  Graphics g = this.graphics;
                  GameUiUtils.drawRaisedFrame(0, 0, 176, 220, 1184274, g);
                  g.drawImage(this.loadingImage, 88, 110, 33);
                  GameUiUtils.drawWrappedTextAt("Будем открывать звук?",
                        88 - (GameConfig.defaultFont.stringWidth("Будем открывать звук?") >> 1),
                        130, 176, 20, -1, 16777215, g);
                  GameUiUtils.drawSoftKeys("Быть", "Нет", g);
                  break;
               }
               case 18:
                  GameUiUtils.drawRaisedFrame(0, 0, 176, 220, 0, this.graphics);
                  GameUiUtils.drawRaisedFrame(10, 90, 156, 40, 0, this.graphics);
                  GameUiUtils.drawTextWithShadow("Соединение Пожалуйста, подождите ...", 88, 100,
                        GameConfig.anchorTopCenter, -1, 16777215, this.graphics);
                  // Splash screen: ten frames, about one second, after which the stored login is
                  // sent and screen 9 waits with subScreen 3.
                  if (this.splashTicks < 10) {
                     ++this.splashTicks;
                     break;
                  }

                  this.sendLogin();
                  this.setScreen((byte) 9, (byte) 3);
                  break;
               case 19: {
                  Graphics g = this.graphics;
                  if (this.subMode == 0) {
                     // securityAnim counts frames up to the selected item's limit in
                     // securityOffsets and then starts again at 0.
                     if (++this.securityAnim > this.securityOffsets[this.networkIndex]) {
                        this.securityAnim = 0;
                     }

                     GameUiUtils.drawMessageScreen("Счет безопасности", g);
                     GameUiUtils.drawRaisedFrame(0, 25, 176, 80, 1184274, g);
                     int clipX = g.getClipX();
                     int clipY = g.getClipY();
                     int clipWidth = g.getClipWidth();
                     int clipHeight = g.getClipHeight();
                     // The menu is clipped to a 70-pixel band; the old clip is saved first and
                     // restored after each clipped part.
                     g.setClip(0, 30, 176, 70);
                     int menuTop = 25;
                     // From item 4 on, the menu shifts up one text line per item past 3, so item 5
                     // starts two lines above 25.
                     if (this.networkIndex >= 4) {
                        menuTop = 25 - (this.networkIndex - 3) * GameConfig.fontHeight;
                     }

                     GameUiUtils.drawListMenu(20, 176, menuTop, null, this.securityItems, this.networkIndex, g, true);
                     g.setClip(clipX, clipY, clipWidth, clipHeight);
                     GameUiUtils.drawRoundFrame(10, 110, 156, 70, 1184274, g);
                     g.setClip(10, 115, 156, 60);
                     // The description moves up 5 pixels every 10 frames: at securityAnim 80 it
                     // starts at 115 - 8 * 5 = 75.
                     GameUiUtils.drawWrappedText(this.securityTitles[this.networkIndex], 15, 115 - this.securityAnim / 10 * 5, 16762624, g);
                     g.setClip(clipX, clipY, clipWidth, clipHeight);
                     break;
                  }

                  if (this.subMode == 1) {
                     GameUiUtils.drawFramedPanel(0, 0, 176, 220, 2828325, g);
                     GameUiUtils.drawTextWithShadow("Отправьте СМС для подтверждения", 88, 5, GameConfig.anchorTopCenter, -1, 16762624, g);
                     GameUiUtils.drawDialog(g, "ПР отправить текстовое сообщение к Богу, чтобы наказать 10600000000", (byte) 3);
                  }
                  break;
               }
               default:
                  break;
            }

            this.flushGraphics();
         }

         // Keep the loop at roughly ten frames per second
         long elapsed = System.currentTimeMillis() - frameStart;

         // A frame that took 30 ms waits 70 ms; one that took 100 ms or more only yields. An
         // interrupt ends the wait early and the loop just goes on.
         try {
            if (elapsed < 100L) {
               synchronized (this) {
                  this.wait(100L - elapsed);
               }
            } else {
               Thread.yield();
            }
         } catch (InterruptedException e) {
         }
      }

   }

   /**
    * Every call sets screen and subScreen, resets menuIndex, loading progress and overlayState,
    * and then does the target screen's setup. Several targets load images or forms only while the
    * field is still null, so they are built once and reused.
    */
   public final void setScreen(byte screen, byte subscreen) {
      String suffix = "";
      this.screen = screen;
      this.subScreen = subscreen;
      this.menuIndex = 0;
      GameUiUtils.loadingProgress = 0;
      this.overlayState = 0;
      switch (screen) {
         case 1:
            if (this.titleImage == null) {
               this.titleImage = GameUiUtils.loadImage("/Main_BG.png");
            }

            GameConfig.music.play("/mid/0.mid");
            return;
         case 2:
            // Entries 5 to 10 of the registration form get their label texts; entries 0 to 4 are
            // its widgets.
            if (this.uiForm == null) {
               this.uiForm = new ScreenManager();
               this.uiForm.loadFromResource("/data/ui/register.bin");
               this.uiForm.focusGroupA = 2;
               ScrollTextBox accountLabel = this.getLoginLabel(5);
               ScrollTextBox passwordLabel = this.getLoginLabel(6);
               ScrollTextBox repeatLabel = this.getLoginLabel(7);
               ScrollTextBox phoneLabel = this.getLoginLabel(8);
               ScrollTextBox referrerLabel = this.getLoginLabel(9);
               ScrollTextBox optionalLabel = this.getLoginLabel(10);
               accountLabel.setText("Номер счета:");
               accountLabel.scrollsByLine = true;
               accountLabel.x = (short) accountLabel.x;
               passwordLabel.setText("Пароль:");
               passwordLabel.scrollsByLine = true;
               passwordLabel.x = (short) passwordLabel.x;
               repeatLabel.setText("Повторить пароль:");
               repeatLabel.scrollsByLine = true;
               repeatLabel.x = (short) repeatLabel.x;
               phoneLabel.setText("Binding Мобильный телефон:");
               phoneLabel.scrollsByLine = true;
               phoneLabel.x = (short) phoneLabel.x;
               referrerLabel.y = (short) referrerLabel.y;
               referrerLabel.setText("Рекомендуется:");
               referrerLabel.scrollsByLine = true;
               optionalLabel.setText("Non-необходимости");
               optionalLabel.scrollsByLine = true;
               optionalLabel.x = (short) optionalLabel.x;
               for (byte index = 0; index < 5; index++) {
                  Widget widget = this.uiForm.getObject(index);
                  widget.x = (short) widget.x;
                  widget.y = (short) widget.y;
               }
               return;
            }
            break;
         case 3:
            // Entering the login form always starts from subMode 0 and no warning, even when the
            // form itself is reused.
            this.subMode = 0;
            this.regStep = 0;
            if (this.uiForm == null) {
               this.uiForm = new ScreenManager();
               this.uiForm.loadFromResource("/data/ui/login.bin");
               this.uiForm.focusGroupA = 2;
               TextInputField accountField = this.getLoginField(0);
               TextInputField passwordField = this.getLoginField(1);
               BarObject rememberBox;
               (rememberBox = (BarObject) this.uiForm.getObject((byte) 2))
                     .setItems(new String[]{"Сохранить пароль"}, null);
               // 1 checked, -1 unchecked; the login branch in run reads it back the same way.
               rememberBox.states[0] = rememberAccount ? (byte) 1 : (byte) -1;
               ScrollTextBox accountLabel = this.getLoginLabel(3);
               ScrollTextBox passwordLabel = this.getLoginLabel(4);
               accountLabel.setText("Номер счета:");
               accountLabel.scrollsByLine = true;
               passwordLabel.setText("Пароль:");
               passwordLabel.scrollsByLine = true;
               accountField.x = (short) accountField.x;
               passwordField.x = (short) passwordField.x;
               accountLabel.x = (short) accountLabel.x;
               passwordLabel.x = (short) passwordLabel.x;
               // With rememberAccount set, the fields start with the stored account and password;
               // the second argument differs between the two fields.
               if (rememberAccount) {
                  accountField.setTextSync(GameConfig.fieldValues[0], true);
                  passwordField.setTextSync(GameConfig.fieldValues[1], false);
               }

               String[] buttonLabels = new String[]{"Войти", "Регистрация",
                     "Счет безопасности", "Изменение пароля", "Взаимоподключение", "Ремонт игра", "Официальный сайт", "wap.game.example"};

               // Labels go to items 5 to 12 in order, so item 5 gets the first label; run reacts
               // to activated ids 5 to 10.
               for (byte index = 5; index < buttonLabels.length + 5; index++) {
                  ((TextElement) this.uiForm.getObject(index)).text = buttonLabels[index - 5];
               }

               // With a stored account, focus starts on item 5 instead of the account field.
               if (!GameConfig.fieldValues[0].equals("")) {
                  this.uiForm.switchTo((byte) 5);
                  return;
               }
            }
            break;
         case 4: {
            // Slice 0 of the "/a" bytes is the help text; the empty suffix leaves it unchanged.
            this.helpText = GameUiUtils.decodeSlice(this.resourceBytes, this.resourceOffsets, 0);
            String text = this.helpText;
            this.helpText = new StringBuffer(String.valueOf(text)).append(suffix).toString();
            this.helpPage = 0;
            return;
         }
         case 5:
            this.infoPage = 0;
            this.infoPages[1][4] = GameConfig.buildDate; // the stamp held now, read after this screen was built
            return;
         case 9:
            // frameCounter restarts so the wait screen's timing begins at 0.
            this.frameCounter = 0;
            return;
         case 10:
            return;
         case 12:
            // Screen 12 routes typed text back here: this canvas becomes the session handler, the
            // session starts from the current inputText, and setMode(8) picks its input mode.
            GameMIDlet.session.active = true;
            GameMIDlet.session.handler = this;
            GameMIDlet.session.setText(this.inputText);
            GameMIDlet.session.setMode(8);
            return;
         case 13:
            if (this.buttonImage == null) {
               this.buttonImage = GameUiUtils.loadImage("/button.png");
            }

            if (this.lineImage == null) {
               this.lineImage = GameUiUtils.loadImage("/line.png");
               return;
            }
            break;
         case 14:
            if (this.endLogoImage == null) {
               this.endLogoImage = GameUiUtils.loadImage("/endLogo.png");
            }

            // A new TextViewer is built on every visit, showing GameConfig.wapNotice.
            this.textViewer = new TextViewer(null, GameConfig.wapNotice, 16777215, null, (byte) 2);
            return;
         case 15:
            return;
         case 18:
            // Restarting the splash count gives screen 18 its full ten frames each time.
            this.splashTicks = 0;
            return;
         case 19:
            // The security screen's hint is wrapped to 160 pixels from the first item's text.
            this.wrappedHint = GameUiUtils.wrapText(this.securityTitles[0], 160, GameConfig.defaultFont);
            break;
         default:
            break;
      }

   }

   @Override
   public final void keyPressed(int keyCode) {
      // The loop reads these two fields once per frame; a second press before the next frame
      // replaces the first.
      this.keyCode = keyCode;
      this.keyDown = true;
   }

   @Override
   public final void keyReleased(int keyCode) {
      if (this.keyCode == -1000) { // a press not handled yet stays for the loop
         this.keyCode = keyCode;
         // keyDown false means the loop ignores this code; it sits in keyCode until the frame
         // resets it.
         this.keyDown = false;
      }
   }

   private void updateBindingFlag() {
      // Binding is needed only when no userName is known and loginState is 0.
      if (GameConfig.userName.equals("") && GameConfig.loginState == 0) {
         this.needsBinding = true;
         return;
      }

      this.needsBinding = false;
   }

   private static void selectLoginServer() {
      // loginState 0 and 1 choose the first host and servlet path, and 2 chooses the second pair;
      // any other value leaves both as they are.
      if (GameConfig.loginState != 1 && GameConfig.loginState != 0) {
         if (GameConfig.loginState == 2) {
            GameConfig.loginHost = "login2.game.example:8080";
            GameConfig.servletPath = "/LoginServer_1_01_03/PowerServlet?channelFlag=f5_2";
         }
         return;
      }

      GameConfig.loginHost = "login.game.example:8080";
      GameConfig.servletPath = "/LoginServer_1_01_03/PowerServlet";
   }

   /**
    * Draws the title, logo and status panel and then a window of up to four rows of icons taken
    * from GameConfig.mainMenuIcons, highlighting menuIndex, with SMS notice panels over the whole
    * screen for subMode 1 to 3.
    */
   private void drawServerList(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      graphics.drawImage(this.titleImage, 5, 0, GameConfig.anchor);
      graphics.drawImage(GameConfig.brandLogo, 45, 5, GameConfig.anchor);
      GameConfig.drawStatusPanel(110, 110, graphics);
      GameUiUtils.drawArrow(graphics, 92, 110, (byte) 0, 0, 3653840);
      // range[0] and range[1] bound the rows drawn, start included and end excluded, keeping
      // menuIndex inside a window of four.
      int[] range = GameScreen2.visibleRange(GameConfig.mainMenuIcons.length, 4, this.menuIndex);

      for (int row = range[0]; row < range[1]; row++) {
         int[] icons = GameConfig.mainMenuIcons[row];
         // Rows are 20 pixels apart from y = 120, so the third visible row sits at 160.
         int rowY = 120 + 20 * (row - range[0]);
         boolean selected = this.menuIndex == row;
         int rowX = 35;
         // The selected row starts 12 pixels further left and is 24 pixels wider; rowX gets the 12
         // back before the icons are drawn.
         if (selected) {
            rowX -= 12;
            graphics.setColor(2893074);
            graphics.fillRect(0, rowY, 176, 17);
         }

         int halfEdge = this.menuEdge.getWidth() / 2;
         int edgeHeight = this.menuEdge.getHeight();
         int tileWidth = this.menuTile.getWidth();
         SpriteRenderer.drawRegion(graphics, this.menuEdge, 0, 0, halfEdge, edgeHeight, 0,
               rowX, rowY, GameConfig.anchor);
         // With an edge image 20 pixels wide, halfEdge is 10 and the middle is 116 - 20 = 96
         // pixels, or 120 for the selected row.
         int middleWidth = 116 - (halfEdge << 1);
         if (selected) {
            middleWidth += 24;
         }

         // Only whole tiles are drawn: 96 pixels of 10-pixel tiles gives 9 tiles.
         for (int tile = 0; tile < middleWidth / tileWidth; tile++) {
            graphics.drawImage(this.menuTile, rowX + halfEdge + tile * tileWidth, rowY, GameConfig.anchor);
         }

         SpriteRenderer.drawRegion(graphics, this.menuEdge, halfEdge, 0, halfEdge, edgeHeight, 0,
               rowX + halfEdge + middleWidth, rowY, GameConfig.anchor);
         Image iconImage;
         if (selected) {
            iconImage = this.menuIconSelected;
            rowX += 12;
         } else {
            iconImage = this.menuIcon;
         }

         // Icons are 13 by 13 cells cut from one strip at x = 13 * index; rows with four icons
         // space them 15 pixels apart, others 23.
         if (icons.length == 4) {
            for (int icon = 0; icon < icons.length; icon++) {
               SpriteRenderer.drawRegion(graphics, iconImage,
                     13 * icons[icon], 0, 13, 13, 0, rowX + 30 + icon * 15,
                     rowY + 2, GameConfig.anchor);
            }
         } else {
            for (int icon = 0; icon < icons.length; icon++) {
               SpriteRenderer.drawRegion(graphics, iconImage,
                     13 * icons[icon], 0, 13, 13, 0, rowX + 38 + icon * 23,
                     rowY + 2, GameConfig.anchor);
            }
         }
      }

      // The down arrow sits just below the last visible row: with four rows at 120 + 80 - 4 = 196.
      GameUiUtils.drawArrow(graphics, 89, 120 + 20 * (range[1] - range[0]) - 4, (byte) 1, 0, 3653840);
      if (this.subMode == 1) {
         GameUiUtils.drawFramedPanel(0, 0, 176, 220, 2828325, graphics);
         GameUiUtils.drawTextWithShadow("Отправьте СМС для подтверждения", 88, 5, GameConfig.anchorTopCenter, -1, 16762624, graphics);
         String[] actions = new String[]{"Binding счета", "Отсоединения", "Сброс пароля"};
         // networkIndex picks one of three action names, so it must be 0 to 2 whenever subMode 1
         // is drawn here; the second button depends on whether the panel was opened from screen
         // 19.
         if (this.subScreen == 19) {
            GameUiUtils.drawMessageBox(graphics, "Отправка текстовых сообщений наказание Бога ПР", actions[this.networkIndex], "Назад");
         } else {
            GameUiUtils.drawMessageBox(graphics, "Отправка текстовых сообщений наказание Бога ПР", actions[this.networkIndex], "Войти в игру");
         }
      }

      if (this.subMode == 2) {
         GameUiUtils.drawFramedPanel(0, 0, 176, 220, 2828325, graphics);
         GameUiUtils.drawTextWithShadow("Отправленные SMS", 88, 5, GameConfig.anchorTopCenter, -1, 16762624, graphics);
         GameUiUtils.drawDialog(graphics, "Отправленные SMS", (byte) 0);
      }

      if (this.subMode == 3) {
         GameUiUtils.drawFramedPanel(0, 0, 176, 220, 2828325, graphics);
         GameUiUtils.drawTextWithShadow("Не удалось отправить сообщение", 88, 5, GameConfig.anchorTopCenter, -1, 16762624, graphics);
         GameUiUtils.drawDialog(graphics, "Не удалось отправить сообщение", (byte) 0);
      }

   }

   /**
    * Draws the version and the build date on the first two lines, then the current page of
    * infoPages starting two lines lower.
    */
   private void drawInfo(Graphics graphics) {
      GameUiUtils.drawMessageScreen("Игра на", graphics);
      GameUiUtils.drawSoftKeys(null, "Назад", graphics);
      String[] lines = this.infoPages[this.infoPage];
      graphics.setFont(GameConfig.defaultFont);
      GameUiUtils.drawTextWithShadow(new StringBuffer("Номер версии:").append(GameConfig.getVersion()).toString(),
            10, 40, 20, -1, 16762624, graphics);
      GameUiUtils.drawTextWithShadow(new StringBuffer("Номерного ресурса:").append(GameConfig.buildDate).toString(),
            10, 40 + GameConfig.fontHeight, 20, -1, 16762624, graphics);

      for (int line = 0; line < lines.length; line++) {
         GameUiUtils.drawTextWithShadow(lines[line], 10, 40 + (GameConfig.fontHeight << 1) + GameConfig.fontHeight * line, GameConfig.anchor, -1, 16762624, graphics);
      }

   }

   /**
    * Takes text from the input session and stores it according to the current screen. On screen 3
    * only menuIndex 0 and 1 are stored, into fieldValues; on screen 2 every field but 4 goes into
    * inputFields.
    */
   public final void onTextInput(String text) {
      if (this.screen == 3) {
         if (this.menuIndex < 2) {
            // A longer password than before restarts animTick from 0.
            if (this.menuIndex == 1 && GameConfig.fieldValues[1].length() < text.length()) {
               this.animTick = 0;
            }

            GameConfig.fieldValues[this.menuIndex] = text;
         }
      } else if (this.screen == 2) {
         if (this.menuIndex != 4) {
            this.inputFields[this.menuIndex] = text;
         }
      } else if (this.screen == 12) {
         this.inputText = text;
      }

   }

   /**
    * Request 9 carries no payload of its own.
    */
   private void sendStatusQuery() {
      this.outWriter.rewind();
      this.network.submit((byte) 9);
   }

   /**
    * Payload: the five-byte header, the channel code, account, password, then GameConfig.userName,
    * sent as request 1.
    */
   private void sendLogin() {
      this.outWriter.rewind();
      this.outWriter.writeByte(GameConfig.loginState);
      this.outWriter.writeByte((byte) 1);
      this.outWriter.writeByte((byte) 1);
      this.outWriter.writeByte((byte) 4);
      this.outWriter.writeByte((byte) 20);
      this.outWriter.writeString(GameConfig.channelCode);
      this.outWriter.writeString(GameConfig.fieldValues[0]);
      this.outWriter.writeString(GameConfig.fieldValues[1]);
      this.outWriter.writeString(GameConfig.userName);
      this.network.submit((byte) 1);
   }

   /**
    * Sends request 2 with the registration fields. With useNickname the server's suggested name
    * from pendingNickname replaces entry 0 first.
    */
   private void sendBindRequest(boolean useNickname) {
      this.outWriter.rewind();
      this.outWriter.writeByte(GameConfig.loginState);
      this.outWriter.writeByte((byte) 1);
      this.outWriter.writeByte((byte) 1);
      this.outWriter.writeByte((byte) 4);
      this.outWriter.writeByte((byte) 20);
      this.outWriter.writeString(GameConfig.channelCode);
      if (useNickname) {
         this.inputFields[0] = this.pendingNickname;
      }

      // Order after the header: inputFields[0], [1] and [3], then userName in place of entry 4,
      // then userName again after the loop. Entry 2 is never sent.
      for (int field = 0; field < this.inputFields.length; field++) {
         if (field != 2) {
            if (field == 4) {
               this.outWriter.writeString(GameConfig.userName);
            } else {
               this.outWriter.writeString(this.inputFields[field]);
            }
         }
      }

      this.outWriter.writeString(GameConfig.userName);
      this.network.submit((byte) 2);
   }

   /**
    * Request 13 carries no payload.
    */
   private void sendCancel() {
      this.outWriter.rewind();
      this.network.submit((byte) 13);
   }

   /**
    * Called by onPacket after the status byte and any message have been read; it reads the rest of
    * the packet as two ints, then a server count and one record per server, and builds the table
    * form for screen 6.
    */
   private void loadServerList() {
      GameConfig.sessionKey = this.inReader.readInt();
      GameConfig.fieldValues[2] = String.valueOf(this.inReader.readInt());
      // When the account is not to be remembered, the record is saved with empty credentials and
      // the real ones are restored right after, so the running session still has them.
      if (rememberAccount) {
         ResourceCache.saveUserInfo();
      } else {
         String account = GameConfig.fieldValues[0];
         String password = GameConfig.fieldValues[1];
         GameConfig.fieldValues[0] = "";
         GameConfig.fieldValues[1] = "";
         ResourceCache.saveUserInfo();
         GameConfig.fieldValues[0] = account;
         GameConfig.fieldValues[1] = password;
      }

      // Each record is int id, name, address, status byte, role count byte and notice text, in
      // that order.
      int serverCount = this.inReader.readInt();
      Vector entries = new Vector();
      this.uiForm = new ScreenManager();
      this.uiForm.loadFromResource("/data/ui/SNP_List.bin");

      // A read error ends the loop; the servers read so far are kept.
      try {
         for (int row = 0; row < serverCount; row++) {
            int serverId = this.inReader.readInt();
            String name = this.inReader.readString();
            String address = this.inReader.readString();
            byte status = this.inReader.readByte();
            byte roles = this.inReader.readByte();
            String notice = this.inReader.readString();
            System.out.println(new StringBuffer(String.valueOf(serverId)).append(name).append(address).append(status).append(roles).append(notice).toString());
            // The status byte becomes a status name only when it is from 0 to 4; otherwise the
            // name is empty.
            String statusName = status >= 0 && status < this.serverStatusNames.length
                  ? this.serverStatusNames[status] : "";
            entries.addElement(new String[]{String.valueOf(serverId), name, address,
                  statusName, String.valueOf(roles), notice});
         }
      } catch (Exception e) {
         System.out.println("processServerList down errer");
      }

      this.serverList = new String[entries.size()][];
      entries.copyInto(this.serverList);
      // Table columns in order: name, role count, status name.
      String[][] rows = new String[this.serverList.length][3];
      for (int row = 0; row < this.serverList.length; row++) {
         rows[row][0] = this.serverList[row][1];
         rows[row][1] = this.serverList[row][4];
         rows[row][2] = this.serverList[row][3];
      }

      TableView table;
      (table = (TableView) this.uiForm.getObject((byte) 0))
            .setHeaders(new String[]{"Сервера", "Роли", "Государство"}, 7802127, 16762624);

      for (int row = 0; row < rows.length; row++) {
         // One cell per table column; the last setup argument is false only for column 0, the
         // server name.
         ListItem[] cells = new ListItem[table.getColumnCount()];

         for (int column = 0; column < table.getColumnCount(); column++) {
            cells[column] = new ListItem();
            cells[column].setup(null, new int[]{GameConfig.colorPink}, new String[]{rows[row][column]},
                  null, -1, -1, null, column != 0);
         }

         table.addRow(cells);
      }

      // Focus moves to the table so the first keys on screen 6 move its selection.
      this.uiForm.switchTo(table.id);
      this.uiForm.focusGroupA = 2;
   }

   /**
    * Shows text in a centred frame for 12 frames (about 1.2 seconds); on the 13th it resets its
    * counter and ends the state that asked for it.
    */
   private void drawTimedMessage(Graphics graphics, String text) {
      this.redrawTicks++;
      if (this.redrawTicks < 13) {
         GameUiUtils.drawSmallFrame(0, 95, 176, 30, 0, graphics);
         GameUiUtils.drawTextWithShadow(text, 88 - GameConfig.defaultFont.stringWidth(text) / 2, 99, GameConfig.anchor, -1, 16777215, graphics);
         return;
      }

      // subMode 7 goes back to 0. For subMode 2, 3 and 5, subMode returns to 0 only if regStep was
      // 2, and regStep is cleared in every case.
      this.redrawTicks = 0;
      if (this.subMode == 7) {
         this.subMode = 0;
      } else if (this.subMode == 2 || this.subMode == 3) {
         if (this.regStep == 2) {
            this.subMode = 0;
         }

         this.regStep = 0;
      } else if (this.subMode == 5) {
         if (this.regStep == 2) {
            this.subMode = 0;
         }

         this.regStep = 0;
      }

      // On the server table the notice closes by clearing overlayState.
      if (this.screen == 6) {
         this.overlayState = 0;
      }

   }

   /**
    * Mode 0 draws the five entries with the selected one highlighted, and below them the wrapped
    * hint of the selected entry in a five-line window.
    */
   private void drawSettings(Graphics graphics) {
      // The hint panel starts three text heights plus 50 pixels down: with a 16-pixel font, at 98.
      int panelTop = GameConfig.defaultFont.getHeight() * 3 + 50;
      int textTop = panelTop + 10;
      int lineHeight = GameConfig.fontHeight;
      if (this.settingsMode == 0) {
         if (this.wrappedSettings == null) {
            this.wrappedSettings = new Vector();
            for (int hint = 0; hint < this.settingHints.length; hint++) {
               this.wrappedSettings.addElement(GameUiUtils.wrapText(this.settingHints[hint], 166, GameConfig.defaultFont));
            }
         }

         short top = (short) panelTop;
         String title = "";
         // The panel runs down to the soft key bar: with top 98 its height is 220 - 98 - 21 + 1 =
         // 102.
         GameUiUtils.drawRaisedFrame(0, top, 176, (short) (220 - top - 21 + 1), 1184274, graphics);
         GameUiUtils.drawFramedPanel(0, 0, 176, top, 2828325, graphics);
         GameUiUtils.drawTextWithShadow(title, 88, 5, GameConfig.anchorTopCenter, -1, 16762624, graphics);
         GameUiUtils.drawSoftKeys("OK", "Назад", graphics);
         graphics.setFont(GameConfig.defaultFont);
         int rowStep = GameConfig.fontHeight;

         for (int item = 0; item < this.settingLabels.length; item++) {
            if (this.settingsIndex == item) {
               graphics.setColor(7753216);
               graphics.fillRect(10, 10 + item * rowStep, 156, GameConfig.fontHeight);
            } else {
               graphics.setColor(16777215);
            }

            if (this.settingsIndex == item) {
               graphics.setColor(16375552);
            } else {
               graphics.setColor(16777215);
            }

            GameUiUtils.drawTextWithShadow(this.settingLabels[item], 20, 10 + item * rowStep, 0, -1, 16762624, graphics);
         }

         graphics.setFont(GameConfig.defaultFont);
         int textY = textTop;
         // Long hints scroll up and down with the frame counter
         if (((String[]) this.wrappedSettings.elementAt(this.settingsIndex)).length > 5) {
            int phase;
            // For hints of more than five lines the text moves up one pixel per frame for 20
            // frames, holds 20 pixels up until the frame count reaches 40, then jumps back; frame
            // 15 gives textTop - 15.
            if ((phase = this.frameCounter % 40) > 20) {
               textY -= 20;
            } else {
               textY = textTop - phase;
            }
         }

         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         // Clipped to five lines so the scrolling hint never draws over the list above.
         graphics.setClip(10, textTop, 166, lineHeight * 5);
         if (this.wrappedSettings != null) {
            for (int item = 0; item < this.settingLabels.length; item++) {
               if (this.settingsIndex == item) {
                  String[] lines = (String[]) this.wrappedSettings.elementAt(item);

                  for (int line = 0; line < lines.length; line++) {
                     GameUiUtils.drawTextWithShadow(lines[line], 10, textY + lineHeight * line, 0, -1, 16494429, graphics);
                  }
               }
            }
         }

         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         if (this.overlayState == 1) {
            this.drawTimedMessage(graphics, "Игра была успешной отремонтированы");
         }
         return;
      }

      if (this.settingsMode == 2) {
         this.drawAccount(graphics);
      } else if (this.settingsMode == 5) {
         this.drawNetworkInfo(graphics);
      }
   }

   /**
    * Account page of the settings: labels and three input boxes 50 pixels apart, a blinking
    * cursor, and a timed status line chosen by accountStatus. Nothing is drawn while accountStatus
    * is -1.
    */
   private void drawAccount(Graphics graphics) {
      if (this.accountStatus != -1) {
         GameUiUtils.drawMessageScreen(this.promptText, graphics);
         graphics.setFont(GameConfig.defaultFont);
         graphics.setColor(16762624);

         for (int label = 0; label < this.accountLabels.length; label++) {
            GameUiUtils.drawTextWithShadow(this.accountLabels[label], 20, 30 + label * 50, 0, -1, 16762624, graphics);
         }

         for (int field = 0; field < this.accountInputs.length; field++) {
            GameUiUtils.drawLabelBox(graphics, this.accountInputs[field], 20, 50 + field * 50,
                  GameConfig.maxWidth, GameConfig.lineSpacing - 4, 0, field);
         }

         // The cursor x comes from the width of the account text up to the session's cursor
         // position, plus 25.
         int cursorX = graphics.getFont()
               .stringWidth(this.accountInputs[0].substring(0, GameMIDlet.session.getCursor())) + 25;
         // The cursor shows on one frame in ten, when the count is 2.
         this.cursorBlink++;
         if (this.cursorBlink > 9) {
            this.cursorBlink = 0;
         }

         if (this.cursorBlink == 2) {
            graphics.setColor(16777215);
            graphics.fillRect(cursorX, 50, 2, GameConfig.fontHeight);
         }

         GameMIDlet.session.drawHud(graphics);
         if (this.accountStatus == 1) {
            this.drawTimedMessage(graphics, "Успешная операция");
         } else if (this.accountStatus == 2) {
            this.drawTimedMessage(graphics, "Не удалось выполнить операцию");
         } else if (this.accountStatus == 3) {
            this.drawTimedMessage(graphics, "Пожалуйста, введите номер счета");
         } else if (this.accountStatus == 4) {
            this.drawTimedMessage(graphics, "Пожалуйста, введите пароль");
         } else if (this.accountStatus == 5) {
            this.drawTimedMessage(graphics, "Пожалуйста, введите номер мобильного телефона");
         } else if (this.accountStatus == 6) {
            // Status 6 shows a waiting hint; after 100 frames, about 10 seconds, it turns into
            // status 2.
            GameUiUtils.drawReadingHint(this.animTick, graphics);
            this.statusTimeout++;
            if (this.statusTimeout > 100) {
               this.statusTimeout = 0;
               this.accountStatus = 2;
            }
         } else if (this.accountStatus == 8) {
            this.drawTimedMessage(graphics, "Пользователь не существует");
         } else if (this.accountStatus == 9) {
            this.drawTimedMessage(graphics, "Пароль ошибке");
         } else if (this.accountStatus == 10) {
            this.drawTimedMessage(graphics, "Нет обязательных");
         }
      }
   }

   /**
    * Moves through the network list with stepIndex. The select codes store the chosen index as
    * GameConfig.loginState and reselect the login host; the back code leaves the list both on
    * screen 3 (subMode) and on screen 10 (settingsMode).
    */
   private void selectNetwork(int keyCode) {
      this.networkIndex = GameUiUtils.stepIndex(this.networkIndex, (byte) (this.networkNames.length - 1), keyCode);
      if (keyCode != -6 && keyCode != -5) {
         if (keyCode == -7) {
            this.subMode = 0;
            this.settingsMode = 0; // the settings' network page (screen 10) goes back to the list
         }
         return;
      }

      GameConfig.loginState = this.networkIndex;
      selectLoginServer();
   }

   /**
    * The title line names the network stored in GameConfig.loginState, which may differ from the
    * highlighted networkIndex.
    */
   private void drawNetworkInfo(Graphics graphics) {
      GameUiUtils.drawMessageScreen("Сеть,", graphics);
      GameUiUtils.drawListMenu(50, 156, 35,
            new StringBuffer("Вы сетевого подключения к [")
                  .append(this.networkNames[GameConfig.loginState])
                  .append("] (China Unicom пользователей выберите сети UniNet режиме)")
                  .toString(), this.networkNames, this.networkIndex, graphics, true);
   }

   /**
    * With a 16-pixel font the box starts at 110 - 32 - 50 = 28 and is 114 high, the input line
    * sits at 97, the hint lines begin 50 pixels above it at 47, and the buttons at 118.
    */
   private void drawInputBox(Graphics graphics) {
      int boxTop = 110 - (GameConfig.fontHeight << 1) - 50;
      int boxHeight = (GameConfig.fontHeight << 2) + 50;
      int inputY = boxTop + GameConfig.fontHeight + 3 + 50;
      int buttonsY = inputY + GameConfig.fontHeight + 5;
      GameUiUtils.drawRaisedFrame(20, boxTop, 136, boxHeight, 1184274, graphics);
      GameUiUtils.drawOutlinedRect(30, inputY, 116, GameConfig.fontHeight + 2, 8021322, graphics);
      String[] lines = GameUiUtils.wrapText(this.hintText, 116, GameConfig.defaultFont);

      for (int line = 0; line < lines.length; line++) {
         GameUiUtils.drawTextWithShadow(lines[line], 32, inputY - 50 + line * GameConfig.fontHeight, GameConfig.anchor, 0, 16777215, graphics);
      }

      GameUiUtils.drawTextWithShadow(this.inputText, 32, inputY + 1, GameConfig.anchor, -1, 1184274, graphics);
      this.drawCursor(graphics, 0, inputY + 1);
      GameUiUtils.drawTitleBar("OK", 30, buttonsY, graphics);
      GameUiUtils.drawTitleBar("Назад", 156 - GameConfig.fontHeight * 3, buttonsY, graphics);
      GameMIDlet.session.drawHud(graphics);
   }

   /**
    * Draws a two-pixel caret on one frame in ten (frameCounter % 10 == 2), placed after the text
    * up to the session's cursor position; each screen has its own x offset and line.
    */
   private void drawCursor(Graphics graphics, int x, int y) {
      int blink = this.frameCounter % 10;
      if (this.screen == 3) {
         if (blink == 2 && this.menuIndex < 2) {
            int cursorX = x + graphics.getFont()
                  .stringWidth(GameConfig.fieldValues[this.menuIndex].substring(0, GameMIDlet.session.getCursor())) + 2;
            graphics.setColor(16777215);
            graphics.drawLine(cursorX + 90, y, cursorX + 90, y + GameConfig.fontHeight);
            graphics.drawLine(cursorX + 90 + 1, y, cursorX + 90 + 1, y + GameConfig.fontHeight);
         }
      } else if (this.screen == 2) {
         if (blink == 2) {
            int cursorX = x + graphics.getFont()
                  .stringWidth(this.inputFields[this.menuIndex].substring(0, GameMIDlet.session.getCursor())) + 5;
            graphics.setColor(16777215);
            graphics.drawLine(cursorX + 70, 15, cursorX + 70, 15 + GameConfig.fontHeight);
            graphics.drawLine(cursorX + 70 + 1, 15, cursorX + 70 + 1, 15 + GameConfig.fontHeight);
         }
      } else if (this.screen == 12 && blink == 2) {
         int cursorX = x + graphics.getFont()
               .stringWidth(this.inputText.substring(0, GameMIDlet.session.getCursor())) + 5;
         graphics.setColor(16777215);
         graphics.drawLine(cursorX + 32, y, cursorX + 32, y + 20);
         graphics.drawLine(cursorX + 32 + 1, y, cursorX + 32 + 1, y + 20);
      }

   }

   /**
    * Types 0 and 1 send a prefix digit followed by ":account:password"; type 2 sends only the
    * second credential. A result of 0 from send means the message went out (subMode 2);
    * any other result means it failed (subMode 3).
    */
   private void submitAuth(byte authType) {
      SmsService sms = new SmsService();
      StringBuffer message = new StringBuffer();
      if (authType == 0) {
         message.append(0);
      } else if (authType == 1) {
         message.append(9);
      } else if (authType == 2) {
         message.append(this.enteredCredentials[1]);
         if (sms.send(GameConfig.deviceId, message.toString(), 1) == 0) {
            this.subMode = 2;
            return;
         }

         this.subMode = 3;
         return;
      }

      message.append(":");
      message.append(this.enteredCredentials[0]);
      message.append(":");
      message.append(this.enteredCredentials[1]);
      if (sms.send(GameConfig.deviceId, message.toString(), 1) == 0) {
         this.subMode = 2;
         return;
      }

      this.subMode = 3;
   }

   /**
    * One Alert is created on first use and reused; setting it current replaces this canvas until
    * it times out.
    */
   public final void showAlert(String message, int ms) {
      if (this.alert == null) {
         this.alert = new Alert("");
      }

      this.alert.setString(message);
      this.alert.setTimeout(2000);
      Display.getDisplay(this.midlet).setCurrent(this.alert);
   }

   /**
    * A new PasswordForm2 is built for each request and made current; showCanvas brings this canvas
    * back.
    */
   private void showDialog(byte type, String text) {
      this.dialog = null;
      this.dialog = new PasswordForm2(this, type, text);
      Display.getDisplay(this.midlet).setCurrent(this.dialog);
   }

   public final void showCanvas() {
      Display.getDisplay(this.midlet).setCurrent(this);
   }

   /**
    * An error from platformRequest is ignored, and the midlet quits either way.
    */
   private void openUrl(String url) {
      try {
         this.midlet.platformRequest(url);
      } catch (Exception e) {
      }

      this.midlet.quit();
   }

   /**
    * Both lookups cast the uiForm item with this id, so the loaded form must have the matching
    * widget type at that index.
    */
   private TextInputField getLoginField(int index) {
      return (TextInputField) this.uiForm.getObject((byte) index);
   }

   private ScrollTextBox getLoginLabel(int index) {
      return (ScrollTextBox) this.uiForm.getObject((byte) index);
   }

   /**
    * Static accessors give other classes in the package access to this canvas's private state.
    */
   static DataBuffer getOutWriter(GameScreen screen) {
      return screen.outWriter;
   }

   /**
    * Reads a type byte and then the fields for that type from packetData. Results go into
    * loginResult, serverMessage and GameConfig; unknown types are ignored.
    */
   static void onPacket(GameScreen screen, byte[] packetData) {
      screen.inReader.setBuffer(packetData);
      byte packetType;
      switch (packetType = screen.inReader.readByte()) {
         case -21:
         case -20:
            screen.serverMessage = screen.inReader.readString();
            screen.loginResult = 1;
            break;
         // A skipped byte comes before the message; loginResult is set before serverMessage here.
         case -17:
         case -14:
            screen.inReader.readByte();
            screen.loginResult = 2;
            screen.serverMessage = screen.inReader.readString();
            return;
         case -16:
         case -8: {
            byte status;
            // Status 1 carries a server id and address to connect to directly; status 2 and 3
            // carry a message and then a sessionToken, and 2 also carries the server list that
            // follows; any other status is a failure with a message.
            if ((status = screen.inReader.readByte()) == 1) {
               GameConfig.serverId = (byte) screen.inReader.readInt();
               SocketClient.serverUrl = new StringBuffer("socket://").append(screen.inReader.readString()).toString();
               screen.loginResult = 1;
               break;
            }

            screen.serverMessage = screen.inReader.readString();
            if (status == 2) {
               GameConfig.sessionToken = screen.inReader.readString();
               screen.loginResult = 20;
               screen.loadServerList();
               break;
            }

            if (status == 3) {
               GameConfig.sessionToken = screen.inReader.readString();
               screen.loginResult = 21;
               break;
            }

            screen.loginResult = 2;
            return;
         }
         case -13:
            // Status 1 brings an account and password, which fill the registration dialog opened
            // on top of the current screen; otherwise the message is skipped and the credentials
            // cleared.
            if (screen.inReader.readByte() == 1) {
               screen.enteredCredentials[0] = screen.inReader.readString();
               screen.enteredCredentials[1] = screen.inReader.readString();
               screen.setScreen(screen.subScreen, (byte) 9);
               screen.showDialog((byte) 4, "Регистрация");
               break;
            }

            screen.inReader.readString();
            screen.enteredCredentials[0] = "";
            screen.enteredCredentials[1] = "";
            return;
         case -9:
            // Two strings stored in GameConfig; the screen state does not change.
            GameConfig.paymentHost = screen.inReader.readString();
            GameConfig.reportPath = screen.inReader.readString();
            return;
         case -7:
         case -2: {
            byte status;
            // Registration reply: on status 1 the sent account and password become the stored ones
            // before the server list is read.
            if ((status = screen.inReader.readByte()) == 1) {
               GameConfig.fieldValues[0] = screen.inputFields[0];
               GameConfig.fieldValues[1] = screen.inputFields[1];
               screen.loadServerList();
               screen.loginResult = 1;
               return;
            }

            screen.serverMessage = screen.inReader.readString();
            if (status == 2) {
               GameConfig.sessionToken = screen.inReader.readString();
               screen.loginResult = 20;
               screen.loadServerList();
               return;
            }

            if (status == 3) {
               GameConfig.sessionToken = screen.inReader.readString();
               screen.loginResult = 21;
               return;
            }

            if (status == 4) {
               // The server's suggested free account name, sent instead of the taken one.
               screen.pendingNickname = screen.inReader.readString();
               screen.loginResult = 2;
               return;
            }

            // The remaining failure carries one more string, which replaces the entered account.
            screen.loginResult = 2;
            screen.enteredCredentials[0] = screen.inReader.readString();
            return;
         }
         case -6:
         case -1: {
            byte status;
            // Login reply: same status rules as the registration reply, without copying fields or
            // a suggested name.
            if ((status = screen.inReader.readByte()) == 1) {
               screen.loadServerList();
               screen.loginResult = 1;
               return;
            }

            screen.serverMessage = screen.inReader.readString();
            if (status == 2) {
               GameConfig.sessionToken = screen.inReader.readString();
               screen.loadServerList();
               screen.loginResult = 20;
               return;
            }

            if (status == 3) {
               GameConfig.sessionToken = screen.inReader.readString();
               screen.loginResult = 21;
               return;
            }

            screen.loginResult = 2;
            return;
         }
         // The byte is read and not used.
         case -5:
            screen.inReader.readByte();
            return;
         default:
            break;
      }

   }

   static TextInputField getLoginFieldAt(GameScreen screen, int index) {
      return screen.getLoginField(index);
   }

   static String[] getInputFields(GameScreen screen) {
      return screen.inputFields;
   }

   /**
    * Sends the registration again with inputFields[0] as it stands; the isBind argument does not
    * change the request.
    */
   static void retryLogin(GameScreen screen, boolean isBind) {
      screen.sendBindRequest(false);
   }

   static byte getScreen(GameScreen screen) {
      return screen.screen;
   }

   /**
    * Request 14 has its own layout: the type byte and three strings, without the shared header or
    * channel code.
    */
   static void sendBind(GameScreen screen, String first, String second, String third, byte type) {
      screen.outWriter.rewind();
      screen.outWriter.writeByte(type);
      screen.outWriter.writeString(first);
      screen.outWriter.writeString(second);
      screen.outWriter.writeString(third);
      screen.network.submit((byte) 14);
   }
}
