/*
 * Runs a complete phone game on one full-screen canvas. Every repaint clears the screen and
 * switches on the static currentState byte, then draws that screen; most screens also poll the
 * last pressed key through handleInput. setState does per-state loading and resetting before it
 * stores the new state, but many transitions assign currentState directly and so skip that work. A
 * play frame combines key input, movement limits computed by checkTileCollisions, map and entity
 * drawing by MapRenderer and Battle, and a striped fade into the next level. Before play starts, a
 * flag kept in a record store is checked; if it is unset, an SMS request form replaces the canvas,
 * and commandAction drives sending, saving the flag and resuming play.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Most game state lives in static fields, so static helpers such as moveHero and playSound can
 * read and change it without an instance. Only one instance drives the screens, and it is also the
 * command listener for the SMS form.
 */
public class MainCanvas extends FullCanvas implements CommandListener {
    /**
     * paint switches on these state ids. An id with no case in that switch produces only the black
     * background each frame.
     */
    public static final byte STATE_CREDITS = 99;
    public static final byte STATE_INTRO = 100;
    public static final byte STATE_LEVEL_SELECT = 101;
    public static final byte STATE_MAIN_MENU = 102;
    public static final byte STATE_PLAY = 103;
    public static final byte STATE_INGAME_MENU = 104;
    public static final byte STATE_GAME_HELP = 105;
    public static final byte STATE_SOUND_MENU = 106;
    public static final byte STATE_ABOUT = 107;
    public static final byte STATE_UNUSED_108 = 108;
    public static final byte STATE_UNUSED_109 = 109;
    public static final byte STATE_GAME_OVER = 110;
    public static final byte STATE_LEVEL_START = 111;
    public static final byte STATE_CLEAR_ENDING = 112;
    public static final byte STATE_LEVEL_MENU = 113;
    public static final byte STATE_LOGO_ANIM = 114;
    public static final byte STATE_LOGO_FADE = 115;
    public static final byte STATE_LOGO_SHOW = 116;

    /**
     * The constructor replaces this initial value at once by calling setState(STATE_LOGO_SHOW).
     */
    public static byte currentState = STATE_INTRO;
    /**
     * The screen that the help and sound screens go back to. The initial expression evaluates to
     * 98, which matches no state id, but both the main menu and the in-game menu assign this field
     * before they open either screen.
     */
    public static byte returnState = STATE_MAIN_MENU - 4;
    /**
     * Key codes as the full-screen canvas delivers them. handleInput, moveHero and keyReleased
     * compare against the same numbers written as literals, so editing these constants does not
     * change input handling.
     */
    public static final byte KEY_UP_ARROW = -1;
    public static final byte KEY_DOWN_ARROW = -2;
    public static final byte KEY_LEFT_ARROW = -3;
    public static final byte KEY_RIGHT_ARROW = -4;
    public static final byte KEY_FIRE = -5;
    public static final byte KEY_NUM2 = 50;
    public static final byte KEY_NUM3 = 51;
    public static final byte KEY_NUM4 = 52;
    public static final byte KEY_NUM5 = 53;
    public static final byte KEY_NUM6 = 54;
    public static final byte KEY_NUM8 = 56;
    public static final byte KEY_NUM9 = 57;
    public static final byte KEY_SOFTKEY1 = -6;
    public static final byte KEY_SOFTKEY2 = -7;


    /**
     * Used to exit the application and to swap the displayed screen between this canvas and the
     * SMS form.
     */
    private GameMIDlet gameMidlet;


    /**
     * Holds only the most recent key pressed. keyPressed sets it; keyReleased clears it, and so do
     * handlers that want one action per press. A handler that leaves it set repeats its action on
     * every frame while the key is held, which is how help scrolling and hero movement keep going.
     */
    private static int lastKey = 0;
    /**
     * This cursor has two roles. On the main menu it is the highlighted entry. Once
     * setState(STATE_LEVEL_SELECT) resets it to 0, it becomes the chosen character, and play code
     * uses it to index playerHealth, maxHealth and chargeOffsets.
     */
    public static int menuIndex = 0;
    public static int ingameMenuIndex = 0;
    public static int soundMenuIndex = 0;
    public static int helpScroll = 0;
    public static int aboutScroll = 0;
    public static int endingScroll = 0;
    public static byte levelMenuIndex = 0;
    /**
     * The height in pixels of each of the 21 black stripes, which are drawn 10 px apart. At 10 the
     * stripes cover rows 0 to 209, so the whole 208-pixel screen is black.
     */
    public static byte fadeStep = 0;


    /**
     * The timed screens (credits, intro, level start and ending) measure elapsed time against this
     * field, so whoever changes state must refresh it first.
     */
    public static long lastFrameTime = 0;
    private long now = 0;
    Image gameStarImage = null;
    Image logoImage = null;
    Image logoBigImage = null;
    Image logoZiImage = null;
    Image spriteSheet = null;
    Image[] playFrames = null;
    /**
     * Maps the character choice to a frame of playFrames: choice 0 shows frame 1, choice 1 shows
     * frame 3, choice 2 shows frame 2 and choice 3 shows frame 0.
     */
    byte[] frameOrder = new byte[]{1, 3, 2, 0};
    /**
     * Ranges over 0 to 6 and indexes levelNames and the MapRenderer and Battle level tables. Only
     * setState(STATE_LEVEL_START) advances it; the level menu sets it directly.
     */
    static byte levelIndex = 0;
    /**
     * Map offsets in pixels. moveHero keeps scrollX between -8 and 8 in steps of 2, and raises
     * scrollY by 4 as the hero climbs the map.
     */
    static int scrollX = 0;
    static int scrollY = 0;
    /**
     * The hero position in screen pixels. resetLevel sets it to the bottom centre, (88, 208).
     */
    static int heroX = 0;
    static int heroY = 0;
    static int spareCounter = 0;
    static int nullFlag = 0;
    static int heroSpeed = 4;
    /**
     * The action code passed to Battle.drawEntities. Releasing an arrow key sets 0, moveHero sets
     * 1, releasing an attack or striking a breakable tile sets 2, and health reaching 0 sets 4.
     */
    static byte heroAction = 0;
    static byte idleTimer = 0;
    byte heroFrame = 0;
    /**
     * The score at which the last extra-life check fired. Because of it, a score that stays on a
     * multiple of 300 across many frames awards only one life.
     */
    int lastLifeScore = 0;

    /**
     * The saved* fields are snapshots taken in resetLevel at the start of each level. The in-game
     * restart option copies them back.
     */
    int savedLastLifeScore = 0;
    static int score = 0;
    int savedScore = 0;
    /**
     * Starts at 2. Extra lives raise it to at most 8, and every return to the main menu sets it
     * back to 2.
     */
    static int lives = 2;
    int savedLives = 0;
    Font font;
    /**
     * All layout uses these fixed dimensions rather than getWidth() and getHeight(); those two are
     * used only for the clearing fill at the top of paint.
     */
    static int SCREEN_W = 176;
    static int SCREEN_H = 208;


    MapRenderer levelMap = null;
    Battle battle = null;
    /**
     * checkTileCollisions sets these on tiles 15 to 18 or above them. moveStep is always 4,
     * moveDirection is 1 for 15 and 16 and 3 for 17 and 18.
     */
    static boolean touching = false;
    static int moveStep = 0;
    static int moveDirection = 0;
    /**
     * checkTileCollisions recomputes these each frame and moveHero reads them; resetLevel sets
     * them, and Battle's copies, back to true.
     */
    static boolean canMoveUp = true;
    static boolean canMoveDown = true;
    static boolean canMoveLeft = true;
    static boolean canMoveRight = true;
    /**
     * The two-press charge attack. The first press of key 3 sets chargeStarted. The second sets
     * attackReleased and turns off inputEnabled.
     */
    static boolean chargeStarted = false;
    static boolean attackReleased = false;
    static boolean levelClearPending = false;
    /**
     * Rises by one per unpaused play frame while charging and stops at 63. Integer division by 22
     * turns it into tiers 0, 1 and 2.
     */
    static int chargeLevel = 0;
    /**
     * When false, moveHero ignores keys and the charge key does nothing. checkLevelClear also
     * waits until it is true again before it reports a clear.
     */
    static boolean inputEnabled = true;


    /**
     * Level-select carousel flags. handleInput sets fadingOut together with one direction; paint
     * changes the choice once the screen is fully black.
     */
    boolean fadingOut = false;
    boolean scrollingLeft = false;
    boolean scrollingRight = false;
    boolean selectPending = false;
    /**
     * Global sound switch. playSound does nothing while it is false, and paint stops all four
     * tones on every frame.
     */
    static boolean soundEnabled = true;
    static boolean paused = false;

    /**
     * The handlers act on these entries by position, so reordering the array changes what each
     * choice does.
     */
    public static final String[] mainMenuItems = new String[]{"开始游戏", "选择关卡", "音效开关",
            "游戏帮助", "关于", "退出游戏"};
    public static final String[] ingameMenuItems = new String[]{"继续游戏", "重新开始",
            "音效开关", "游戏帮助", "回主菜单"};
    /**
     * Index 0 turns sound on and index 1 turns it off.
     */
    public static final String[] soundMenuItems = new String[]{"声音  开", "声音  关"};
    /**
     * Seven entries, one for each levelIndex value from 0 to 6. Clearing index 6 leads to the
     * ending instead of another level.
     */
    String[] levelNames = new String[]{"第 一 关", "第 二 关", "第 三 关",
            "第 四 关", "第 五 关", "第 六 关", "第 七 关"};
    /**
     * The help screen draws these lines from helpScroll downward, 3 px apart. Lines that fall past
     * the bottom edge are simply not visible.
     */
    String[] helpLines = new String[]{"  本游戏是以中国", "古代名著人物为背",
            "景而改编的动作类", "过关游戏，游戏开", "始共有四名角色可",
            "供选择，按左右键", "选择你喜欢的角色",
            "开始游戏吧。", "  游戏中画面左上", "角显示由上至下为",
            "游戏人数（人数减", "到0游戏结束），", "角色名称，角色生",
            "命值（减到0角色", "死亡，人数减1），", "蓄力巢（按3键蓄",
            "力巢开始增加），", "得分。",
            "  游戏操作简单，", "人物在移动中当敌",
            "人进入攻击范围后", "自动攻击，游戏中",
            "方向键和数字2,4,", "6,8控制角色移动,",
            "按一次3键开始蓄力，",
            "再次按下后发动必", "杀攻击，根据蓄力",
            "时间长短将有各种", "不同的攻击方式。",
            "  最后预祝大家玩", "的愉快。"};
    /**
     * The ending screen reveals one more of these lines per second until endingScroll reaches the
     * last index.
     */
    String[] endingLines = new String[]{"  在梁山好汉们的",
            "努力，下，官府的",
            "兵卒一次又一次被",
            "击退了，但是昏庸",
            "的朝廷并不会容忍",
            "水泊梁山的存在，",
            "下一个更大的阴谋",
            "很快会再次袭来，",
            "等待我们的英雄好",
            "汉们的将是又一次",
            "更严峻的考验.....",};
    String[] aboutLines = new String[]{"示例工作室",
            "www.studio-site.example",  "荣誉出品", "",
            "制作人员表", "游戏企划： 人员甲",  "人员乙",  "美术设计： 人员丙",  "人员丁",  "人员戊",
            "程序设计： 人员己",  "人员庚",  "人员辛", "人员壬", "客服:000-00000000",};
    String[] creditsLines = new String[]{"感谢使用示例工作室产品，",  "请访问:", "www.studio-site.example", "获得更多娱乐！"};

    String pressAnyKeyText = "按任意键继续";
    String pausedText = "暂停";
    /**
     * Colour components for the pulsing press-any-key prompt. They move in steps of 15 between 0
     * and 255, and 255 is exactly 17 steps, so the equality tests that reverse the direction
     * always hit.
     */
    int colorR = 0;
    int colorG = 0;
    int colorB = 0;
    boolean colorFadeUp = true;
    /**
     * The point list traced by the logo animation, one {x, y} pair per point. logoStep is the
     * index of the point the cursor last reached; during STATE_LOGO_SHOW it counts frames instead.
     */
    int[][] logoPoints = null;
    int logoStep = 0;
    int logoWipe = 0;
    /**
     * The moving pen position {x, y}. It starts at the first logo point.
     */
    int[] logoCursor = null;
    /**
     * A snapshot of the chosen character's health at level start, restored by the in-game restart
     * option.
     */
    int savedHealth = 0;


    /**
     * Index 0 is the menu tune, indices 1 and 2 are the level tracks used alternately, and index 3
     * is the jingle played when a character is chosen.
     */
    static Sound[] sounds = new Sound[4];
    /**
     * Always 1 or 2. Each setState(STATE_LEVEL_START) swaps it, and leaving the ending sets it
     * back to 1.
     */
    static int bgmTrack = 1;

    // ===== SMS 发送相关 =====
    byte smsStatus;   // 0=请求界面, -1=退出确认, -2=发送失败, 1=发送中, 2=发送成功
    byte smsPendingIndex = -1;   // 记录待写入的发送标记下标
    /**
     * Written as the whole of record 1 in the store named by recordStoreNames[4]. Only index 0 is
     * ever checked, because checkLevelUnlocked is always called with 1.
     */
    byte[] smsSentFlags = new byte[10];   // 永久标记：0=未发送, 非零=已发送
    /**
     * refreshSmsForm creates the form and the commands on first use and reuses them afterwards, so
     * identity checks in commandAction work.
     */
    Form smsForm;
    Command sendCommand;
    Command backCommand;
    Command yesCommand;
    Command noCommand;
    Command okCommand;
    /**
     * An open handle between openStore and closeStore. It is null when closed or when opening
     * failed.
     */
    public RecordStore recordStore = null;
    /**
     * Only index 4 is used by the calls in this class.
     */
    String[] recordStoreNames = new String[]{"", "", "", "", "SMS5"};


    /**
     * Order matters here. The sprite sheet, map, battle and font must exist before the first
     * paint, and the tones must exist before any state code calls getState on them.
     * Font.getFont(0, 0, 8) asks for the system face, plain style, small size.
     */
    public MainCanvas(GameMIDlet gameMidlet) {
        this.spriteSheet = loadImage("000.png");
        this.gameMidlet = gameMidlet;
        this.levelMap = new MapRenderer();
        this.battle = new Battle();
        this.font = Font.getFont(0, 0, 8);
        initSounds();
        setState(STATE_LOGO_SHOW);
    }

    /**
     * Pauses only during play. Menus carry on unchanged when the canvas is hidden and shown again.
     */
    public void hideNotify() {
        if (currentState == STATE_PLAY) {
            paused = true;
        }
    }


    /**
     * All per-frame logic runs here, so every screen advances exactly one step per repaint. Input
     * is polled from lastKey inside each case rather than handled in keyPressed.
     */
    public void paint(Graphics graphics) {
        // Stopping every tone on each frame makes turning sound off take effect even for a tone
        // that was started before the switch.
        if (!soundEnabled) {
            for (int i = 0; i < sounds.length; ++i) {
                sounds[i].stop();
            }
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());


        switch (currentState) {
            // Shows the closing lines centred, then exits once 1.5 s have passed since the main
            // menu's exit entry set lastFrameTime.
            case STATE_CREDITS: {
                now = System.currentTimeMillis();
                // Each line takes the font height plus 8 px. Subtracting half the block height
                // from the screen middle centres the block vertically.
                int textHeight = (font.getHeight() + 8) * creditsLines.length;

                for (int i = 0; i < creditsLines.length; ++i) {
                    graphics.setColor(16777215);
                    graphics.drawString(creditsLines[i], SCREEN_W / 2, SCREEN_H / 2 - textHeight / 2 + (font.getHeight() + 8) * i, 16 | 1);
                }

                if (now - lastFrameTime >= 1500) {
                    for (int i = 0; i < sounds.length; ++i) {
                        sounds[i].stop();
                    }

                    this.gameMidlet.exitApp();
                }
                break;
            }

            // The title screen shows for 1.5 s from setState(STATE_INTRO) and then moves to the
            // main menu, which reloads map and battle images.
            case STATE_INTRO:
                // Throughout this class a tone is restarted only when getState() returns 1, the
                // Nokia Sound stopped state. This keeps the menu tune playing without restarting
                // it on every frame.
                if (sounds[0].getState() == 1) {
                    playSound(0);
                }

                graphics.drawImage(this.gameStarImage, SCREEN_W / 2, 102, 1 | 2);
                graphics.drawImage(this.logoZiImage, SCREEN_W / 2, SCREEN_H - 10, 1 | 2);
                now = System.currentTimeMillis();
                if (now - lastFrameTime > 1500) {
                    this.setState(STATE_MAIN_MENU);
                }
                break;

            // The character carousel. It shows one 176x208 frame per choice, and a left or right
            // press wipes to the previous or next choice with the stripe fade.
            case STATE_LEVEL_SELECT:
                if (sounds[0].getState() == 1) {
                    playSound(0);
                }

                // The check guards against a menuIndex left over from the main menu. setState
                // normally resets the index to 0.
                if (menuIndex < playFrames.length) {
                    graphics.drawImage(playFrames[frameOrder[menuIndex]], SCREEN_W / 2, SCREEN_H / 2, 1 | 2);
                }

                // Stripes grow by 1 px per frame. At 10 the screen is black, the choice moves by
                // one with wrap-around, and fadingOut clears so that the next branch shrinks the
                // stripes to reveal the new frame.
                if (fadingOut) {
                    graphics.setColor(0);

                    for (int i = 0; i < 21; ++i) {
                        graphics.fillRect(0, 10 * i, SCREEN_W, fadeStep);
                    }

                    ++fadeStep;
                    if (fadeStep >= 10) {
                        if (scrollingLeft) {
                            if (menuIndex > 0) {
                                --menuIndex;
                            } else {
                                menuIndex = playFrames.length - 1;
                            }

                            fadingOut = false;
                        }

                        if (scrollingRight) {
                            if (menuIndex < playFrames.length - 1) {
                                ++menuIndex;
                            } else {
                                menuIndex = 0;
                            }

                            fadingOut = false;
                        }
                    }
                } else if (fadeStep > 0) {
                    graphics.setColor(0);

                    for (int i = 0; i < 21; ++i) {
                        graphics.fillRect(0, 10 * i, SCREEN_W, fadeStep);
                    }

                    --fadeStep;
                }

                // A press of fire, 5 or the left soft key sets selectPending inside handleInput.
                // That selection is then processed in the same frame.
                handleInput();
                if (selectPending) {
                    // The four full-screen frames are dropped before the character image loads, to
                    // free memory for it.
                    if (playFrames != null) {
                        playFrames = null;
                        System.gc();
                    }

                    // Loads the image for the chosen character. From here on menuIndex names that
                    // character until the game returns to the main menu.
                    this.battle.loadPlayerImage(menuIndex);
                    sounds[0].stop();
                    playSound(3);
                    // Right after play(1) the jingle is normally playing, so this test usually
                    // fails. The same test runs on every STATE_LEVEL_START and STATE_PLAY frame,
                    // so the level track starts once the jingle ends.
                    if (sounds[3].getState() == 1 && (sounds[bgmTrack] == null || sounds[bgmTrack].getState() == 1)) {
                        playSound(bgmTrack);
                    }

                    lastFrameTime = System.currentTimeMillis();
                    fadeStep = 0;
                    selectPending = false;
                    // Assigning currentState directly skips setState, so levelIndex is not
                    // advanced and bgmTrack is not swapped. The first level is therefore
                    // levelIndex as it stands: 0 from the main menu, or the level picked in the
                    // level menu.
                    currentState = STATE_LEVEL_START;
                }
                break;

            // Menu boxes sit in the right half of the screen above the bottom 14 px. For example,
            // with a 12-px font the six entries take 6 × 20 = 120 px, and entry 0's box top is 208
            // − 120 − 14 − 2 = 72.
            case STATE_MAIN_MENU: {
                if (sounds[0].getState() == 1) {
                    playSound(0);
                }

                graphics.drawImage(this.gameStarImage, SCREEN_W / 2, 102, 1 | 2);
                graphics.drawImage(this.logoZiImage, SCREEN_W / 2, SCREEN_H - 10, 1 | 2);
                int menuHeight = (font.getHeight() + 8) * mainMenuItems.length;

                for (int i = 0; i < mainMenuItems.length; ++i) {
                    graphics.setColor(16772241);
                    // The fill is inset 1 px inside the outline drawn next, so the black border
                    // stays visible.
                    graphics.fillRoundRect(SCREEN_W / 2, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 2 + 1, SCREEN_W / 2 - 1, font.getHeight() + 1, 6, 6);
                    graphics.setColor(0);
                    graphics.drawRoundRect(SCREEN_W / 2, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 2, SCREEN_W / 2, font.getHeight() + 2, 6, 6);
                    graphics.setColor(2097345);
                    if (i == menuIndex) {
                        graphics.setColor(16711680);
                    }

                    // 88 + 44 = 132 is the centre of the right half. Subtracting half the text
                    // width centres the label there, and the extra −6 shifts it left.
                    graphics.drawString(mainMenuItems[i], SCREEN_W / 2 + SCREEN_W / 4 - font.stringWidth(mainMenuItems[i]) / 2 - 6, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 1, 0);
                }

                // selection markers on both sides of the highlighted entry
                drawClippedImage(graphics, 94, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * menuIndex + (font.getHeight() - 7) / 2, this.spriteSheet, 0, 0, 7, 7, 0);
                // Two 7x7 markers from the sprite sheet, taken from (0,0) and (7,0), flank the
                // highlighted entry and are vertically centred on the text line.
                drawClippedImage(graphics, 165, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * menuIndex + (font.getHeight() - 7) / 2, this.spriteSheet, 7, 0, 7, 7, 0);
                handleInput();
                break;
            }

            // One play frame. Input comes first, then music, extra lives, death, charge growth,
            // collision limits, drawing, and finally the level-clear fade.
            case STATE_PLAY:
                handleInput();
                if (sounds[3].getState() == 1 && (sounds[bgmTrack] == null || sounds[bgmTrack].getState() == 1)) {
                    playSound(bgmTrack);
                }

                // Example: score rises from 280 to 300. 300 % 300 is 0 and 300 differs from
                // lastLifeScore, so lives goes from 2 to 3 and lastLifeScore becomes 300. At 8
                // lives only lastLifeScore moves. Math.abs keeps the test valid for a negative
                // score.
                if (score != lastLifeScore && Math.abs(score % 300) == 0) {
                    if (lives < 8) {
                        ++lives;
                        lastLifeScore = score;
                    } else {
                        lastLifeScore = score;
                    }
                }

                // Death locks input and cancels any charge attack. heroAction 4 is passed on to
                // Battle.drawEntities for drawing.
                if (this.battle.playerHealth[menuIndex] == 0) {
                    chargeStarted = false;
                    attackReleased = false;
                    inputEnabled = false;
                    this.battle.attackStep = 0;
                    this.battle.attackSteps = 0;
                    heroAction = 4;
                }

                // Charge rises by 1 per frame up to 63. That is 64 frames, which spans tiers 0 to
                // 2 of chargeLevel / 22.
                if (chargeStarted && !paused && chargeLevel < 63) {
                    ++chargeLevel;
                }

                // Movement limits are not recomputed while paused, so the flags from the last
                // unpaused frame stay in force.
                if (!paused) {
                    checkTileCollisions();
                }

                // The draw order puts the map under the entities and the HUD over both.
                this.levelMap.drawLayout(graphics, scrollX, scrollY, levelIndex);
                this.battle.drawEntities(graphics, heroX, heroY, scrollX, scrollY, heroAction, heroFrame, levelIndex);
                if (touching) {
                }

                this.levelMap.drawHud(graphics, lives, menuIndex, chargeLevel,
                        this.battle.playerHealth[menuIndex], score);

                if (paused) {
                    graphics.setColor(4385294);
                    graphics.drawString(pausedText, SCREEN_W / 2, SCREEN_H / 2 - font.getHeight() / 2, 16 | 1);
                }

                // Once checkLevelClear sets levelClearPending, the stripes grow by 1 px per frame.
                // When they reach 10, setState(STATE_LEVEL_START) advances the level and swaps
                // music, and the level-start screen then shrinks the stripes back.
                checkLevelClear();
                if (levelClearPending) {
                    for (int i = 0; i < 21; ++i) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 10 * i, SCREEN_W, fadeStep);
                    }

                    if (fadeStep == 10) {
                        setState(STATE_LEVEL_START);
                    } else {
                        ++fadeStep;
                    }
                }
                break;

            // The in-game menu is drawn like the main menu but with ingameMenuIndex. The level
            // track keeps playing while it is open.
            case STATE_INGAME_MENU: {
                if (sounds[bgmTrack].getState() == 1) {
                    playSound(bgmTrack);
                }

                graphics.drawImage(this.gameStarImage, SCREEN_W / 2, 102, 1 | 2);
                graphics.drawImage(this.logoZiImage, SCREEN_W / 2, SCREEN_H - 10, 1 | 2);
                int menuHeight = (font.getHeight() + 8) * ingameMenuItems.length;

                for (int i = 0; i < ingameMenuItems.length; ++i) {
                    graphics.setColor(16772241);
                    graphics.fillRoundRect(SCREEN_W / 2, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 2 + 1, SCREEN_W / 2 - 1, font.getHeight() + 1, 6, 6);
                    graphics.setColor(0);
                    graphics.drawRoundRect(SCREEN_W / 2, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 2, SCREEN_W / 2, font.getHeight() + 2, 6, 6);
                    graphics.setColor(2097345);
                    if (i == ingameMenuIndex) {
                        graphics.setColor(16711680);
                    }

                    graphics.drawString(ingameMenuItems[i], SCREEN_W / 2 + SCREEN_W / 4 - font.stringWidth(ingameMenuItems[i]) / 2 - 6, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 1, 0);
                }

                drawClippedImage(graphics, 94, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * ingameMenuIndex + (font.getHeight() - 7) / 2, this.spriteSheet, 0, 0, 7, 7, 0);
                drawClippedImage(graphics, 165, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * ingameMenuIndex + (font.getHeight() - 7) / 2, this.spriteSheet, 7, 0, 7, 7, 0);
                handleInput();
                break;
            }

            // Music depends on the screen the help was opened from: the level track from the
            // in-game menu, the menu tune from the main menu.
            case STATE_GAME_HELP:
                if (returnState == STATE_INGAME_MENU) {
                    if (sounds[bgmTrack].getState() == 1) {
                        playSound(bgmTrack);
                    }
                } else if (returnState == STATE_MAIN_MENU && sounds[0].getState() == 1) {
                    playSound(0);
                }

                graphics.drawImage(this.gameStarImage, SCREEN_W / 2, 102, 1 | 2);
                graphics.drawImage(this.logoZiImage, SCREEN_W / 2, SCREEN_H - 10, 1 | 2);
                graphics.setColor(16772241);
                // A pale panel between x 17 and 159 with dark side rails and a black title bar in
                // rows 5 to 24. The text starts at y 33.
                graphics.fillRect(17, 0, SCREEN_W - 34, SCREEN_H);
                graphics.setColor(6710886);
                graphics.fillRect(17, 4, SCREEN_W - 34, 1);
                graphics.fillRect(17, 25, SCREEN_W - 34, 1);
                graphics.fillRect(15, 0, 2, SCREEN_H);
                graphics.fillRect(SCREEN_W - 17, 0, 2, SCREEN_H);
                graphics.setColor(0);
                graphics.fillRect(13, 0, 2, SCREEN_H);
                graphics.fillRect(SCREEN_W - 15, 0, 2, SCREEN_H);
                graphics.fillRect(17, 5, SCREEN_W - 34, 20);
                graphics.setColor(16711680);
                graphics.drawString("游戏说明：", 22, 8, 0);

                // The loop starts at helpScroll. With helpScroll equal to the last index only one
                // line is drawn, so the list never scrolls past its end.
                for (int i = 0; i < helpLines.length - helpScroll; ++i) {
                    graphics.drawString(helpLines[i + helpScroll], 23, 33 + (font.getHeight() + 3) * i, 0);
                }

                handleInput();
                break;

            // Drawn like the other menus. Choosing an entry only switches sound; the right soft
            // key goes back to returnState.
            case STATE_SOUND_MENU: {
                if (returnState == STATE_INGAME_MENU) {
                    if (sounds[bgmTrack].getState() == 1) {
                        playSound(bgmTrack);
                    }
                } else if (returnState == STATE_MAIN_MENU && sounds[0].getState() == 1) {
                    playSound(0);
                }

                graphics.drawImage(this.gameStarImage, SCREEN_W / 2, 102, 1 | 2);
                graphics.drawImage(this.logoZiImage, SCREEN_W / 2, SCREEN_H - 10, 1 | 2);
                int menuHeight = (font.getHeight() + 8) * soundMenuItems.length;

                for (int i = 0; i < soundMenuItems.length; ++i) {
                    graphics.setColor(16772241);
                    graphics.fillRoundRect(SCREEN_W / 2, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 2 + 1, SCREEN_W / 2 - 1, font.getHeight() + 1, 6, 6);
                    graphics.setColor(0);
                    graphics.drawRoundRect(SCREEN_W / 2, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 2, SCREEN_W / 2, font.getHeight() + 2, 6, 6);
                    graphics.setColor(2097345);
                    if (i == soundMenuIndex) {
                        graphics.setColor(16711680);
                    }

                    graphics.drawString(soundMenuItems[i], SCREEN_W / 2 + SCREEN_W / 4 - font.stringWidth(soundMenuItems[i]) / 2 - 6, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 1, 0);
                }

                drawClippedImage(graphics, 94, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * soundMenuIndex + (font.getHeight() - 7) / 2, this.spriteSheet, 0, 0, 7, 7, 0);
                drawClippedImage(graphics, 164, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * soundMenuIndex + (font.getHeight() - 7) / 2, this.spriteSheet, 7, 0, 7, 7, 0);
                handleInput();
                break;
            }

            // About always goes back to the main menu, so it plays the menu tune without checking
            // returnState.
            case STATE_ABOUT:
                if (sounds[0].getState() == 1) {
                    playSound(0);
                }

                graphics.drawImage(this.gameStarImage, SCREEN_W / 2, 102, 1 | 2);
                graphics.drawImage(this.logoZiImage, SCREEN_W / 2, SCREEN_H - 10, 1 | 2);
                graphics.setColor(16772241);
                graphics.fillRect(17, 0, SCREEN_W - 34, SCREEN_H);
                graphics.setColor(6710886);
                graphics.fillRect(17, 4, SCREEN_W - 34, 1);
                graphics.fillRect(17, 25, SCREEN_W - 34, 1);
                graphics.fillRect(15, 0, 2, SCREEN_H);
                graphics.fillRect(SCREEN_W - 17, 0, 2, SCREEN_H);
                graphics.setColor(0);
                graphics.fillRect(13, 0, 2, SCREEN_H);
                graphics.fillRect(SCREEN_W - 15, 0, 2, SCREEN_H);
                graphics.fillRect(17, 5, SCREEN_W - 34, 20);
                graphics.setColor(16711680);
                graphics.drawString("关于：", 22, 8, 0);

                for (int i = 0; i < aboutLines.length - aboutScroll; ++i) {
                    graphics.drawString(aboutLines[i + aboutScroll], 23, 33 + (font.getHeight() + 3) * i, 0);
                }

                handleInput();
                break;

            // The image is drawn centred. Reset work repeats on every frame until a key is
            // pressed: images are released, the level and character go back to 0, and lives go
            // back to 2.
            case STATE_GAME_OVER:
                graphics.drawImage(this.battle.gameOverImage, (SCREEN_W - this.battle.gameOverImage.getWidth()) / 2, (SCREEN_H - this.battle.gameOverImage.getHeight()) / 2, 0);
                this.battle.releaseImage();
                levelIndex = 0;
                menuIndex = 0;
                lives = 2;
                // The prompt pulses from black up through 15, 30 and onward to white (255) in 17
                // frames, then back down to black.
                if (colorR == 255) {
                    colorFadeUp = false;
                } else if (colorR == 0) {
                    colorFadeUp = true;
                }

                if (colorFadeUp) {
                    colorR += 15;
                    colorB += 15;
                    colorG += 15;
                } else {
                    colorR -= 15;
                    colorB -= 15;
                    colorG -= 15;
                }

                graphics.setColor(colorR, colorG, colorB);
                graphics.drawString(pressAnyKeyText, SCREEN_W / 2, SCREEN_H - 4, 32 | 1);
                handleInput();
                break;

            // Shows the level name during the fade-in and a 2-second hold, then enters play if the
            // unlock flag is set.
            case STATE_LEVEL_START:
                graphics.setColor(16777215);
                graphics.drawString(levelNames[levelIndex], SCREEN_W / 2, SCREEN_H / 2 - font.getHeight() / 2, 16 | 1);
                if (sounds[3].getState() == 1 && (sounds[bgmTrack] == null || sounds[bgmTrack].getState() == 1)) {
                    playSound(bgmTrack);
                }

                // Reloads the character image if something released it since the character was
                // chosen.
                if (this.battle.playerImage == null) {
                    this.battle.loadPlayerImage(menuIndex);
                }

                // Arriving from a cleared level, fadeStep starts at 10. Each frame draws the
                // stripes, shrinks them by 1 and refreshes lastFrameTime, so the 2 s hold counts
                // from the end of the fade.
                for (int i = 0; i < 21; ++i) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 10 * i, SCREEN_W, fadeStep);
                }

                if (fadeStep == 0) {
                    now = System.currentTimeMillis();
                    if (now - lastFrameTime > 2000) {
                        fadeStep = 0;
                        levelClearPending = false;
                        // Every level start rereads the store. When the flag is unset, the SMS
                        // form replaces the canvas and the state stays STATE_LEVEL_START until
                        // commandAction resumes play.
                        if (this.checkLevelUnlocked(1)) {
                            setState(STATE_PLAY);
                        }
                    }
                } else {
                    --fadeStep;
                    lastFrameTime = System.currentTimeMillis();
                }
                break;

            // Reached from checkLevelClear after the last level. The level track is stopped on
            // every frame and the menu tune takes over.
            case STATE_CLEAR_ENDING:
                sounds[bgmTrack].stop();
                if (sounds[0].getState() == 1) {
                    playSound(0);
                }

                graphics.drawImage(this.gameStarImage, SCREEN_W / 2, 102, 1 | 2);
                graphics.drawImage(this.logoZiImage, SCREEN_W / 2, SCREEN_H - 10, 1 | 2);
                graphics.setColor(16772241);
                graphics.fillRect(17, 0, SCREEN_W - 34, SCREEN_H);
                graphics.setColor(6710886);
                graphics.fillRect(17, 4, SCREEN_W - 34, 1);
                graphics.fillRect(17, 25, SCREEN_W - 34, 1);
                graphics.fillRect(15, 0, 2, SCREEN_H);
                graphics.fillRect(SCREEN_W - 17, 0, 2, SCREEN_H);
                graphics.setColor(0);
                graphics.fillRect(13, 0, 2, SCREEN_H);
                graphics.fillRect(SCREEN_W - 15, 0, 2, SCREEN_H);
                graphics.fillRect(17, 5, SCREEN_W - 34, 20);
                graphics.setColor(16711680);
                graphics.drawString("---通关游戏", 22, 8, 0);

                for (int i = 0; i < endingLines.length - endingScroll; ++i) {
                    graphics.drawString(endingLines[i + endingScroll], 23, 33 + (font.getHeight() + 3) * i, 0);
                }

                // Reveals one more line each second until endingScroll reaches the last index, 10.
                // After that the pulsing prompt appears and a key press is accepted.
                now = System.currentTimeMillis();
                if (endingScroll < endingLines.length - 1) {
                    if (now - lastFrameTime > 1000L) {
                        lastFrameTime = System.currentTimeMillis();
                        ++endingScroll;
                    }
                } else {
                    if (colorR == 255) {
                        colorFadeUp = false;
                    } else if (colorR == 0) {
                        colorFadeUp = true;
                    }

                    if (colorFadeUp) {
                        colorR += 15;
                        colorB += 15;
                        colorG += 15;
                    } else {
                        colorR -= 15;
                        colorB -= 15;
                        colorG -= 15;
                    }

                    graphics.setColor(colorR, colorG, colorB);
                    graphics.drawString(pressAnyKeyText, SCREEN_W / 2, SCREEN_H - 4, 32 | 1);
                }

                handleInput();
                break;

            // Level picker, drawn like the other menus with levelMenuIndex as the cursor.
            case STATE_LEVEL_MENU: {
                if (sounds[0].getState() == 1) {
                    playSound(0);
                }

                graphics.drawImage(this.gameStarImage, SCREEN_W / 2, 102, 1 | 2);
                graphics.drawImage(this.logoZiImage, SCREEN_W / 2, SCREEN_H - 10, 1 | 2);
                int menuHeight = (font.getHeight() + 8) * levelNames.length;

                for (int i = 0; i < levelNames.length; ++i) {
                    graphics.setColor(16772241);
                    graphics.fillRoundRect(SCREEN_W / 2, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 2 + 1, SCREEN_W / 2 - 1, font.getHeight() + 1, 6, 6);
                    graphics.setColor(0);
                    graphics.drawRoundRect(SCREEN_W / 2, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 2, SCREEN_W / 2, font.getHeight() + 2, 6, 6);
                    graphics.setColor(2097345);
                    if (i == levelMenuIndex) {
                        graphics.setColor(16711680);
                    }

                    graphics.drawString(levelNames[i], SCREEN_W / 2 + SCREEN_W / 4 - font.stringWidth(levelNames[i]) / 2 - 6, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * i - 1, 0);
                }

                drawClippedImage(graphics, 94, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * levelMenuIndex + (font.getHeight() - 7) / 2, this.spriteSheet, 0, 0, 7, 7, 0);
                drawClippedImage(graphics, 164, SCREEN_H - menuHeight - 14 + (font.getHeight() + 8) * levelMenuIndex + (font.getHeight() - 7) / 2, this.spriteSheet, 7, 0, 7, 7, 0);
                handleInput();
                break;
            }

            // The pen moves toward point logoStep + 1 by 4 px per axis per frame and snaps onto
            // the point once within 4 px. Each axis moves on its own, so diagonal segments are
            // drawn as 4-px steps on both axes.
            case STATE_LOGO_ANIM:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, SCREEN_W, SCREEN_H);
                if (Math.abs(logoCursor[0] - logoPoints[logoStep + 1][0]) > 4) {
                    if (logoCursor[0] > logoPoints[logoStep + 1][0]) {
                        logoCursor[0] -= 4;
                    } else {
                        logoCursor[0] += 4;
                    }
                } else {
                    logoCursor[0] = logoPoints[logoStep + 1][0];
                }

                if (Math.abs(logoCursor[1] - logoPoints[logoStep + 1][1]) > 4) {
                    if (logoCursor[1] > logoPoints[logoStep + 1][1]) {
                        logoCursor[1] -= 4;
                    } else {
                        logoCursor[1] += 4;
                    }
                } else {
                    logoCursor[1] = logoPoints[logoStep + 1][1];
                }

                graphics.setColor(0);
                // Until the pen heads for the final point, lines join the earlier points and a
                // line runs from point logoStep to the pen. While the pen heads for the final
                // point, the left 36x40 part of the logo image is drawn instead.
                if (logoStep < logoPoints.length - 2) {
                    for (int i = 1; i < logoStep; ++i) {
                        graphics.drawLine(logoPoints[i - 1][0], logoPoints[i - 1][1], logoPoints[i][0], logoPoints[i][1]);
                    }

                    graphics.drawLine(logoPoints[logoStep][0], logoPoints[logoStep][1], logoCursor[0], logoCursor[1]);
                } else {
                    drawClippedImage(graphics, SCREEN_W / 2 - this.logoImage.getWidth() / 2, SCREEN_H / 2 - this.logoImage.getHeight() / 2, this.logoImage, 0, 0, 36, 40, 0);
                }

                // The pen itself is a 10x10 piece of the logo image, taken from (42,27) and
                // centred on the cursor.
                drawClippedImage(graphics, logoCursor[0] - 5, logoCursor[1] - 5, this.logoImage, 42, 27, 10, 10, 0);
                // Arriving at a point moves on to the next one. At the final point, logoWipe
                // widens the visible part of the logo by 4 px per frame from 42 px until the full
                // width shows. The arrays are then released and the intro begins.
                if (logoCursor[0] == logoPoints[logoStep + 1][0] && logoCursor[1] == logoPoints[logoStep + 1][1]) {
                    if (logoStep < logoPoints.length - 2) {
                        ++logoStep;
                    } else {
                        drawClippedImage(graphics, SCREEN_W / 2 - this.logoImage.getWidth() / 2, SCREEN_H / 2 - this.logoImage.getHeight() / 2, this.logoImage, 0, 0, 42 + logoWipe, 40, 0);
                        if (logoWipe < this.logoImage.getWidth() - 42) {
                            logoWipe += 4;
                        } else {
                            playFrames = null;
                            logoPoints = null;
                            logoCursor = null;
                            logoStep = 0;
                            logoWipe = 0;
                            setState(STATE_INTRO);
                        }
                    }
                }
                break;

            // Shows the large logo for 20 frames, counted in logoStep, then starts the traced logo
            // animation.
            case STATE_LOGO_SHOW:
                if (logoStep < 20) {
                    graphics.drawImage(this.logoBigImage, SCREEN_W / 2, SCREEN_H / 2, 3);
                    ++logoStep;
                } else {
                    setState(STATE_LOGO_ANIM);
                }
                break;
        }

    }

    /**
     * Stores only the newest key, so a second key pressed while the first is held replaces it.
     */
    public void keyPressed(int keyCode) {
        lastKey = keyCode;
    }

    /**
     * Any release clears lastKey, even if another key is still down. Releasing an arrow during
     * play ends the walking action unless an attack (action 2) is in progress. The numeric
     * movement keys do not reset the action here.
     */
    public void keyReleased(int keyCode) {
        lastKey = 0;
        if (currentState == STATE_PLAY && (keyCode == -2 || keyCode == -1 || keyCode == -3 || keyCode == -4) && heroAction != 2) {
            heroAction = 0;
        }
    }

    /**
     * Returns null on any failure, so callers that draw the result must expect null.
     */
    public static Image loadImage(String resourceName) {
        try {
            return Image.createImage("/images/" + resourceName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Slices a sheet into rows × cols frames in row-major order. Each frame is a new mutable image
     * filled with ARGB 0, onto which the sheet is drawn shifted so that the wanted cell lands at
     * (0,0). Any failure returns null for the whole array, not a partial one.
     */
    public static Image[] loadImageSheet(String resourceName, int frameWidth, int frameHeight, int rows, int cols) {
        Image[] images = new Image[rows * cols];

        try {
            Image sheet = Image.createImage("/images/" + resourceName);

            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    images[row * cols + col] = DirectUtils.createImage(frameWidth, frameHeight, 0);
                    // Anchor 20 is TOP|LEFT, so the offset is applied from the frame's top-left
                    // corner. For example, frame (0,2) of a 176-wide sheet is drawn at x = −352.
                    images[row * cols + col].getGraphics().drawImage(sheet, -col * frameWidth, -row * frameHeight, 20);
                }
            }

            return images;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws a width × height part of image, starting at (srcX, srcY), with its top-left at (x, y).
     * The clip limits drawing to the target rectangle, and the image is shifted by the source
     * offset. Example: srcX 7, width 7 at x 165 clips to 165..171 and draws the image at x 158.
     */
    public static void drawClippedImage(Graphics graphics, int x, int y, Image image,
                                        int srcX, int srcY, int width, int height, int anchor) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, anchor);
        // The clip is reset to the full screen afterwards, so callers never inherit a leftover
        // clip.
        graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
    }

    /**
     * Performs each state's setup before storing the state. Assigning currentState directly skips
     * all of this, which the code does on purpose in several places.
     */
    public void setState(byte state) {
        switch (state) {
            // Loads the four 176x208 carousel frames once and resets the shared cursor to choice
            // 0.
            case STATE_LEVEL_SELECT:
                if (this.playFrames == null) {
                    this.playFrames = loadImageSheet("play05.png", 176, 208, 1, 4);
                }

                menuIndex = 0;
                break;

            // The only place the level advances. It also swaps between tracks 1 and 2 and starts
            // the new one at once.
            case STATE_LEVEL_START:
                lastFrameTime = System.currentTimeMillis();
                ++levelIndex;
                sounds[bgmTrack].stop();
                if (bgmTrack == 1) {
                    bgmTrack = 2;
                } else {
                    bgmTrack = 1;
                }

                playSound(bgmTrack);
                break;

            // A full return to the title: level 0, 2 lives, score 0, and the map and battle images
            // reloaded after the character image is released.
            case STATE_MAIN_MENU:
                levelIndex = 0;
                lives = 2;
                this.battle.releaseImage();
                this.levelMap.loadImages();
                this.battle.loadImages();
                score = 0;
                break;

            // Clears the charge and re-enables input before resetLevel builds the level for the
            // current levelIndex.
            case STATE_PLAY:
                chargeLevel = 0;
                inputEnabled = true;
                this.resetLevel();
                break;

            // Loads the logo once and builds the 21-point path. The last point sits at (84, 116),
            // near the screen centre. The pen starts on point 0.
            case STATE_LOGO_ANIM:
                try {
                    if (logoImage == null) {
                        this.logoImage = Image.createImage("/images/Logo.png");
                    }

                    logoPoints = new int[][]{{35, 104}, {51, 120}, {55, 120}, {70, 105}, {70, 97}, {54, 81}, {51, 81}, {35, 97},
                            {35, 99}, {52, 116}, {54, 116}, {66, 104}, {66, 100}, {54, 88}, {52, 88}, {42, 98}, {42, 100}, {52, 110},
                            {54, 110}, {64, 100}, {SCREEN_W / 2 - 4, SCREEN_H / 2 + 12}};
                    logoStep = 0;
                    logoCursor = new int[]{logoPoints[0][0], logoPoints[0][1]};
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lastFrameTime = System.currentTimeMillis();
                break;

            // Frees any earlier large logo and reloads it. logoStep then counts display frames.
            case STATE_LOGO_SHOW:
                logoStep = 0;
                this.logoBigImage = null;
                System.gc();

                try {
                    this.logoBigImage = Image.createImage("/images/Logo176.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case STATE_LOGO_FADE:
                this.logoImage = null;
                System.gc();

                try {
                    this.logoBigImage = Image.createImage("/images/Logo.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lastFrameTime = System.currentTimeMillis();
                break;

            // Frees the large logo before loading the title-screen images, keeping peak image
            // memory lower.
            case STATE_INTRO:
                this.logoBigImage = null;
                System.gc();

                try {
                    this.gameStarImage = Image.createImage("/images/GAME-STAR.png");
                    this.logoZiImage = Image.createImage("/images/LogoZi.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lastFrameTime = System.currentTimeMillis();
        }

        // Stored last, so the setup above runs while the previous state is still current.
        currentState = state;
    }

    /**
     * Interprets lastKey for the current state. Handlers that clear lastKey act once per press;
     * those that leave it set act again on every frame while the key is held.
     */
    public void handleInput() {
        if (lastKey != 0) {
            switch (currentState) {
                // Left (left arrow or 4) and right (right arrow or 6) start a fade. Fire, 5 or the
                // left soft key selects. Any key, including unrecognised ones, is cleared after
                // one frame.
                case STATE_LEVEL_SELECT:
                    if (lastKey != -3 && lastKey != 52) {
                        if (lastKey != -4 && lastKey != 54) {
                            if (lastKey == -6 || lastKey == 53 || lastKey == -5) {
                                fadingOut = false;
                                scrollingLeft = false;
                                scrollingRight = false;
                                selectPending = true;
                            }
                        } else {
                            fadingOut = true;
                            scrollingLeft = false;
                            scrollingRight = true;
                        }
                    } else {
                        fadingOut = true;
                        scrollingLeft = true;
                        scrollingRight = false;
                    }

                    lastKey = 0;
                    break;

                // Down (down arrow or 8) and up (up arrow or 2) move the cursor with wrap-around,
                // for example up from 0 goes to 5. Fire or the left soft key picks the entry.
                case STATE_MAIN_MENU:
                    if (lastKey != -2 && lastKey != 56) {
                        if (lastKey != -1 && lastKey != 50) {
                            if (lastKey == -6 || lastKey == -5) {
                                // Only entries 0 and 5 go through setState or set a timestamp. The
                                // other entries assign currentState directly because their screens
                                // need no loading.
                                if (menuIndex == 0) {
                                    this.setState(STATE_LEVEL_SELECT);
                                } else if (menuIndex == 1) {
                                    currentState = STATE_LEVEL_MENU;
                                } else if (menuIndex == 2) {
                                    returnState = STATE_MAIN_MENU;
                                    currentState = STATE_SOUND_MENU;
                                } else if (menuIndex == 3) {
                                    returnState = STATE_MAIN_MENU;
                                    currentState = STATE_GAME_HELP;
                                } else if (menuIndex == 4) {
                                    currentState = STATE_ABOUT;
                                } else if (menuIndex == 5) {
                                    lastFrameTime = System.currentTimeMillis();
                                    currentState = STATE_CREDITS;
                                }

                                lastKey = 0;
                            }
                        } else {
                            if (menuIndex > 0) {
                                --menuIndex;
                            } else {
                                menuIndex = mainMenuItems.length - 1;
                            }

                            lastKey = 0;
                        }
                    } else {
                        if (menuIndex < mainMenuItems.length - 1) {
                            ++menuIndex;
                        } else {
                            menuIndex = 0;
                        }

                        lastKey = 0;
                    }
                    break;

                // Key 3 and the soft keys are consumed. Movement keys stay in lastKey so that
                // moveHero keeps moving the hero while they are held.
                case STATE_PLAY:
                    // '3' is key code 51. The first press starts charging and shows sparks; the
                    // next press releases the attack and locks input until Battle or the next
                    // level restores it.
                    if (lastKey == '3') {
                        if (inputEnabled && !paused) {
                            if (!chargeStarted) {
                                this.battle.showChargeSparks = true;
                                chargeStarted = true;
                            } else {
                                inputEnabled = false;
                                heroAction = 2;
                                attackReleased = true;
                            }
                        }

                        lastKey = 0;
                    } else if (lastKey == -6) {
                        currentState = STATE_INGAME_MENU;
                        lastKey = 0;
                    } else if (lastKey == -7) {
                        paused = !paused;
                        lastKey = 0;
                    }
                    break;

                // Same navigation as the main menu over five entries, acting on ingameMenuIndex.
                case STATE_INGAME_MENU:
                    if (lastKey != -2 && lastKey != 56) {
                        if (lastKey != -1 && lastKey != 50) {
                            if (lastKey == -6 || lastKey == -5) {
                                if (ingameMenuIndex == 0) {
                                    currentState = STATE_PLAY;
                                } else if (ingameMenuIndex == 1) {
                                    // Restart copies back the snapshots taken in resetLevel and
                                    // re-enters the level-start screen without advancing
                                    // levelIndex. The level is rebuilt when that screen calls
                                    // setState(STATE_PLAY).
                                    lastFrameTime = System.currentTimeMillis();
                                    this.battle.playerHealth[menuIndex] = savedHealth;
                                    lives = savedLives;
                                    score = savedScore;
                                    lastLifeScore = savedLastLifeScore;
                                    paused = false;
                                    currentState = STATE_LEVEL_START;
                                } else if (ingameMenuIndex == 2) {
                                    returnState = STATE_INGAME_MENU;
                                    currentState = STATE_SOUND_MENU;
                                } else if (ingameMenuIndex == 3) {
                                    returnState = STATE_INGAME_MENU;
                                    currentState = STATE_GAME_HELP;
                                } else if (ingameMenuIndex == 4) {
                                    // The chosen character's health is restored to maximum before
                                    // menuIndex is reset. The order matters, because afterwards
                                    // menuIndex would index character 0.
                                    this.battle.releaseImage();
                                    levelIndex = 0;
                                    this.battle.playerHealth[menuIndex] = Battle.maxHealth[menuIndex];
                                    menuIndex = 0;
                                    lives = 2;
                                    score = 0;
                                    ingameMenuIndex = 0;
                                    lastLifeScore = 0;
                                    savedLastLifeScore = 0;
                                    paused = false;
                                    currentState = STATE_MAIN_MENU;
                                    sounds[bgmTrack].stop();
                                    if (sounds[0].getState() == 1) {
                                        playSound(0);
                                    }
                                }

                                lastKey = 0;
                            }
                        } else {
                            if (ingameMenuIndex > 0) {
                                --ingameMenuIndex;
                            } else {
                                ingameMenuIndex = ingameMenuItems.length - 1;
                            }

                            lastKey = 0;
                        }
                    } else {
                        if (ingameMenuIndex < ingameMenuItems.length - 1) {
                            ++ingameMenuIndex;
                        } else {
                            ingameMenuIndex = 0;
                        }

                        lastKey = 0;
                    }
                    break;

                // Up and down keys are not cleared, so holding them scrolls one line per frame.
                // The right soft key resets the scroll and returns to returnState.
                case STATE_GAME_HELP:
                    if (lastKey != -2 && lastKey != 56) {
                        if (lastKey != -1 && lastKey != 50) {
                            if (lastKey == -7) {
                                helpScroll = 0;
                                currentState = returnState;
                                lastKey = 0;
                            }
                        } else if (helpScroll > 0) {
                            --helpScroll;
                        }
                    } else if (helpScroll < helpLines.length - 1) {
                        ++helpScroll;
                    }
                    break;

                // Choosing an entry immediately restarts or stops the tone for the screen that
                // opened this menu, picked by returnState.
                case STATE_SOUND_MENU:
                    if (lastKey != -2 && lastKey != 56) {
                        if (lastKey != -1 && lastKey != 50) {
                            if (lastKey == -6 || lastKey == -5) {
                                if (soundMenuIndex == 0) {
                                    soundEnabled = true;
                                    if (returnState == STATE_INGAME_MENU) {
                                        if (sounds[bgmTrack].getState() == 1) {
                                            playSound(bgmTrack);
                                        }
                                    } else if (returnState == STATE_MAIN_MENU && sounds[0].getState() == 1) {
                                        playSound(0);
                                    }
                                } else {
                                    soundEnabled = false;
                                    if (returnState == STATE_INGAME_MENU) {
                                        sounds[bgmTrack].stop();
                                    } else if (returnState == STATE_MAIN_MENU) {
                                        sounds[0].stop();
                                    }
                                }

                                lastKey = 0;
                            } else if (lastKey == -7) {
                                currentState = returnState;
                                lastKey = 0;
                            }
                        } else {
                            if (soundMenuIndex > 0) {
                                --soundMenuIndex;
                            } else {
                                soundMenuIndex = soundMenuItems.length - 1;
                            }

                            lastKey = 0;
                        }
                    } else {
                        if (soundMenuIndex < soundMenuItems.length - 1) {
                            ++soundMenuIndex;
                        } else {
                            soundMenuIndex = 0;
                        }

                        lastKey = 0;
                    }
                    break;

                case STATE_ABOUT:
                    if (lastKey != -2 && lastKey != 56) {
                        if (lastKey != -1 && lastKey != 50) {
                            if (lastKey == -7) {
                                aboutScroll = 0;
                                currentState = STATE_MAIN_MENU;
                                lastKey = 0;
                            }
                        } else if (aboutScroll > 0) {
                            --aboutScroll;
                        }
                    } else if (aboutScroll < aboutLines.length - 1) {
                        ++aboutScroll;
                    }
                    break;

                // Any key returns to the main menu by direct assignment. Lives, level and
                // character were already reset by the game-over frames, and the prompt colour is
                // reset for the next time.
                case STATE_GAME_OVER:
                    if (lastKey != 0) {
                        score = 0;
                        savedLastLifeScore = 0;
                        lastLifeScore = 0;
                        ingameMenuIndex = 0;
                        currentState = STATE_MAIN_MENU;
                        this.battle.gameOverImage = null;
                        colorR = 0;
                        colorG = 0;
                        colorB = 0;
                        colorFadeUp = true;
                    }

                    lastKey = 0;
                    break;

                // Keys are ignored until the last line is shown. The right soft key is ignored and
                // lastKey stays set, while any other key returns to the title with track 1
                // selected.
                case STATE_CLEAR_ENDING:
                    if (lastKey == -7 || endingScroll != endingLines.length - 1) {
                        return;
                    }

                    colorR = 0;
                    colorG = 0;
                    colorB = 0;
                    colorFadeUp = true;
                    endingScroll = 0;
                    bgmTrack = 1;
                    currentState = STATE_MAIN_MENU;
                    lastKey = 0;
                    break;

                // Fire or the left soft key stores the picked level and opens the character
                // carousel. The selectPending path then starts that level without advancing it.
                case STATE_LEVEL_MENU:
                    if (lastKey != -2 && lastKey != 56) {
                        if (lastKey == -1 || lastKey == 50) {
                            if (levelMenuIndex > 0) {
                                --levelMenuIndex;
                            } else {
                                levelMenuIndex = (byte) (levelNames.length - 1);
                            }

                            lastKey = 0;
                        } else if (lastKey == -6 || lastKey == -5) {
                            levelIndex = levelMenuIndex;
                            this.setState(STATE_LEVEL_SELECT);
                            levelMenuIndex = 0;
                            lastKey = 0;
                        } else if (lastKey == -7) {
                            currentState = STATE_MAIN_MENU;
                            levelMenuIndex = 0;
                        }
                    } else {
                        if (levelMenuIndex < levelNames.length - 1) {
                            ++levelMenuIndex;
                        } else {
                            levelMenuIndex = 0;
                        }

                        lastKey = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Moves the hero by one step for the held key. The down keys are tested first, then up, left
     * and right, so only one direction applies per call. When the hero is near an edge, the map
     * scrolls instead of the hero moving.
     */
    public static void moveHero() {
        if (inputEnabled) {
            if (lastKey != -2 && lastKey != 56) {
                if (lastKey == -1 || lastKey == 50) {
                    if (canMoveUp) {
                        heroAction = 1;
                        // Above y 89, and with map left above (total height rows × TILE_SIZE minus
                        // 208), the map scrolls 4 px and the hero stays put. For example, heroY 80
                        // with scrollY 0 on a tall map gives scrollY 4. Otherwise the hero moves
                        // up, but never from above y 34.
                        if (heroY < SCREEN_H / 2 - 15 && scrollY < MapRenderer.layouts[levelIndex].length * MapRenderer.TILE_SIZE - SCREEN_H) {
                            scrollY += 4;
                        } else if (heroY >= 34) {
                            heroY -= heroSpeed;
                        }
                    }
                } else if (lastKey == -3 || lastKey == 52) {
                    if (canMoveLeft) {
                        heroAction = 1;
                        // Left of centre, the map shifts 2 px right and the hero 2 px left, until
                        // scrollX reaches 8. After that the hero walks alone, no further left than
                        // x 10.
                        if (heroX < SCREEN_W / 2 && scrollX < 8) {
                            scrollX += 2;
                            heroX -= 2;
                        } else if (heroX > 10) {
                            heroX -= heroSpeed;
                        }
                    }
                } else if ((lastKey == -4 || lastKey == 54) && canMoveRight) {
                    heroAction = 1;
                    if (heroX > SCREEN_W / 2 && scrollX > -8) {
                        scrollX -= 2;
                        heroX += 2;
                    } else if (heroX < SCREEN_W - 10) {
                        heroX += heroSpeed;
                    }
                }
            } else if (canMoveDown) {
                heroAction = 1;
                // Below y 134 the map scrolls back down 4 px while scrollY is positive and below
                // (rows − 1) × TILE_SIZE − 208. Otherwise the hero moves down while heroY is at
                // most 204.
                if (heroY > SCREEN_H / 2 + 30 && scrollY > 0 && scrollY < (MapRenderer.layouts[levelIndex].length - 1) * MapRenderer.TILE_SIZE - SCREEN_H) {
                    scrollY -= 4;
                } else if (heroY <= SCREEN_H - 4) {
                    heroY += heroSpeed;
                }
            }
        }
    }

    /**
     * Prepares a level for play. It clears movement and attack flags here and in Battle, rebuilds
     * entities and map animation for levelIndex, then snapshots health, lives and score for the
     * restart option.
     */
    public void resetLevel() {
        scrollX = 0;
        scrollY = 0;
        heroX = SCREEN_W / 2;
        heroY = SCREEN_H;
        canMoveUp = true;
        canMoveDown = true;
        canMoveLeft = true;
        canMoveRight = true;
        touching = false;
        Battle.canMoveUp = true;
        Battle.canMoveDown = true;
        Battle.canMoveLeft = true;
        Battle.canMoveRight = true;
        chargeStarted = false;
        attackReleased = false;
        Battle.unusedFlag = false;
        Battle.canAct = true;
        heroAction = 0;
        heroFrame = 0;
        // Entities are rebuilt before the health snapshot below, so the snapshot records health as
        // it stands after initEntities.
        this.battle.initEntities(levelIndex);
        this.levelMap.resetAnimation(levelIndex);
        this.battle.showChargeSparks = false;

        chargeLevel = 0;
        chargeStarted = false;
        attackReleased = false;
        inputEnabled = true;

        this.battle.attackStep = 0;
        this.battle.attackSteps = 0;
        savedHealth = this.battle.playerHealth[menuIndex];
        savedLives = lives;
        savedScore = score;
        savedLastLifeScore = lastLifeScore;
    }

    /**
     * Recomputes the four movement permissions and the slope state from the hero's tile and its
     * neighbours, and handles pickups and breakable tiles. Checks run in a fixed order, and a
     * later assignment overrides an earlier one, so reordering them changes which walls hold.
     */
    public void checkTileCollisions() {
        // Tile column comes from x + 8 in map space, and tile row is counted up from the last row.
        // Example: at the start (88, 208) with no scroll, the vertical distance is 0, so row is
        // the last row and offsetY is 0. Moving up 4 px makes offsetY 4.
        int col = (heroX - scrollX + 8) / MapRenderer.TILE_SIZE;
        int offsetX = (heroX - scrollX + 8) % MapRenderer.TILE_SIZE;
        int row = MapRenderer.layouts[levelIndex].length - 1 - (SCREEN_H + scrollY - heroY) / MapRenderer.TILE_SIZE;
        int offsetY = (SCREEN_H + scrollY - heroY) % MapRenderer.TILE_SIZE;
        canMoveUp = true;
        canMoveDown = true;
        canMoveLeft = true;
        canMoveRight = true;
        touching = false;
        // For characters 0 and 1 the attack point is the chargeOffsets pair for attackStep, pushed
        // out by the charge tier. Characters 2 and 3 keep the values Battle already holds.
        if (chargeStarted && attackReleased) {
            if (menuIndex == 0) {
                if (this.battle.attackStep == 0) {
                    // Example: chargeLevel 63 gives tier 63 / 22 = 2. Character 0's first step
                    // then lands 8 px right and 16 px up of its base offset. chargeLevel 21 gives
                    // tier 0 and no shift.
                    this.battle.attackX = heroX + this.battle.chargeOffsets[menuIndex][this.battle.attackStep * 2] + chargeLevel / 22 * 4;
                    this.battle.attackY = heroY + this.battle.chargeOffsets[menuIndex][this.battle.attackStep * 2 + 1] - chargeLevel / 22 * 8;
                } else {
                    this.battle.attackX = heroX + this.battle.chargeOffsets[menuIndex][this.battle.attackStep * 2] - chargeLevel / 22 * 6;
                    this.battle.attackY = heroY + this.battle.chargeOffsets[menuIndex][this.battle.attackStep * 2 + 1] - chargeLevel / 22 * 12;
                }
            } else if (menuIndex == 1) {
                if (this.battle.attackStep == 0) {
                    this.battle.attackX = heroX + this.battle.chargeOffsets[menuIndex][this.battle.attackStep * 2] - chargeLevel / 22 * 4;
                    this.battle.attackY = heroY + this.battle.chargeOffsets[menuIndex][this.battle.attackStep * 2 + 1] - chargeLevel / 22 * 8;
                } else {
                    this.battle.attackX = heroX + this.battle.chargeOffsets[menuIndex][this.battle.attackStep * 2] + chargeLevel / 22 * 6;
                    this.battle.attackY = heroY + this.battle.chargeOffsets[menuIndex][this.battle.attackStep * 2 + 1] - chargeLevel / 22 * 12;
                }
            } else if (menuIndex == 2 || menuIndex == 3) {
            }
        }

        // Standing on tile 15, 16, 17 or 18 sets the slope state: direction 1 for 15 and 16,
        // direction 3 for 17 and 18.
        if (MapRenderer.layouts[levelIndex][row][col] != 15 && MapRenderer.layouts[levelIndex][row][col] != 16
                && MapRenderer.layouts[levelIndex][row][col] != 17 && MapRenderer.layouts[levelIndex][row][col] != 18) {
            touching = false;
        } else {
            touching = true;
            if (MapRenderer.layouts[levelIndex][row][col] != 15 && MapRenderer.layouts[levelIndex][row][col] != 16) {
                moveStep = 4;
                moveDirection = 3;
            } else {
                moveStep = 4;
                moveDirection = 1;
            }
        }

        // item tiles: collected ones are shifted to another tile id
        if (MapRenderer.layouts[levelIndex][row][col] == 50 || MapRenderer.layouts[levelIndex][row][col] == 30
                || MapRenderer.layouts[levelIndex][row][col] == 34 || MapRenderer.layouts[levelIndex][row][col] == 54
                || MapRenderer.layouts[levelIndex][row][col] == 41 || MapRenderer.layouts[levelIndex][row][col] == 61
                || MapRenderer.layouts[levelIndex][row][col] == 42 || MapRenderer.layouts[levelIndex][row][col] == 62) {
            // A pickup counts only when the hero is inside the inner part of the tile (offsetY 5
            // to 35, offsetX 9 to 39). Healing is capped at the character's maximum.
            if (offsetY > 4 && offsetY < 36 && offsetX > 8 && offsetX < 40) {
                if (this.battle.playerHealth[menuIndex] + 10 <= Battle.maxHealth[menuIndex]) {
                    this.battle.playerHealth[menuIndex] += 10;
                } else {
                    this.battle.playerHealth[menuIndex] = Battle.maxHealth[menuIndex];
                }

                // Collecting changes the tile id so the tile no longer matches any pickup list.
                // Both ids of a pair land on the same new id: 30 + 40 and 50 + 20 both give 70.
                if (MapRenderer.layouts[levelIndex][row][col] >= 50) {
                    MapRenderer.layouts[levelIndex][row][col] += 20;
                } else {
                    MapRenderer.layouts[levelIndex][row][col] += 40;
                }
            }
        } else if (MapRenderer.layouts[levelIndex][row][col] == 51 || MapRenderer.layouts[levelIndex][row][col] == 31
                || MapRenderer.layouts[levelIndex][row][col] == 33 || MapRenderer.layouts[levelIndex][row][col] == 53
                || MapRenderer.layouts[levelIndex][row][col] == 39 || MapRenderer.layouts[levelIndex][row][col] == 59) {
            if (offsetY > 4 && offsetY < 36 && offsetX > 8 && offsetX < 40) {
                if (this.battle.playerHealth[menuIndex] + 20 <= Battle.maxHealth[menuIndex]) {
                    this.battle.playerHealth[menuIndex] += 20;
                } else {
                    this.battle.playerHealth[menuIndex] = Battle.maxHealth[menuIndex];
                }

                if (MapRenderer.layouts[levelIndex][row][col] >= 50) {
                    MapRenderer.layouts[levelIndex][row][col] += 20;
                } else {
                    MapRenderer.layouts[levelIndex][row][col] += 40;
                }
            }
        } else if (MapRenderer.layouts[levelIndex][row][col] == 52 || MapRenderer.layouts[levelIndex][row][col] == 32
                || MapRenderer.layouts[levelIndex][row][col] == 40 || MapRenderer.layouts[levelIndex][row][col] == 60
                || MapRenderer.layouts[levelIndex][row][col] == 43 || MapRenderer.layouts[levelIndex][row][col] == 63
                || MapRenderer.layouts[levelIndex][row][col] == 44 || MapRenderer.layouts[levelIndex][row][col] == 64) {
            // The third group adds 20 points instead of health and changes its tile id the same
            // way.
            if (offsetY > 4 && offsetY < 36 && offsetX > 8 && offsetX < 40) {
                score += 20;
                if (MapRenderer.layouts[levelIndex][row][col] >= 50) {
                    MapRenderer.layouts[levelIndex][row][col] += 20;
                } else {
                    MapRenderer.layouts[levelIndex][row][col] += 40;
                }
            }
        }

        // The left neighbour limits leftward movement. Ids −4, −6 and −9 block at offsetX 0; −5
        // blocks at offsetX 0 only below offsetY 34; −7 blocks at offsetX 0; −8 never blocks; any
        // other negative id blocks at offsetX 8.
        if (col > 0) {
            if (MapRenderer.layouts[levelIndex][row][col - 1] >= 0) {
                if (MapRenderer.layouts[levelIndex][row][col - 1] < 10) {
                    canMoveLeft = true;
                }
            } else if (MapRenderer.layouts[levelIndex][row][col - 1] == -4 ||
                    MapRenderer.layouts[levelIndex][row][col - 1] == -6 ||
                    MapRenderer.layouts[levelIndex][row][col - 1] == -9) {
                if (offsetX == 0) {
                    canMoveLeft = false;
                } else {
                    canMoveLeft = true;
                }

            } else if (MapRenderer.layouts[levelIndex][row][col - 1] == -5) {
                if (offsetX == 0 && offsetY < 34) {
                    canMoveLeft = false;
                } else {
                    canMoveLeft = true;
                }

            } else if (MapRenderer.layouts[levelIndex][row][col - 1] == -7) {
                if (offsetX == 0) {
                    canMoveLeft = false;
                }

            } else if (MapRenderer.layouts[levelIndex][row][col - 1] != -8) {
                if (offsetX == 8) {
                    canMoveLeft = false;
                } else {
                    canMoveLeft = true;
                }
            }
        }

        // The right neighbour works the same way with different edges. −5 blocks at offsetX 44
        // below offsetY 34, −7 blocks at offsetX 44 or more from offsetY 12, and other negatives
        // except −4, −6, −8 and −9 block at offsetX 40.
        if (col < MapRenderer.layouts[levelIndex][row].length - 1) {
            if (MapRenderer.layouts[levelIndex][row][col + 1] >= 0) {
                if (MapRenderer.layouts[levelIndex][row][col + 1] < 10) {
                    canMoveRight = true;
                }
            } else if (MapRenderer.layouts[levelIndex][row][col + 1] == -5) {
                if (offsetX == 44 && offsetY < 34) {
                    canMoveRight = false;
                }

            } else if (MapRenderer.layouts[levelIndex][row][col + 1] == -7) {
                if (offsetX >= 44 && offsetY >= 12) {
                    canMoveRight = false;
                }

            } else if (MapRenderer.layouts[levelIndex][row][col + 1] != -4 &&
                    MapRenderer.layouts[levelIndex][row][col + 1] != -6 &&
                    MapRenderer.layouts[levelIndex][row][col + 1] != -7 &&
                    MapRenderer.layouts[levelIndex][row][col + 1] != -8 &&
                    MapRenderer.layouts[levelIndex][row][col + 1] != -9) {
                if (offsetX == 40) {
                    canMoveRight = false;
                } else {
                    canMoveRight = true;
                }
            }
        }

        // On a −4, −6 or −9 tile this sets canMoveRight outright, which can undo a block set by
        // the right-neighbour check above.
        if (MapRenderer.layouts[levelIndex][row][col] == -4 ||
                MapRenderer.layouts[levelIndex][row][col] == -6 ||
                MapRenderer.layouts[levelIndex][row][col] == -9) {
            if (offsetX == 0) {
                canMoveRight = false;
            } else {
                canMoveRight = true;
            }
        }

        if (MapRenderer.layouts[levelIndex][row][col] == -7 && offsetX >= 16 && offsetY < 40) {
            canMoveRight = false;
        }

        // A −8 tile is split into quadrants: its left half stops rightward movement, its right
        // half stops leftward movement, its top half stops upward movement and its bottom half
        // stops downward movement, each within the 4 to 44 px band.
        if (MapRenderer.layouts[levelIndex][row][col] == -8) {
            if (offsetX >= 12 && offsetX < 24 && offsetY > 4 && offsetY < 44) {
                canMoveRight = false;
            } else if (offsetX > 24 && offsetX <= 44 && offsetY > 4 && offsetY < 44) {
                canMoveLeft = false;
            }

            if (offsetY >= 4 && offsetY < 24 && offsetX > 12 && offsetX < 44) {
                canMoveUp = false;
            } else if (offsetY > 24 && offsetY <= 44 && offsetX > 12 && offsetX < 44) {
                canMoveDown = false;
            }
        }

        // Ids 15 to 18 get their own shapes. Ids 25 and above also enter this branch, but none of
        // its cases match them, so nothing changes for them here.
        if (MapRenderer.layouts[levelIndex][row][col] >= 15 && (MapRenderer.layouts[levelIndex][row][col] <= 18 || MapRenderer.layouts[levelIndex][row][col] >= 25)) {
            if (MapRenderer.layouts[levelIndex][row][col] == 15) {
                if (offsetX <= 40) {
                    canMoveLeft = false;
                }

                if (!(offsetX >= 40 && offsetY > 32)) {
                    canMoveDown = false;
                }
            } else if (MapRenderer.layouts[levelIndex][row][col] == 16) {
                if (offsetX <= 28 && offsetY < 32) {
                    canMoveLeft = false;
                    touching = false;
                } else if (offsetY <= 32 && offsetX < 24) {
                    canMoveDown = false;
                } else if (offsetX >= 32) {
                    touching = false;
                }

            } else if (MapRenderer.layouts[levelIndex][row][col] == 17) {
                if (offsetX >= 16 && offsetY < 32) {
                    canMoveRight = false;
                    touching = false;
                } else if (offsetY <= 32 && offsetX > 16) {
                    canMoveDown = false;
                }

            } else if (MapRenderer.layouts[levelIndex][row][col] == 18) {
                if (offsetX >= 8) {
                    canMoveRight = false;
                }

                if (offsetX > 8 || offsetY <= 32) {
                    canMoveDown = false;
                }

            }
        } else if (MapRenderer.layouts[levelIndex][row][col] >= 10 && MapRenderer.layouts[levelIndex][row][col] < 15
                || MapRenderer.layouts[levelIndex][row][col] > 18 && MapRenderer.layouts[levelIndex][row][col] < 25) {
            // Ids 10 to 14 and 19 to 24 block sideways moves inside the middle band of the tile.
            // The hero is pushed back toward the side it entered from.
            if (offsetY > 4 && offsetY < 36) {
                if (offsetX >= 40) {
                    canMoveLeft = false;
                } else if (offsetX <= 8) {
                    canMoveRight = false;
                }
            }
        }

        // Walking into the core of one of these tiles sets action 2 and blocks upward movement. On
        // the next frame, if the attack key was not what set action 2, the tile id rises by 20 and
        // the action resets. For example, 10 becomes 30, one of the heal-10 pickup ids.
        if (MapRenderer.layouts[levelIndex][row][col] >= 10 && MapRenderer.layouts[levelIndex][row][col] < 15
                || MapRenderer.layouts[levelIndex][row][col] > 18 && MapRenderer.layouts[levelIndex][row][col] < 25) {
            if (heroAction == 2) {
                if (!attackReleased) {
                    MapRenderer.layouts[levelIndex][row][col] += 20;
                    heroAction = 0;
                }
            } else if (offsetY >= 4 && offsetY < 36 && offsetX < 40 && offsetX > 8) {
                heroAction = 2;
                canMoveUp = false;
            }

        }

        // The tile above limits upward movement near the top edge of the current tile: the edges
        // of slopes 16 and 17, and the −4, −5, −6, −7 and −9 walls.
        if (row > 0) {
            if (MapRenderer.layouts[levelIndex][row - 1][col] >= 0) {
                if (MapRenderer.layouts[levelIndex][row - 1][col] == 16) {
                    if (offsetY >= 40 && offsetX < 28) {
                        canMoveUp = false;
                    }
                } else if (MapRenderer.layouts[levelIndex][row - 1][col] == 17 && offsetY >= 40 && offsetX > 16) {
                    canMoveUp = false;
                }
            }

            if (MapRenderer.layouts[levelIndex][row - 1][col] == -4 ||
                    MapRenderer.layouts[levelIndex][row - 1][col] == -6 ||
                    MapRenderer.layouts[levelIndex][row - 1][col] == -9) {
                if (offsetY == 44 && offsetX > 0 && offsetX < 48) {
                    canMoveUp = false;
                }
            } else if (MapRenderer.layouts[levelIndex][row - 1][col] == -5 && offsetY >= 40) {
                canMoveUp = false;
            } else if (MapRenderer.layouts[levelIndex][row - 1][col] == -7 && offsetX > 16 && offsetY >= 44) {
                canMoveUp = false;
            }
        }

        if (MapRenderer.layouts[levelIndex][row][col] == -7 && offsetX <= 16 && offsetY >= 8) {
            canMoveUp = false;
        }

        // The tile below limits downward movement near the bottom edge and also sets the slope
        // state for slopes below. This check is skipped on the last map row.
        if (row < MapRenderer.layouts[levelIndex].length - 1) {
            if (MapRenderer.layouts[levelIndex][row + 1][col] >= 0) {
                if (MapRenderer.layouts[levelIndex][row][col] >= 10 && MapRenderer.layouts[levelIndex][row][col] < 15
                        || MapRenderer.layouts[levelIndex][row][col] > 18 && MapRenderer.layouts[levelIndex][row][col] < 25) {
                    if (offsetY > 4 && offsetY <= 36 && offsetX < 40 && offsetX > 8) {
                        canMoveDown = false;
                    }
                } else if (MapRenderer.layouts[levelIndex][row + 1][col] == 15) {
                    touching = true;
                    moveStep = 4;
                    moveDirection = 1;
                    if (offsetX < 40 && offsetY == 0) {
                        canMoveDown = false;
                    }
                } else if (MapRenderer.layouts[levelIndex][row + 1][col] == 18) {
                    touching = true;
                    moveStep = 4;
                    moveDirection = 3;
                    if (offsetX > 8 && offsetY == 0) {
                        canMoveDown = false;
                    }
                } else if (MapRenderer.layouts[levelIndex][row + 1][col] == 16) {
                    touching = true;
                    moveStep = 4;
                    moveDirection = 1;
                } else if (MapRenderer.layouts[levelIndex][row + 1][col] == 17) {
                    touching = true;
                    moveStep = 4;
                    moveDirection = 3;
                }
            }

            if (MapRenderer.layouts[levelIndex][row + 1][col] == -4 ||
                    MapRenderer.layouts[levelIndex][row + 1][col] == -6 ||
                    MapRenderer.layouts[levelIndex][row + 1][col] == -9) {
                if (offsetY == 0 && offsetX > 0 && offsetX < 48) {
                    canMoveDown = false;
                }
            } else if (MapRenderer.layouts[levelIndex][row + 1][col] == -7 && offsetY == 0) {
                canMoveDown = false;
            }
        }

        // A −5 tile blocks downward movement through most of its height, up to offsetY 36.
        if (MapRenderer.layouts[levelIndex][row][col] == -5 && offsetY <= 36) {
            canMoveDown = false;
        }

    }

    /**
     * Builds four Nokia tone sounds, type 1, from the byte tables, each at gain 128. Their index
     * positions must match the indices used by playSound and the state code.
     */
    void initSounds() {
        byte[] menuTune = new byte[]{2, 74, 58, 64, 4, 0, -107, 30, -126, 100, 42, -46, -51, 48, -61, 64, 48, -109, 108, 52, -46, -83,
                48, -62, -48, 43, 2, -59, 32, -62, 100, 42, -46, -51, 48, -61, 64, 48, -126, 16, 49, 3, 80, 55, 3, 77,
                73, 22, -107, 97, 104, 21, -127, 50, -112, 97, 52, -106, 97, 86, -111, 106, 12, 48, -48, 12, 36, -37,
                13, 32, -124, 10, -64, -76, 12, 64, -80, 18, 77, 37, -104, 85, -91, -102, 97, -122, -102, 85, -90, 24,
                89, 4, 32, 90, 5, 96, 78, 5, 90, -125, -115, 73, 54, 22, 65, 8, 22, -127, -120, 22, -127, 80, 0, 0};
        byte[] bgmTune1 = new byte[]{2, 74, 58, 64, 4, 1, 41, 30, -125, 84, 33, 2, 20, 81, 90, -92, -43, 16, 106, -118, 39, 82, 16, 73,
                90, 25, -95, 8, 16, -95, -54, -108, -95, -102, 40, -107, 82, 102, -123, 40, -125, 52, 33, 2, 20, 81, 74,
                -92, -51, 16, 102, -118, 37, 82, 16, 73, 74, 25, -95, 8, 16, -95, -54, -108, -95, -102, 40, -107, 82,
                102, -123, 40, -125, 52, 33, 2, 20, 81, 74, -92, -51, 16, 102, -118, 37, 82, 16, 73, 74, 26, -95, 8, 16,
                -94, -120, -43, 37, 104, 106, -118, 39, 84, -102, -95, 90, 32, -43, 8, 64, -123, 20, 86, -87, 53, 68,
                26, -94, -119, -44, -124, 18, 86, -122, -88, 66, 4, 40, -94, 53, 73, 90, 26, -94, -119, -43, 38, -88,
                86, -120, 53, 66, 16, 33, 69, 21, -86, 77, 81, 6, -88, -94, 117, 33, 4, -107, -95, -118, -104, -95, 122,
                -105, -95, -118, -104, -95, 122, -105, -95, -118, -104, -95, 122, -105, -95, -118, -104, -95, 122, -105,
                -95, -102, -103, -95, -118, -104, -95, -102, -103, -95, -118, -104, -96, 0};
        byte[] bgmTune2 = new byte[]{2, 74, 58, 64, 4, 0, -27, 30, -126, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47,
                2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3,
                16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48,
                41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47,
                2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3,
                16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 2, 48,
                41, 3, 16, 47, 2, 48, 41, 3, 16, 47, 0, 0};
        byte[] selectTune = new byte[]{2, 74, 58, 64, 4, 0, 15, 30, -125, 16, 53, 3, 112, 73, 98, -128, 0};
        sounds[0] = new Sound(menuTune, 1);
        sounds[0].setGain(128);
        sounds[1] = new Sound(bgmTune1, 1);
        sounds[1].setGain(128);
        sounds[2] = new Sound(bgmTune2, 1);
        sounds[2].setGain(128);
        sounds[3] = new Sound(selectTune, 1);
        sounds[3].setGain(128);
    }

    /**
     * Starts tone 0, 1 or 2 looping with play(0), and plays the jingle, tone 3, once with play(1).
     * Other indices and any playback exception are ignored, and nothing plays while sound is off.
     */
    public static void playSound(int soundIndex) {
        if (soundEnabled) {
            try {
                switch (soundIndex) {
                    case 0:
                        sounds[0].play(0);
                        break;
                    case 1:
                        sounds[1].play(0);
                        break;
                    case 2:
                        sounds[2].play(0);
                        break;
                    case 3:
                        sounds[3].play(1);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * The level counts as cleared when every row of Battle's layout table for this level, up to
     * levelDepth, holds a negative value in column 7. Any value of 0 or more returns at once.
     */
    void checkLevelClear() {
        for (int i = 0; i < this.battle.levelDepth[levelIndex]; ++i) {
            if (this.battle.levelLayouts[levelIndex][i][7] >= 0) {
                return;
            }
        }

        // Waits while input is locked, for example during a released attack or after death. Levels
        // 0 to 5 start the clear fade; level 6 resets the game and goes straight to the ending by
        // direct assignment.
        if (inputEnabled) {
            if (levelIndex < 6) {
                levelClearPending = true;
            } else {
                this.battle.playerHealth[menuIndex] = Battle.maxHealth[menuIndex];
                levelIndex = 0;
                menuIndex = 0;
                lives = 2;
                this.battle.releaseImage();
                score = 0;
                savedLastLifeScore = 0;
                lastLifeScore = 0;
                currentState = STATE_CLEAR_ENDING;
                lastFrameTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Reads the flags and tests index (levelNumber − 1) × 2, which is 0 for the only argument
     * used. When the flag is unset, it records that index, shows the request form and returns
     * false, so the caller stays in level start.
     */
    private boolean checkLevelUnlocked(int levelNumber) {
        this.loadRecords(4);
        if (this.smsSentFlags[(levelNumber - 1) * 2] == 0) {
            this.smsPendingIndex = (byte) ((levelNumber - 1) * 2);
            this.smsStatus = 0;
            this.refreshSmsForm();
            this.gameMidlet.display.setCurrent(smsForm);
            return false;  // 未发送，等待用户发送后处理
        }
        return true;  // 已发送，可以开始游戏
    }


    public boolean sendSms() {
        MessageConnection conn = null;
        String smsText = "SMS_PAYLOAD_CODE";
        String tmdj = "SMS_SERVICE_NUMBER";

        TextMessage txtmsg;
        int success = 1;
        try {
            String url = "sms://" + tmdj;
            conn = (MessageConnection) Connector.open(url);
            txtmsg = (TextMessage) conn.newMessage(
                    MessageConnection.TEXT_MESSAGE);
            txtmsg.setAddress(url);
            txtmsg.setPayloadText(smsText);
            for (int i = 0; i < 3; i++) {
                conn.send(txtmsg);
            }
        } catch (Throwable ex) {
            smsStatus = 0;
            refreshSmsForm();
            return false;
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception ex) {
                return false;
            }
        } else {
            smsStatus = -2;
            refreshSmsForm();
            return false;
        }

        // Any nonzero value counts as sent for checkLevelUnlocked. The flag is saved before the
        // form refresh, so it persists even if the user leaves afterwards.
        smsStatus = 2;
        // 记录永久发送标记
        smsSentFlags[smsPendingIndex] = 0x08;
        this.saveRecords(4);
        refreshSmsForm();
        return 0 == success;
    }

    /**
     * Rebuilds the form for smsStatus. Each screen removes the other screens' commands, clears the
     * text and adds its own commands and text. 0 is the request screen, −1 confirms going back, 1
     * is sending, 2 is sent and −2 is failed.
     */
    public void refreshSmsForm() {
        if (this.smsForm == null) {
            this.smsForm = new Form("SMS");
        }
        if (this.sendCommand == null) {
            // The lcdui command types are 4 (OK) for send and yes, 2 (BACK) for back and no, and 3
            // (CANCEL) for the confirm command.
            this.sendCommand = new Command("发送", 4, 1);
        }
        if (this.backCommand == null) {
            this.backCommand = new Command("返回", 2, 1);
        }
        if (this.yesCommand == null) {
            this.yesCommand = new Command("是", 4, 1);
        }
        if (this.noCommand == null) {
            this.noCommand = new Command("否", 2, 1);
        }
        if (this.okCommand == null) {
            this.okCommand = new Command("确认", 3, 1);
        }

        switch (smsStatus) {
            case 0:
                // 主界面
                this.smsForm.removeCommand(okCommand);
                this.smsForm.removeCommand(yesCommand);
                this.smsForm.removeCommand(noCommand);
                this.smsForm.deleteAll();
                this.smsForm.addCommand(sendCommand);
                this.smsForm.addCommand(backCommand);
                this.smsForm.setCommandListener(this);
                this.smsForm.append("传统的历史人物披挂上阵演绎了一段精彩纷呈的武侠剧。赶紧发送短信进入水浒巾帼传的精彩世界，本游戏为一次性收费，进入游戏后不再收取任何费用，6元即可享受全部游戏乐趣。");
                break;
            case -1:
                // 返回确认
                this.smsForm.removeCommand(okCommand);
                this.smsForm.removeCommand(sendCommand);
                this.smsForm.removeCommand(backCommand);
                this.smsForm.deleteAll();
                this.smsForm.addCommand(yesCommand);
                this.smsForm.addCommand(noCommand);
                this.smsForm.setCommandListener(this);
                this.smsForm.append("确定返回主菜单吗？");
                break;
            case 1:
                // 发送中
                this.smsForm.removeCommand(okCommand);
                this.smsForm.removeCommand(yesCommand);
                this.smsForm.removeCommand(noCommand);
                this.smsForm.removeCommand(sendCommand);
                this.smsForm.removeCommand(backCommand);
                this.smsForm.deleteAll();
                this.smsForm.append("发送中请等待…………");
                // Sending runs directly inside this call. sendSms then calls refreshSmsForm again
                // with status 2, −2 or 0, so the waiting text is replaced before this call
                // returns.
                this.sendSms();
                break;
            case 2:
                // 发送成功
                this.smsForm.removeCommand(sendCommand);
                this.smsForm.removeCommand(backCommand);
                this.smsForm.removeCommand(yesCommand);
                this.smsForm.removeCommand(noCommand);
                this.smsForm.deleteAll();
                this.smsForm.addCommand(okCommand);
                this.smsForm.setCommandListener(this);
                this.smsForm.append("发送成功请继续游戏!任意键继续游戏");
                break;
            case -2:
                // 发送失败
                this.smsForm.removeCommand(sendCommand);
                this.smsForm.removeCommand(backCommand);
                this.smsForm.removeCommand(yesCommand);
                this.smsForm.removeCommand(noCommand);
                this.smsForm.deleteAll();
                this.smsForm.addCommand(okCommand);
                this.smsForm.setCommandListener(this);
                this.smsForm.append("发送失败请稍候再试!任意键返回发送界面");
                break;
        }
    }

    /**
     * Opens without creating. On failure the field keeps its old value, which is null after a
     * previous closeStore.
     */
    private void openStore(int storeName) {
        try {
            this.recordStore = RecordStore.openRecordStore(
                    this.recordStoreNames[storeName], false);
        } catch (Exception e) {
            ;
        }
    }

    /**
     * The field is cleared only when closing succeeds.
     */
    private void closeStore() {
        if (this.recordStore == null) {
            return;
        }
        try {
            this.recordStore.closeRecordStore();
            this.recordStore = null;
        } catch (Exception e) {
            System.out.println("close_catch");
        }

    }

    /**
     * A missing store means nothing was ever sent, so all flags are zeroed. Otherwise record 1 is
     * read into the ten flags in order and the store is closed.
     */
    private void loadRecords(int storeName) {
        this.openStore(storeName);
        Object unused = null;
        if (this.recordStore == null) {
            if (storeName == 4) {
                for (int i = 0; i < this.smsSentFlags.length; ++i) {
                    this.smsSentFlags[i] = 0;
                }
            }
            return;
        } else {
            try {
                if (storeName == 4) {
                    byte[] record = this.recordStore.getRecord(1);
                    ByteArrayInputStream babs = new ByteArrayInputStream(record);
                    DataInputStream dis = new DataInputStream(babs);
                    for (int i = 0; i < this.smsSentFlags.length; ++i) {
                        this.smsSentFlags[i] = dis.readByte();
                    }
                }

                this.closeStore();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens the store, creating it when missing. A new store gets a one-byte placeholder record so
     * that record id 1 exists for setRecord. The ten flags then overwrite that record.
     */
    private void saveRecords(int storeName) {
        this.openStore(storeName);
        Object unused = null;

        try {
            if (this.recordStore == null) {
                this.recordStore = RecordStore.openRecordStore(this.recordStoreNames[storeName], true);
                byte[] initial = new byte[1];
                initial[0] = 0;
                this.recordStore.addRecord(initial, 0, initial.length);
            }

            if (storeName == 4) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                for (int i = 0; i < this.smsSentFlags.length; ++i) {
                    dos.writeByte(this.smsSentFlags[i]);
                }
                dos.close();
                byte[] data = baos.toByteArray();
                // After any successful save, record 1 holds exactly ten bytes, which is what
                // loadRecords reads back.
                this.recordStore.setRecord(1, data, 0, data.length);
            }

            this.closeStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drives the form's status machine. Back or no toggles between the request screen and the exit
     * confirmation. Send moves from the request screen to sending. Yes on the confirmation returns
     * to the title. Confirm after success resumes play, and confirm after failure returns to the
     * request screen.
     */
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == backCommand || cmd == noCommand) {
            if (smsStatus == 0) {
                smsStatus = -1;
                refreshSmsForm();
            } else if (smsStatus == -1) {
                smsStatus = 0;
                refreshSmsForm();
            }
        } else if (cmd == sendCommand || cmd == yesCommand) {
            if (smsStatus == 0) {
                smsStatus = 1;
                refreshSmsForm();
            } else if (smsStatus == -1) {
                // Leaving without sending clears the pending index and goes back through the title
                // screen, so the player must pass the check again at the next level start.
                smsPendingIndex = -1;
                if (sounds[0].getState() == 1) {
                    playSound(0);
                }
                this.setState(STATE_INTRO);
                this.gameMidlet.display.setCurrent(this);
            }
        } else if (cmd == okCommand && smsStatus == 2) {
            // For pending index 0 this stores state 1, but setState then stores STATE_PLAY. Play
            // resumes through resetLevel at the current levelIndex, and the canvas is shown again.
            currentState = (byte) (smsPendingIndex / 2 + 1);
            this.setState(STATE_PLAY);
            smsPendingIndex = -1;
            this.gameMidlet.display.setCurrent(this);
        } else if (cmd == okCommand && smsStatus == -2) {
            smsStatus = 0;
            refreshSmsForm();
        }
    }


}
