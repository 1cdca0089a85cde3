/*
 * Drives the Grenadier MIDlet end to end in MicroEmulator's headless host, reading and planting
 * its package-visible fields to wait for states and set up positions. start launches a new host
 * for each test and waits until the current MIDlet is a new Grenadier. The helpers menu, choose
 * and game chain from the intro to the menu to a running game, and each one waits on fields before
 * the next key press. Screen is a Graphics that records what paint draws, so a screen can be
 * asserted as text. Tone counts plays in place of the Sound fields. Tests that call activity() or
 * level() themselves first call hold, so the timer's ticks do not overwrite the values they plant.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host, a fresh one for each test, and presses the
 * phone's keys on the screen that is current.
 */
public class GrenadierTest
{
    /**
     * Key codes as the display passes them: phone keys are negative, and NUM0 is the character
     * code of '0'. SOFT1 and SOFT2 equal FullCanvas's soft key codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, NUM0 = 48;
    Grenadier g;

    @Before
    public void start() throws Exception
    {
	// Kept so that the wait below ignores the MIDlet left current by the previous test.
	Object old = MIDletBridge.getCurrentMIDlet();
	// With record stores kept in memory, each test starts with no saved high score, which
	// highScorePageShowsZeroFirst relies on.
	Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Grenadier"});
	await(() -> MIDletBridge.getCurrentMIDlet() != old && MIDletBridge.getCurrentMIDlet() instanceof Grenadier);
	g = (Grenadier) MIDletBridge.getCurrentMIDlet();
    }

    static void await(BooleanSupplier done) throws InterruptedException
    {
	// Polls every 10 ms for at most 500 rounds, about 5 seconds; the final assert then fails the
	// test instead of letting it hang.
	for(int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
	assertTrue(done.getAsBoolean());
    }

    /**
     * Goes through the display access, so the key reaches whichever screen is current, as a real
     * key would.
     */
    void press(int key) { MIDletBridge.getMIDletAccess(g).getDisplayAccess().keyPressed(key); }

    void release(int key) { MIDletBridge.getMIDletAccess(g).getDisplayAccess().keyReleased(key); }

    void menu() throws Exception
    {
	// Waits for intro step 5 before FIRE; state 2 is the menu, the state that page and the other
	// tests return to.
	await(() -> g.introStep == 5);
	press(FIRE);
	await(() -> g.state == 2);
    }

    /** Opens menu item n with FIRE, from the menu's first item. */
    void choose(int n) throws Exception
    {
	// The first item is no 1, so n - 1 DOWN presses reach item n (choose(7) presses six times);
	// the await makes sure they all landed before FIRE.
	for(int i = 1; i < n; i++) press(DOWN);
	await(() -> g.no == n);
	press(FIRE);
    }

    void game() throws Exception
    {
	menu();
	choose(1);
	await(() -> g.display.getCurrent() == g.gameCanvas && g.game == 1);
    }

    /** Stops the timer's game logic, so that a test can call activity() or level() itself. */
    void hold() throws Exception
    {
	// This is the same flag that SOFT2 sets to pause the game. The sleep gives a tick that is
	// already under way time to end before the test writes fields.
	g.checkPause = true;
	Thread.sleep(200);
    }

    /** What a screen draws: its text, the highlighted (red) item marked with *, and its images. */
    static class Screen extends Graphics
    {
	String text = "";
	int color;
	List<Image> images = new ArrayList<>();
	/**
	 * Each string is followed by "|" and gets a leading "*" when the colour last set is the
	 * highlight, so "*开始游戏|游戏说明|" means the first item is selected.
	 */
	public void drawString(String s, int x, int y, int anchor) { text += (color == 0xF30A14 ? "*" : "") + s + "|"; }
	public void drawImage(Image i, int x, int y, int anchor) { images.add(i); }
	/**
	 * DirectUtils draws flipped and turned images through drawRegion, so these are recorded too.
	 */
	public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int anchor) { images.add(i); }
	public void setColor(int rgb) { color = rgb; }
	public void setFont(Font f) {}
	public void fillRect(int x, int y, int w, int h) {}
	public void fillArc(int x, int y, int w, int h, int start, int arc) {}
	public void drawLine(int x1, int y1, int x2, int y2) {}
    }

    /**
     * Takes a paint method reference and calls it directly, off the display, so what a screen
     * draws can be compared at any moment.
     */
    static Screen shot(Consumer<Graphics> canvas)
    {
	Screen s = new Screen();
	canvas.accept(s);
	return s;
    }

    /** Counts the tones it is asked to play. */
    static class Tone extends Sound
    {
	int plays;
	/**
	 * One byte of tone data is enough, because the stub Sound only keeps the bytes it is given.
	 */
	Tone() { super(new byte[1], FORMAT_TONE); }
	public void play(int loop) { plays++; }
    }

    // What the player does

    @Test
    public void startLoadsThenShowsIntroWithTone() throws Exception
    {
	Tone intro = new Tone();
	g.intros = intro;
	int bar = 0;
	// Keeps the highest loading count seen while state is still 0; the bar must reach at least 19
	// before loading ends.
	while(g.state == 0) { bar = Math.max(bar, g.cnt); Thread.sleep(5); }
	assertTrue(bar >= 19);
	assertNotNull(g.bomb);
	await(() -> g.introStep == 5 && g.display.getCurrent() == g.intro);
	assertEquals(1, intro.plays);
	// The asserted state 1 after pauseApp and startApp shows that a restart does not return to
	// loading state 0.
	MIDletBridge.getMIDletAccess(g).pauseApp();
	MIDletBridge.getMIDletAccess(g).startApp();
	assertEquals(1, g.state);
    }

    @Test
    public void leftSoftKeyOnIntroOpensMenu() throws Exception
    {
	await(() -> g.introStep == 5);
	press(SOFT1);
	await(() -> g.state == 2);
	assertEquals("*开始游戏|游戏说明|如何游戏|声音(开启)|积分榜|关于游戏|退出游戏|", shot(g.intro::paint).text);
    }

    @Test
    public void downMovesMarkerAndRedItem() throws Exception
    {
	menu();
	press(DOWN);
	await(() -> g.no == 2);
	// sely follows no: item 2 gives 60, and menuWrapsAtBothEnds gives 40 for item 1 and 160 for
	// item 7, so each step is 20 from 40.
	assertEquals(60, g.sely);
	assertTrue(shot(g.intro::paint).text.contains("|*游戏说明|"));
    }

    @Test
    public void newGameShowsFieldAndStatusBar() throws Exception
    {
	game();
	Screen s = shot(g.gameCanvas::paint);
	assertTrue(s.text, s.text.endsWith("得分 0|级别 1|生命 3|"));
	assertTrue(s.images.contains(g.bg) && s.images.contains(g.s1));
	assertEquals(3, s.images.stream().filter(i -> i == g.tanki).count());
    }

    /**
     * Opens an item, waits for its state, checks that the title is drawn first, then checks that
     * FIRE returns to menu state 2.
     */
    void page(int item, int state, String title) throws Exception
    {
	menu();
	choose(item);
	await(() -> g.state == state);
	assertTrue(shot(g.intro::paint).text.startsWith(title));
	press(FIRE);
	await(() -> g.state == 2);
    }

    @Test
    public void gameInfoPageAndBack() throws Exception { page(2, 3, "游戏说明|"); }

    @Test
    public void howToPlayPageAndBack() throws Exception { page(3, 4, "如何游戏|"); }

    @Test
    public void highScorePageShowsZeroFirst() throws Exception { page(5, 5, "最高得分:|0 分|"); }

    @Test
    public void aboutPageAndBack() throws Exception { page(6, 6, "关于游戏|"); }

    @Test
    public void soundItemFlipsAndSilencesGame() throws Exception
    {
	menu();
	choose(4);
	await(() -> g.sound == 1);
	assertTrue(shot(g.intro::paint).text.contains("|*声音(关闭)|"));
	Tone blast = new Tone();
	g.blast = blast;
	// With sound off, one tick at b = 6 must leave the counting blast Tone unplayed.
	g.b = 6;
	g.activity();
	assertEquals(0, blast.plays);
	// FIRE on the same item switches the sound back on.
	press(FIRE);
	await(() -> g.sound == 0);
    }

    @Test
    public void exitClosesMidlet() throws Exception
    {
	menu();
	choose(7);
	await(() -> MIDletBridge.getCurrentMIDlet() != g);
    }

    @Test
    public void rightScrollsFieldUntilReleased() throws Exception
    {
	game();
	press(RIGHT);
	await(() -> g.t1x < -10 && g.bg1x != -176);
	release(RIGHT);
	// Once RIGHT is released, rt drops to 0 and t1x stays still for 300 ms, so scrolling needs the
	// key held.
	await(() -> g.rt == 0);
	int x = g.t1x;
	Thread.sleep(300);
	assertEquals(x, g.t1x);
    }

    @Test
    public void downHangsAndUpTakesHoldAgain() throws Exception
    {
	game();
	press(DOWN);
	await(() -> g.mfr == 2);
	press(UP);
	await(() -> g.mfr == 0 && g.hang == 0);
    }

    @Test
    public void zeroJumpsToTanksAndBack() throws Exception
    {
	game();
	press(NUM0);
	await(() -> g.jp == 2 && g.mfr == 5);
	press(NUM0);
	await(() -> g.jp == 0 && g.mfr == 1);
    }

    @Test
    public void grenadeDestroysOpenTankBelow() throws Exception
    {
	game();
	press(DOWN);
	await(() -> g.mfr == 2);
	// x 80 with the turret open lies inside the hit window of 68 to 94 that
	// grenadeHitsOnlyInsideWindowWithTurretOpen marks out.
	g.t1x = 80; g.t1o = 1;
	press(FIRE);
	// A hit is worth 10 points and sets t1d to 9, which is drawn with tankdi.
	await(() -> g.score == 10 && g.t1d == 9);
	assertTrue(shot(g.gameCanvas::paint).images.contains(g.tankdi));
    }

    @Test
    public void enemyGrenadeCostsLife() throws Exception
    {
	game();
	hold();
	g.g1d = 0; g.g1x = 88; g.g1y = 60;
	g.checkPause = false;
	await(() -> g.life == 2 && g.hitc > 0);
    }

    @Test
    public void zigzagCostsLifeOnLevelTwo() throws Exception
    {
	game();
	hold();
	g.level = 2; g.zx = 50;
	g.checkPause = false;
	await(() -> g.life == 2 && g.zh == 1);
    }

    @Test
    public void hundredPointsWithWreckInViewGivesLevelTwo() throws Exception
    {
	game();
	hold();
	// Score 100 with a wreck at x 50 passes level one. It also restores life to 3 and shows the
	// next-level banner; the game then resumes by itself.
	g.score = 100; g.t1d = 9; g.t1x = 50; g.life = 1;
	g.level();
	assertEquals(2, g.level);
	assertEquals(3, g.life);
	assertTrue(shot(g.gameCanvas::paint).text.contains("下一级别"));
	await(() -> g.levelch == 0 && !g.checkPause);
    }

    @Test
    public void rightSoftKeyPausesAndResumes() throws Exception
    {
	game();
	press(SOFT2);
	await(() -> g.checkPause);
	// oc is a counter that stands still while paused and moves again after the second SOFT2.
	int oc = g.oc;
	Thread.sleep(300);
	assertEquals(oc, g.oc);
	assertEquals("暂停游戏|", shot(g.gameCanvas::paint).text);
	press(SOFT2);
	await(() -> g.oc != oc);
    }

    @Test
    public void gamePausesItselfWhenHidden() throws Exception
    {
	game();
	// After the game canvas has painted (gamePaint 2), showing another screen must pause the game
	// without a key.
	await(() -> g.gamePaint == 2);
	g.display.setCurrent(new Canvas() { protected void paint(Graphics x) {} });
	await(() -> g.checkPause);
    }

    @Test
    public void leftSoftKeyLeavesAndFireContinues() throws Exception
    {
	game();
	hold();
	g.score = 50;
	g.checkPause = false;
	press(SOFT1);
	await(() -> g.state == 2 && g.display.getCurrent() == g.intro);
	// Leaving a game in progress makes the first menu item 继续游戏, and FIRE returns with the score
	// kept.
	assertTrue(shot(g.intro::paint).text.startsWith("*继续游戏|"));
	press(FIRE);
	await(() -> g.display.getCurrent() == g.gameCanvas);
	assertEquals(50, g.score);
    }

    @Test
    public void noLivesEndsGameSavesScoreAndPlaysAgain() throws Exception
    {
	game();
	hold();
	g.score = 150; g.life = 0;
	g.level();
	// The saved value is 15 for a score of 150.
	await(() -> g.state == 15 && g.HighScoreDisplayDB() == 15);
	assertTrue(shot(g.gameover::paint).text.contains("战役已经失败"));
	press(FIRE);
	await(() -> g.state == 2);
	// After game over the first item is 再玩一次, and FIRE starts a new game with score 0 and three
	// lives.
	assertTrue(shot(g.intro::paint).text.startsWith("*再玩一次|"));
	press(FIRE);
	await(() -> g.display.getCurrent() == g.gameCanvas && g.game == 1);
	assertEquals(0, g.score);
	assertEquals(3, g.life);
    }

    @Test
    public void hexToBytesReadsPairsInEitherCase()
    {
	// Hex pairs are read in either case, and the odd trailing digit is dropped: "1FaB0" gives 0x1F
	// and 0xAB.
	assertArrayEquals(new byte[] {0x1F, (byte) 0xAB}, Grenadier.hexToBytes("1FaB0"));
    }

    // The rules the game rests on

    @Test
    public void menuWrapsAtBothEnds() throws Exception
    {
	menu();
	press(UP);
	// UP from item 1 wraps to item 7 (sely 160), and DOWN from item 7 wraps back to item 1 (sely
	// 40).
	await(() -> g.no == 7 && g.sely == 160);
	press(DOWN);
	await(() -> g.no == 1 && g.sely == 40);
    }

    @Test
    public void leftStopsWhenBackRunsOut() throws Exception
    {
	game();
	hold();
	// With back at 1, a tick moving left puts bg1x at -176. After that LEFT is not taken, and a
	// tick moving right leaves back at 1.
	g.back = 1; g.lf = 1;
	g.activity();
	assertEquals(-176, g.bg1x);
	g.lf = 0;
	g.gameCanvas.keyPressed(LEFT);
	assertEquals(0, g.lf);
	g.rt = 1;
	g.activity();
	assertEquals(1, g.back);
    }

    /** Drops a grenade from the hanging soldier onto tank 1 at x, open or not; true when it is destroyed. */
    boolean drop(int x, int open) throws Exception
    {
	// Resets tank 1 to undamaged on each call, so the drops do not depend on one another.
	g.mfr = 2; g.b = 5; g.oc = 0; g.t1x = x; g.t1o = open; g.t1d = 0;
	g.activity();
	return g.t1d != 0;
    }

    @Test
    public void grenadeHitsOnlyInsideWindowWithTurretOpen() throws Exception
    {
	game();
	hold();
	// t1x 68 and 94 hit and 95 misses, so the window is 68 to 94 inclusive. A closed turret never
	// counts; the two hits give 20 points.
	assertTrue(drop(68, 1));
	assertTrue(drop(94, 1));
	assertFalse(drop(95, 1));
	assertFalse(drop(80, 0));
	assertEquals(20, g.score);
    }

    /** Moves enemy grenade 1 one tick from x, y in direction d; true when it hits the soldier. */
    boolean enemy(int x, int y, int d) throws Exception
    {
	int life = g.life;
	g.g1x = x; g.g1y = y; g.g1d = d;
	g.activity();
	return g.life < life;
    }

    @Test
    public void enemyGrenadeHitsInsideBandAndAtMfrFiveByXAlone() throws Exception
    {
	game();
	hold();
	// At the start pose, a grenade at x 71, y 31 hits, while x 70 or y 38 misses. At mfr 5 with
	// direction 3, x alone decides: 102 hits and 103 misses, even at y 120.
	assertTrue(enemy(71, 31, 0));
	assertFalse(enemy(70, 31, 0));
	assertFalse(enemy(88, 38, 0));
	g.mfr = 5;
	assertTrue(enemy(102, 120, 3));
	assertFalse(enemy(103, 120, 3));
    }

    @Test
    public void zigzagCostsOneLifeAPass() throws Exception
    {
	game();
	hold();
	g.level = 2; g.zx = 60;
	// Two ticks in the same pass cost only one life, since zh records the hit. At level 4, zx 201
	// resets zx to -100 and zh to 0 for the next pass.
	g.activity();
	g.activity();
	assertEquals(2, g.life);
	g.level = 4; g.zx = 201;
	g.activity();
	assertEquals(0, g.zh);
	assertEquals(-100, g.zx);
    }

    @Test
    public void levelsAdvanceAtThresholdsAndEndAtEightHundred() throws Exception
    {
	game();
	hold();
	// A wreck at x 90 keeps level 1 even at 100 points, while at x 50 the level advances. levelch
	// is cleared before each later call. Levels 3 and 4 start at 300 and 510; on level 4, t2x
	// moves 2 per tick, and 800 points end the game with state 15.
	g.t1d = 9; g.t1x = 90;
	g.score = 100;
	g.level();
	assertEquals(1, g.level);
	g.t1x = 50; g.level = 2; g.score = 300;
	g.level();
	assertEquals(3, g.level);
	g.score = 510; g.levelch = 0;
	g.level();
	assertEquals(4, g.level);
	int x = g.t2x;
	g.activity();
	assertEquals(x - 2, g.t2x);
	g.score = 800; g.levelch = 0;
	g.level();
	assertEquals(15, g.state);
    }

    @Test
    public void gameOverKeepsBetterSavedScoreAndWinsOnlyWithFewTanksPast() throws Exception
    {
	game();
	hold();
	// Score 800 is stored below the 90 saved here, so the 90 stays.
	g.HighScore(90);
	g.score = 800;
	g.End();
	Screen s = shot(g.gameover::paint);
	assertTrue(s.text.contains("战役已经胜利"));
	assertEquals(90, g.HighScoreDisplayDB());
	// Twenty tanks past turn the same 800 points into a defeat.
	g.tr = 20;
	assertTrue(shot(g.gameover::paint).text.contains("战役已经失败"));
    }

    @Test
    public void onlyLiveTanksCountAsPast() throws Exception
    {
	game();
	hold();
	g.rt = 1;
	// Both tanks reach x -114 while scrolling right, but only the live tank 2 (t2d 0) counts
	// toward tr.
	g.t1x = -114; g.t1d = 9;
	g.t2x = -114; g.t2d = 0;
	g.activity();
	assertEquals(1, g.tr);
    }

    @Test
    public void loadSoundGivesNullForMissingTone()
    {
	// A missing resource gives null instead of an exception.
	assertNull(Grenadier.loadSound(g, "/missing.ott", new byte[200]));
    }
}
