/*
 * Runs a side-scrolling game on a full-screen canvas. A player figure at the top drops bombs onto
 * three scrolling tanks, and the tank crews throw grenades back. The same code also drives the
 * loading, intro, menu, info and game-over screens. A single timer task fires every 80 ms and uses
 * the shared state field to pick its target: it repaints the game canvas, repaints the game-over
 * canvas, or advances the menu. The game canvas's paint calls activity() and level() to run one
 * tick before drawing, and every game value lives in MIDlet fields that the nested canvases reach
 * through their outer reference. Key handlers only set flags such as rt, lf, jp, b and fire, which
 * a later tick consumes, and the best result is kept as a one-byte record in an RMS store.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Grenadier extends MIDlet 
{
    Display display;
    Intro intro;
    GameCanvas gameCanvas;
    Gameover gameover;
    FieldMover mover = new FieldMover(this);
    Timer timer = new Timer();
    private Random mRandom;
    public int l;
    public int bt;
    public int gamePaint;
    public int bg1x;
    public int bg2x;
    public int bgy;
    /**
     * Picks the player pose: 0 and 1 alternate while walking, 2 is the hanging pose, 3 and 4 are
     * jump steps and 5 is the landed pose; hit tests and key handlers gate on these values.
     */
    public int mfr;
    public int ct;
    /**
     * Tank x positions, kept 126 px apart; a tank leaving past -116 or 250 is placed 126 px beyond
     * the tank it follows in the cycle.
     */
    public int t1x;
    public int t2x;
    public int t3x;
    /**
     * Turret counters: a nonzero value means open; while the tank is intact they count from 1 up
     * to 100 and then close.
     */
    public int t1o;
    public int t2o;
    public int t3o;
    /**
     * Limits backward movement: moving forward raises it to at most 44, moving back spends it, and
     * it stops at 0.
     */
    public int back;
    /**
     * Cycles 0..60; the turrets open at 5, 25 and 45, so the three tanks take turns.
     */
    public int oc;
    /**
     * Set to 1 only while the matching turret counter is in 30..70 and the tank is intact; only
     * then can that tank throw and its crew sprite show.
     */
    public int t1m;
    public int t2m;
    public int t3m;
    /**
     * Death counters: 0 intact, 1..8 play the hit animation, 9 leaves the wreck until the tank
     * wraps.
     */
    public int t1d;
    public int t2d;
    public int t3d;
    /**
     * Toggles between 0 and 1 each tick from level 2 on, choosing the normal or turned drawing of
     * the crossing hazard at zx.
     */
    public int zfr;
    public int zx;
    public int g1;
    public int g2;
    public int g3;
    /**
     * Grenade positions; a y of -30 marks a grenade as free to be thrown again.
     */
    public int g3x;
    public int g3y;
    public int g1x;
    public int g2x;
    public int g1y;
    public int g2y;
    /**
     * Grenade directions: 0 up, 1 up-left, 2 up-right, 3 left, 4 right, 5 parked.
     */
    public int g1d;
    public int g2d;
    public int g3d;
    /**
     * Counts 1..8 after a hit on the player and then rests at 0.
     */
    public int hitc;
    /**
     * Counts repaints after a level change; nonzero means the level banner is showing.
     */
    public int levelch;
    /**
     * Blocks a repeat hazard hit within one pass; respawns, grenade hits and landing from a jump
     * clear it.
     */
    public int zh;
    /**
     * Number of tanks that scrolled off to the left while intact; Gameover uses it to judge the
     * result.
     */
    public int tr;
    /**
     * While true, paint skips the tick and draws a banner instead.
     */
    public boolean checkPause;
    public Image s1,s2,s3,s4,s5,s6,tankanim,tanki,tankdi,b1,b2,b3,b4,b5,b6,zig,topen1,topen2,tm1,tm2,tm3,bomb;
    /**
     * 1 while the movement key is held: set on press, cleared on release.
     */
    public byte rt;
    public byte lf;
    /**
     * 1 holds the hanging pose every tick; 2 releases it to pose 0.
     */
    public byte hang;
    /**
     * Jump phase: 0 none, 1 going down, 2 landed, 3 climbing back.
     */
    public byte jp;
    /**
     * Bomb frame: 0 none, 1..5 falling, 6 hit test, 7..12 explosion.
     */
    public byte b;
    /**
     * Horizontal offset of the game-over message, advanced 3 px per repaint.
     */
    public int messageScroll=0;
    /**
     * Shared read buffer for loadSound; it is declared before the Sound fields because field
     * initializers run in textual order.
     */
    byte[] soundBuffer = new byte[200];

    /**
     * Loaded while the MIDlet is constructed; a failed load leaves the field null. Every play site
     * stops all five tones first, so only one sounds at a time.
     */
    Sound intros = loadSound(this, "/intro.ott", soundBuffer);
    Sound ring = loadSound(this, "/ring.ott", soundBuffer);
    Sound over = loadSound(this, "/over.ott", soundBuffer);
    Sound blast = loadSound(this, "/blast.ott", soundBuffer);
    Sound gshot = loadSound(this, "/gunshot.ott", soundBuffer);

    public Image bul,menu,load,m2w,gover,gintro,bg,joy;
    /**
     * state selects the screen and the timer's target: 0 loading, 1 intro, 2 menu, 3..6 menu
     * pages, 7 exit, 10 game, 15 game over.
     */
    int state, cnt, introStep, selx, sely, selno, up, down, right, left, fire;
    int sound=0, width, height,intcnt;
    /**
     * game is 1 once a game frame has run and 0 after a game over; gend is 1 from a game over
     * until the next game resets everything.
     */
    int game, no, xy, gend, scr, score, life, level;

    /**
     * RMS store that holds a single record with the best tank count.
     */
    static final String DBNAME = "Test"; //Database name
    /**
     * Stays true until a new best score is stored, so the store is written at most once per game
     * over.
     */
    public boolean highscorecheck = true; 
    public boolean highscoretext = false; 

    /**
     * The canvases are built here so that startApp and the timer task find them ready; the buffer
     * and sounds come from field initializers that have already run.
     */
    public Grenadier()
    {
	intro = new Intro(this);
	gameCanvas = new GameCanvas(this);
	display = Display.getDisplay(this);
    }

    /**
     * Puts the game fields back to a level-1 start. Intro calls it in state 10 only when gend
     * shows a finished game, so a paused game that is continued keeps its fields.
     */
    public void PlayAgain()
    {
	checkPause=false;
	cnt = up = down = fire = selx = 0;
	sely = 40; selno = 1; no = 1;
	// Fixed at 176 by 208; every hit test uses width/2 = 88 as the player's x.
	width = 176; height = 208; bg1x = -176;
	t1x = 0; 
	t2x = 126;
	t3x = 252;
	back = 44; t1d = 0; t2d = 0; t3d = 0;
	t1m = 0; t2m = 0; t3m = 0;
	t1o = 0;t2o = 0;t3o = 0;
	back = 44;
	zh = 0;
	// Grenades at y -30 count as parked, so all three tanks may throw again.
	g1y = -30; g2y = -30; g3y = -30; score = 0;  life = 3;
	zx = -200; level = 1;
	levelch = 0;
	lf = 0; rt = 0; b = 0;
	jp = 0; hitc = 0; mfr = 0; hang = 0; tr = 0;
	messageScroll = 0; bt = 0; checkPause=false; highscorecheck = true;
    }


    /**
     * The Gameover constructor switches state to 15, so from then on timer ticks repaint that
     * screen instead of the game.
     */
    public void End()
    {
	gameover = new Gameover(this);
	display.setCurrent(gameover);
    }

    /**
     * Turns each pair of hex digits into one byte; a trailing odd character is ignored, and
     * characters outside 0-9 and A-F give values computed from their char codes without any error.
     * Example: "0aFf" becomes "0AFF", giving 0x0A = 10 and 0xFF, which the cast stores as -1.
     */
    public static byte[] hexToBytes(String hex)
    {
	hex = hex.toUpperCase();
	byte[] bts = new byte[hex.length()/2];
	for(int i = 0, j = 0, len = hex.length()/2; len>0; i++, j=j+2, len--)
	{
	    int tmpA;
	    if(hex.charAt(j)>='0'&& hex.charAt(j)<='9')
		tmpA = hex.charAt(j) - '0';
	    else tmpA = hex.charAt(j) - 'A'+10;
	    // Moves the high digit up one hex place before the low digit is added.
	    tmpA = tmpA*0x10;
	    if(hex.charAt(j+1)>='0'&& hex.charAt(j+1)<='9')
		tmpA = tmpA+hex.charAt(j+1) - '0';
	    else tmpA = tmpA+hex.charAt(j+1) - 'A'+10;
	    bts[i] = (byte)tmpA;
	}
	return bts;
    }

    /**
     * Reads one tone file from the JAR with a single read into the caller's buffer, so only the
     * bytes that one read returns, at most buffer.length, are used. Any failure gives null after
     * the stack trace, for example a missing resource, or an empty one where read returns -1 and
     * the array size is negative.
     */
    public static Sound loadSound(MIDlet m, String ottfile, byte[] buffer)
    {
	try
        {
	    DataInputStream in = new DataInputStream(m.getClass().getResourceAsStream(ottfile));
	    byte[] tmpbuf = new byte[in.read(buffer)];
	    
	    // The shared buffer is reused for the next file, so each tone gets its own copy of the
	    // bytes.
	    System.arraycopy(buffer,0,tmpbuf,0,tmpbuf.length);
	    Sound tone = new Sound(tmpbuf, Sound.FORMAT_TONE);
	    in.close();

	    return tone;
        }
	catch(Exception e)
        {
	    e.printStackTrace();
	    return null;
        }
    }

    /**
     * Replaces the stored best with val. The store is deleted and recreated, so the one new record
     * gets ID 1, which HighScoreDisplayDB reads. Callers pass score/10, and the byte cast keeps
     * its low eight bits. Store errors are swallowed, and the method returns true in every case.
     */
    public boolean HighScore(int val)
    {
 	RecordStore rs = null;
	byte[] data = new byte[1];
 	try
	{
 	    rs = RecordStore.openRecordStore(DBNAME,true); // open
	    try
	    {
		data = rs.getRecord(1); // get record
	    }
	    catch(InvalidRecordIDException ie)
	    { //if no record stored
		data[0] = 0;
	    }
	    rs.closeRecordStore();
	    rs=null;
	    RecordStore.deleteRecordStore(DBNAME); // clear records
	    rs = RecordStore.openRecordStore(DBNAME, true);
	    byte[] bTmp = new byte[1];
	    {
		bTmp[0]=(byte)val;
		rs.addRecord(bTmp,0,bTmp.length);
	    }
	    rs.closeRecordStore();
 	}
	catch (RecordStoreException rse)
	{}
	return true;
    }

  /**
   * Returns the first byte of record 1, the stored tank count, which callers multiply by 10 to get
   * points. Opening with create set to true makes an empty store if none exists, and a missing
   * record or any store error gives 0.
   */
  public byte HighScoreDisplayDB()
    {
	RecordStore rs = null;
	byte[] data = new byte[1];
 	try
	{
 	    rs = RecordStore.openRecordStore(DBNAME,true); // open
	    try
	    {
		data = rs.getRecord(1); // get record
		rs.closeRecordStore();
		rs =null;
		return data[0];
	    }
	    catch(InvalidRecordIDException ie)
	    { //if no record stored
		data[0] = 0;
		rs.closeRecordStore();
		rs =null;
		return 0;
	    }
 	}
	catch (RecordStoreException rse)
	{
	    return 0;
	}
    }

    /**
     * Runs once per game tick, right after activity(). It ends the game when lives run out and
     * moves up a level when a threshold is met; setting levelch to 1 and checkPause starts the
     * banner phase that GameCanvas.paint counts down.
     */
    public void level()
    {
	// End() does not return early, so the level checks below still run in this call.
	if(life<=0)
        {
	    End();
        }

	// A level advances only when no level change is running and a tank with death counter 9 sits
	// at x 11..89. A kill may score again before that, so the score may already be past the
	// threshold 100, 300, 500 or 800.
	if(levelch <= 0 && (t1d==9 && t1x>10 && t1x<90 || 
	    t2d==9 && t2x>10 && t2x<90 || t3d==9 && t3x>10 && t3x<90))
	{
	    // These ifs run one after another, so if level 1 advances with a score already at 300, the
	    // next check moves straight on to level 3 in the same call. Each advance refills lives to
	    // 3, stops movement and parks all grenades.
	    if(level==1 && score>=100)
	    {
		level = 2;
		rt = 0; lf = 0; life = 3;
		
		g1y = -30; g2y = -30; g3y = -30; levelch = 1; 
		checkPause = true;
	    }

	    if(level==2 && score>=300)
	    {
		level = 3;
		rt = 0; lf = 0; life = 3;
		
		g1y = -30; g2y = -30; g3y = -30; levelch = 1;
		checkPause = true;
	    }

	    if(level==3 && score>=500)
	    {
    		level = 4;
		rt = 0; lf = 0; life = 3;
		
		g1y = -30; g2y = -30; g3y = -30; levelch = 1;
		checkPause = true;
	    }

	    // No level follows level 4: reaching 800 ends the game, and Gameover judges the result by
	    // score and tr.
	    if(level==4 && score>=800)
	    {
		End();
	    }
	}
    }

    /**
     * Advances the game by one 80 ms tick: counters, enemy throws, grenade flight, hits on the
     * player, the crossing hazard from level 2, turret cycles, the player's bomb, tank deaths,
     * scrolling and the player's pose. Order matters here, because hit tests read positions
     * already moved this tick and b advances just before the tank hit tests.
     */
    public void activity()
    {

	// Throw cooldown: a throw sets it to 1, it climbs each tick and returns to 0 on the 15th, so
	// enemy throws start at least 15 ticks apart.
	if(bt>=1) if(++bt>15) bt = 0;
	// paint hides the player on odd values, so the player blinks for the eight ticks after a hit.
	if(hitc>=1) if(++hitc>8) hitc = 0;

	if(sound==0)
	{
	    // b can still be 6 here only if last tick's tank tests found nothing, because a kill
	    // resets b to 0 and plays its own blast; so this plays the blast for a miss.
	    if(b==6)
	    {
		intros.stop();ring.stop(); over.stop(); gshot.stop(); 
		blast.stop(); 
		
		blast.play(1);
	    } 
	}

    mRandom = new Random(); 
    // nextInt() may be negative, so the remainder lies in -6..6. Tanks 1, 2 and 3 throw on 6, 0
    // and -6, so at most one of them can throw on a given tick.
    int difficult = mRandom.nextInt()%7;

    // A tank throws only while its crew is up, its grenade is parked at y -30 and the cooldown is
    // 0.
    if(t1m==1 && g1y==-30 && difficult == 6 && bt==0)
    {
	if(sound==0)
	{
	    gshot.setGain(100); intros.stop();ring.stop(); over.stop(); gshot.stop(); blast.stop(); 
	    gshot.play(1);
	} 
    // Direction follows the tank's x: 120 or more goes up-left, 40 or less goes up-right, and in
    // between goes straight up, with the later straight-up test winning at exactly 40 and 120.
    // When mfr is 5, the last two tests replace this with a flat throw at y 120, left from 40 up
    // and right at 40 or below, right winning at 40. Example: t1x 130 with mfr 0 gives g1d 1, g1x
    // 140, g1y 110.
    if(t1x>=120)
    {
	g1d = 1; g1y = 110; g1x = t1x+10; bt = 1;
    } 
	if(t1x<=40)
	{
	    g1d = 2;g1y = 110; g1x = t1x+14; bt = 1;
	}
	if(t1x>=40 && t1x<=120)
	{
	    g1d = 0; g1y = 110; g1x = t1x+14; bt = 1;
	}
	if(t1x>=40 && mfr==5)
	{
	    g1d = 3; g1y = 120; g1x = t1x-10; bt = 1;
	}
	if(t1x<=40 && mfr==5)
	{
	    g1d = 4; g1y = 120; g1x = t1x+10; bt = 1;
	}
    }
	
	// Same choice as for tank 1, with slightly different x offsets for the flat throws.
	if(t2m==1 && g2y==-30 && difficult == 0 && bt==0)
	{
	    if(sound==0)
	    {
		gshot.setGain(100); intros.stop();ring.stop(); over.stop(); gshot.stop(); blast.stop(); 
		gshot.play(1);
	    } 

	   if(t2x>=120)
	   {
	       g2d = 1; g2y = 110; g2x = t2x+10; bt = 1;
	   } 

	   if(t2x<=40)
	   {
	       g2d = 2; g2y = 110; g2x = t2x+14; bt = 1;
	   }

	   if(t2x>=40 && t2x<=120)
	   {
	       g2d = 0; g2y = 110; g2x = t2x+14; bt = 1;
	   }

	   if(t2x>=40 && mfr==5)
	   {
	       g2d = 3; g2y = 120; g2x = t2x; bt = 1;
	   }

	   if(t2x<=40 && mfr==5)
	   {
	       g2d = 4; g2y = 120; g2x = t2x+10; bt = 1;
	   }
	}
	
	if(t3m==1 && g3y==-30 && difficult == -6 && bt==0)
	{
	    if(sound==0)
	    {
		gshot.setGain(100); intros.stop();ring.stop(); over.stop(); gshot.stop(); blast.stop(); 
		gshot.play(1);
	    } 
	    if(t3x>=120)
    	{
	    g3d = 1; g3y = 110; g3x = t3x+10; bt = 1;
	} 

	if(t3x<=40)
	{
	    g3d = 2; g3y = 110; g3x = t3x+14; bt = 1;
	}
	if(t3x>=40 && t3x<=120)
	{
	    g3d = 0; g3y = 110; g3x = t3x+14; bt = 1;
	}
	if(t3x>=40 && mfr==5)
	{
	    g3d = 3; g3y = 120; g3x = t3x; bt = 1;
	}
	if(t3x<=40 && mfr==5)
	{
	    g3d = 4; g3y = 120; g3x = t3x-10; bt = 1;
	}

    }

    // Each grenade in flight moves 7 px per tick along its direction. Once it leaves the bounds,
    // or its direction is 5, it is parked at -30,-30 with direction 5, which lets its tank throw
    // again; the up-left case bounds y by 208 rather than x by 176.
    if(g1y>=-20 && g1x>=-20 && g1y<=208 && g1d==1)
    {
	g1y = g1y-7; g1x = g1x-7;
    }

    else if(g1y>=-20 && g1x>=-20 && g1x<=176 && g1d==2)
    {
	g1y = g1y-7; g1x = g1x+7;
    }

    else if(g1y>=-20 && g1x>=-20 && g1x<=176 && g1d==3)
    {
	g1x = g1x-7;
   }

    else if(g1y>=-20 && g1x>=-20 && g1x<=176 && g1d==4)
    {
	g1x = g1x+7;
   }
    else if(g1y>=-20 && g1x>=-20 && g1x<=176 && g1d==0)
    {
	// Straight-up grenades drift 2 px against the player's movement, while the scenery shifts 3
	// px.
	g1y = g1y-7;
	if(rt==1)g1x = g1x-2;
	if(lf==1)g1x = g1x+2;
   }		   
    else
    {
	g1y = -30; g1x = -30; g1 = 0; g1d=5;
    }

    if(g2y>=-20 && g2x>=-20 && g2y<=208 && g2d==1)
    {
	g2y = g2y-7; g2x = g2x-7;
    }
    else if(g2y>=-20 && g2x>=-20 && g2x<=176 && g2d==2)
    {
	g2y = g2y-7; g2x = g2x+7;
    }
   else if(g2y>=-20 && g2x>=-20 && g2x<=176 && g2d==3)
    {
	g2x = g2x-7;
   }
   else if(g2y>=-20 && g2x>=-20 && g2x<=176 && g2d==4)
    {
	g2x = g2x+7;
   }
    else if(g2y>=-20 && g2x>=-20 && g2x<=176 && g2d==0)
    {
	g2y = g2y-7;
	if(rt==1)g2x = g2x-2;
	if(lf==1)g2x = g2x+2;
   }		   
    else
    {
	g2y = -30; g2x = -30; g2 = 0; g2d=5;
    }

	if(g3y>=-20 && g3x>=-20 && g3y<=208 && g3d==1)
	{
	    g3y = g3y-7; g3x = g3x-7;
	}

	else if(g3y>=-20 && g3x>=-20 && g3x<=176 && g3d==2)
	{
	    g3y = g3y-7; g3x = g3x+7;
	}

	else if(g3y>=-20 && g3x>=-20 && g3x<=176 && g3d==3)
	{
	    g3x = g3x-7;
	}

	else if(g3y>=-20 && g3x>=-20 && g3x<=176 && g3d==4)
	{
	    g3x = g3x+7;
   }

	else if(g3y>=-20 && g3x>=-20 && g3x<=176 && g3d==0)
	{
	    g3y = g3y-7;
	    if(rt==1)g3x = g3x-2;
     	    if(lf==1)g3x = g3x+2;
   }		   

	else 
	{
	    g3y = -30; g3x = -30; g3 = 0; g3d=5;
	}


    // Hit on the player at the top: one grenade moving up (direction 0..2) is enough to open this
    // gate, and then all three positions are tested. The test box is x within 17 px of 88 and y in
    // 10..30; a hit costs a life, starts the blink, parks that grenade and forces the hanging
    // pose.
    if(mfr<=2 && (g1d<=2 || g2d<=2 || g3d<=2))
    {
       if(g1x<=width/2+17 && g1x>=width/2-17 && g1y>=10 && g1y <= 30)
       {
	   g1y = -30; life = life-1; hitc=1; zh = 0; mfr=2;
       }
      if(g2x<=width/2+17 && g2x>=width/2-17 && g2y>=10 && g2y <= 30)
      {
	  g2y = -30; life = life-1; hitc=1; zh = 0; mfr=2;
      }
     if(g3x<=width/2+17 && g3x>=width/2-17 && g3y>=10 && g3y <= 30)
     {
		g3y = -30; life = life-1; hitc=1; zh = 0; mfr=2;
     }
	}

	// Hit on the landed player: only x is tested, within 7 px of 88 (81..95), and the pose is
	// kept.
	if(mfr==5 && (g1d>2 || g2d>2 || g3d>2))
	{
	    if(g1x<=width/2+7 && g1x>=width/2-7)
	    {
		g1y = -30; life = life-1; zh = 0; hitc=1;
	    }
	    if(g2x<=width/2+7 && g2x>=width/2-7)
	    {
		g2y = -30; life = life-1; zh = 0; hitc=1;
	    }
	    if(g3x<=width/2+7 && g3x>=width/2-7)
	    {
		g3y = -30; life = life-1; zh = 0; hitc=1;
	    }
	}

	// From level 2 a hazard crosses the top at 5 px per tick. At level 2 it respawns only after
	// passing 400 and at level 3 only after passing 300, each only on a tick whose remainder by 21
	// is 0; at level 4 it respawns whenever it passes 200. Respawning clears zh, so it can hit
	// again.
	if(level>=2)
	{
	    mRandom = new Random(); 
	    int difficult2 = mRandom.nextInt()%21;
	    if(++zfr>1) zfr=0;
	    zx = zx+5;
	    if(zx>400 && difficult2==0 && level==2)
	    {
		zx = -200;zh=0;
		if(sound==0)
		{
		    intros.stop();ring.stop(); over.stop(); gshot.stop(); blast.stop();  
		    ring.play(1);
		} 
	    }
	    if(zx>300 && difficult2==0 && level==3)
	    {
		zx = -100;zh=0;
		if(sound==0)
		{
		    intros.stop();ring.stop(); over.stop(); gshot.stop(); blast.stop(); 
		    ring.play(1);
		} 
	    }
            if(zx>200 && level==4)
	    {
		zx = -100;zh=0;
		if(sound==0)
		{
		    intros.stop();ring.stop(); over.stop(); gshot.stop(); blast.stop(); 
		    ring.play(1);
		} 
	    }


	    // Touching it while on the rope (pose 0..2) within 30 px of the centre, 58..118, costs one
	    // life per pass.
	    if(mfr<=2 && zx>=width/2-30 && zx<=width/2+30 && zh==0)
	    {
		life = life-1; zh = 1; hitc=1; mfr=2;
	    }
	}

	if(++oc>60)oc=0;

	// A closed turret opens only on its own oc value and only while its tank is between x 0 and
	// 200.
	if(t1x<=200 && t1x>=0 && oc==5 && t1o==0)
	    t1o = 1;
	if(t2x<=200 && t2x>=0 && oc==25 && t2o==0)
	    t2o = 1;
	if(t3x<=200 && t3x>=0 && oc==45 && t3o==0)
	    t3o = 1;
	// An open turret counts up to 100 and closes; the count freezes once the tank is hit. Example:
	// opened at oc 5, the crew is up from count 30 to 70, 41 ticks or about 3.3 s.
	if(t1o>=1 && t1d==0)
	{
	    t1o=t1o+1;
	    if(t1o==100)
	    {
		t1o=0;
	    }
	}

	if(t2o>=1 && t2d==0)
	{
	    t2o=t2o+1;
	    if(t2o==100)
	    {
		t2o=0;
	    }
	}

	if(t3o>=1&&t3d==0)
	{
	    t3o=t3o+1;
	    if(t3o==100)
	    {
		t3o=0;
	    }
	}

	if(t1o>=30 && t1o<=70 && t1d==0)t1m=1;
	else t1m=0;

	if(t2o>=30 && t2o<=70 && t2d==0)t2m=1;
	else t2m=0;

	if(t3o>=30 && t3o<=70 && t3d==0)t3m=1;
	else t3m=0;

	// b advances here, before the tank tests below, so they run on the tick it reaches 6; after 12
	// it returns to 0 and the player may drop another bomb.
	if(b>=1)
	{
	    b++;
	    if(b>12) b = 0;
	}

	// A bomb at frame 6 destroys an intact tank with an open turret whose x+10 lies in 78..104. b
	// resets to 0, so one bomb kills at most one tank and skips the explosion frames; every kill
	// adds exactly 10, so score/10 counts destroyed tanks.
	if(t1d==0 && b==6 && t1o!=0 &&  
	    t1x+10>=width/2-10 && t1x+10<=width/2+16)
	{
	    b = 0; t1d = 1; score = score+10;
	    if(sound==0)
	    {
		intros.stop();ring.stop(); over.stop(); gshot.stop(); blast.stop(); 
		blast.play(1);
	    } 
	}

	if(t2d==0 && b==6 && t2o!=0 && 
	    t2x+10>=width/2-10 && t2x+10<=width/2+16)
	{
	    b = 0; t2d = 1; score = score+10;
	    if(sound==0)
	    {
		intros.stop();ring.stop(); over.stop(); gshot.stop(); blast.stop();
		blast.play(1);
	    } 
	}

	if(t3d==0 && b==6 && t3o!=0 && 
	    t3x+10>=width/2-10 && t3x+10<=width/2+16)
	{
	    b = 0; t3d = 1; score = score+10;
	    if(sound==0)
	    {
		intros.stop();ring.stop(); over.stop(); gshot.stop(); blast.stop();
		blast.play(1);
	    } 
	}

	// Cycles 0..3 and paces walking (ct 3), jumping (ct 0 and 2) and the track animation (ct 1 and
	// 3).
	if(++ct>3) ct=0;

	// Death counters run from 1 up to 9 and stay there; level() waits for 9 before it allows a
	// level change.
	if(t1d>=1)
	{
	    t1d=t1d+1;

	    if(t1d>8) t1d = 9;
	}

	if(t2d>=1)
	{
	    t2d=t2d+1;

	    if(t2d>8) t2d = 9;
	}

	if(t3d>=1)
	{
	    t3d=t3d+1;

	    if(t3d>8) t3d = 9;
	}

	// From level 3 tanks also advance 2 px per tick on their own, and these wraps do not add to
	// tr.
	if(level>=3)
	{
	    t1x=t1x-1;
	    t2x=t2x-1;
	    t3x=t3x-1;
	    t1x=t1x-1;
	    t2x=t2x-1;
	    t3x=t3x-1;	    
	    // Each wrap puts a tank 126 px after the tank it follows (1 after 3, 2 after 1, 3 after 2)
	    // and makes it intact again.
	    if(t1x<=-116) {t1x = t3x+126; t1d = 0;}
	    if(t2x<=-116) {t2x = t1x+126; t2d = 0;}
	    if(t3x<=-116) {t3x = t2x+126; t3d = 0;}
	}

	// Moving forward shifts background and tanks 3 px left and rebuilds back up to 44.
	if(rt==1)
	{
	    if(++back >=44)
	    {
		back = 44;
	    }
	    bg1x = bg1x-3;
	    t1x = t1x-3;t2x = t2x-3;t3x = t3x-3;
	    // Wrapping by the 176 px image width keeps bg1x within about one image of the left edge,
	    // so the copies at bg1x and bg1x+176 cover the screen.
	    if(bg1x<=-176)bg1x = bg1x+176;
	    // A tank that wraps undestroyed adds to tr, which Gameover compares with 20.
	    if(t1x<=-116)
	    {
		    if(t1d==0)tr=tr+1; t1x = t3x+126; t1d = 0;
	    }
	    if(t2x<=-116)
	    {
		if(t2d==0)tr=tr+1; t2x = t1x+126; t2d = 0;
	    }
	    if(t3x<=-116)
	    {
		if(t3d==0)tr=tr+1; t3x = t2x+126; t3d = 0;
	    }
	}

	if(lf==1)
	{
	    // Moving back spends back, and movement stops at 0, so from the full 44 the player can
	    // retreat for 43 ticks, 129 px.
	    if(--back<=0)
	    {
		back = 0;
	    }
	    if(back>=1)
	    {
		bg1x=bg1x+3; t1x = t1x+3; t2x = t2x+3;t3x = t3x+3;
		if(bg1x>=-8)bg1x = bg1x-176;
		// Tanks pushed past 250 wrap 126 px behind another tank; this direction does not count tr.
		if(t1x>=250) { t1x = t2x-126; } 
		if(t2x>=250) { t2x = t3x-126; } 
		if(t3x>=250) { t3x = t1x-126; } 
	    }
	}

    bg2x = bg1x+176;

    // DOWN sets hang 1 and UP sets hang 2; the pose follows here on the next tick.
    if(hang==1)mfr=2;
    if(hang==2)
    {
	mfr=0; hang=0;
    }

    // Walking alternates poses 0 and 1 on every fourth tick; any higher pose falls to 0 on that
    // step.
    if(rt==1 || lf==1)
    {
	if(ct==3)
	   if(++mfr>1) mfr=0;
    }

    // Climbing back steps through poses 5, 4, 3 and then 1 on every other tick, and then ends the
    // jump.
    if(jp==3)
    {
	if(ct==0 || ct==2)
	   switch(mfr)
	   {
	   case 3:
	       mfr = 1; jp = 0;
	       break;
	   case 4:
	       mfr = 3;
	       break;
	   case 5:
	       mfr = 4;
	       break;
	   }
    }
    // The jump steps from a walking pose through 3 and 4 to 5. Then jp becomes 2, and the player
    // stays landed until NUM0 is pressed again.
    if(jp==1)
    {
	if(ct==0 || ct==2)
	   switch(mfr)
	   {
	   case 0:
	       mfr = 3;
	       break;
	   case 1:
	       mfr = 3;
	       break;
	   case 3:
	       mfr = 4;
	       break;
	   case 4:
	       mfr = 5;
	       break;
	   case 5:
	       mfr = 5; jp=2; zh=0;
	       break;
	   }
    }
}

    /**
     * Loads every image, sets the game fields, starts the single 80 ms timer task and shows the
     * intro canvas in its loading state. An image that fails to load stays null after the stack
     * trace.
     */
    public void startApp()
    {
	// The platform calls startApp again when it resumes the MIDlet. A screen is current by then,
	// so the game goes on where it was, driven by the one timer started below.
	if(display.getCurrent()!=null) return;

	try 
        {
	    gintro = Image.createImage("/intro.gif");
	    load = Image.createImage("/loading.gif");
	    menu = Image.createImage("/menu.gif");
	    m2w = Image.createImage("/m2w.gif");
	    bul	= Image.createImage("/menuicon.gif");
	    joy = Image.createImage("/joystick.png");
	    bg = Image.createImage("/bg.gif");
	    gover = Image.createImage("/gameover.gif");
	    s1 = Image.createImage("/s1.gif");
	    s2 = Image.createImage("/s2.gif");
	    s3 = Image.createImage("/s3.gif");
	    s4 = Image.createImage("/s4.gif");
	    s5 = Image.createImage("/s5.gif");
	    s6 = Image.createImage("/s6.gif");
	    tanki = Image.createImage("/tank.gif");
	    tankanim = Image.createImage("/tankanim.gif");
	    tankdi = Image.createImage("/tank1.gif");
	    b1 = Image.createImage("/b1.gif");
	    b2 = Image.createImage("/b2.gif");
	    b3 = Image.createImage("/b3.gif");
	    b4 = Image.createImage("/b4.gif");
	    b5 = Image.createImage("/b5.gif");
	    b6 = Image.createImage("/b6.gif");
	    zig = Image.createImage("/zigzag.gif");
	    topen1 = Image.createImage("/tankopen1.gif");
	    topen2 = Image.createImage("/tankopen2.gif");
	    tm1 = Image.createImage("/tankman1.gif");
	    tm2 = Image.createImage("/tankman2.gif");
	    tm3 = Image.createImage("/tankman3.gif");
	    bomb= Image.createImage("/bom.gif");
	}
	catch (Exception e) 
        {
	    e.printStackTrace();
	}

	// initializing variables
	state = cnt = up = down = fire = sound = selx = 0;
	sely = 40; selno = 1; no = 1;
	width = 176; height = 208; bg1x = -176;
	t1x = 0;
	t2x = 126;
	t3x = 252;
	back = 44; g1y=-20; g2y=-20; g3y=-20; score = 0; life = 3;
	zx = -200; level = 1;
	levelch = 0; l=130; zh=0;
	mfr = 0; hang=0; tr=0; messageScroll=0; checkPause=false;
	highscorecheck = true;bt=0;

	//for updating the screen at the back-side
	FieldMover mover = new FieldMover(this);
	// The task reads state on each tick, so this one timer drives every screen.
	new Timer().schedule(mover, 0, 80);

	// setting the current screen
	display.setCurrent(intro);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    /**
     * Draws the game and turns keys into flags. Its paint is where each game tick runs, after the
     * timer requests a repaint.
     */
    public static class GameCanvas extends FullCanvas 
    {
	private final Grenadier outer;

	public GameCanvas(Grenadier g) 
        {
	    outer=g;
	    g.highscorecheck = true; g.highscoretext = false;
	    // startApp and PlayAgain later set width and height to 176 and 208, replacing these
	    // values.
	    g.width = getWidth();
	    g.height = getHeight();

	}

	/**
	 * Each repaint either runs one tick and draws the scene, or draws the pause or next-level
	 * banner. Once levelch passes 25 it returns to 0 and clears checkPause, so the level banner
	 * lasts about 25 repaints, near 2 s.
	 */
	public void paint(Graphics g) 
        {
	    if(outer.levelch>=1)
	    {
		if(++outer.levelch>25) {outer.levelch=0; outer.checkPause=false; }
	    }

	    if(outer.checkPause==false && outer.levelch==0)
	    {
		// game 1 makes the menu offer to continue.
		outer.game=1;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// The tick runs before drawing, so each frame shows the positions after this tick.
		outer.activity();
		outer.level();
		g.drawImage(outer.bg, outer.bg1x, 0, Graphics.TOP|Graphics.LEFT);
		g.drawImage(outer.bg, outer.bg2x, 0, Graphics.TOP|Graphics.LEFT);
		g.drawLine(0, 16, outer.width, 16);

		//grenade
		g.setColor(0, 0, 0);
		// Parked grenades sit at -30,-30, outside the screen.
		g.fillArc(outer.g1x, outer.g1y, 3, 3, 0, 360);
		g.fillArc(outer.g2x, outer.g2y, 3, 3, 0, 360);
		g.fillArc(outer.g3x, outer.g3y, 3, 3, 0, 360);
		g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

		// Two texts flash at the top: one after a hazard hit (zh 1) on frames where zfr is 0, and
		// the other after a grenade hit on even hitc.
		if(outer.zh==1 && outer.hitc!=0 && outer.zfr==0)
		{
		    g.drawString("已消灭.....", 10, 2, Graphics.TOP|Graphics.LEFT);
		}

		if(outer.hitc!=0 && outer.zh==0 && outer.hitc%2==0)
		{
		    g.drawString("哎啊......", 10, 2, Graphics.TOP|Graphics.LEFT);
		}

		//soldier
		if(outer.hitc%2==0)
		{
		    switch(outer.mfr)
		    {
			case 0:
			    g.drawImage(outer.s1, outer.width/2, 10, Graphics.TOP|Graphics.HCENTER);
			    break;
			case 1:
			g.drawImage(outer.s2, outer.width/2, 10, Graphics.TOP|Graphics.HCENTER);
			break;
			case 2:
			g.drawImage(outer.s3, outer.width/2, 9, Graphics.TOP|Graphics.HCENTER);
			break;		
			case 3:
			g.drawImage(outer.s4, outer.width/2, 35, Graphics.TOP|Graphics.HCENTER);
			break;
			case 4:
			g.drawImage(outer.s5, outer.width/2-8, 103, Graphics.TOP|Graphics.HCENTER);
			break;
			case 5:
			g.drawImage(outer.s6, outer.width/2, 95, Graphics.TOP|Graphics.HCENTER);
			break;
		    }
		}

		//tank 1
		if(outer.t1d>=1)
		{
		    if(outer.t1d<9)
		    {
			if(outer.t1d%2==0)
			{
			    g.drawImage(outer.tanki, outer.t1x, 125, Graphics.TOP|Graphics.HCENTER);
			    g.drawImage(outer.topen2, outer.t1x+18+5, 108, Graphics.TOP|Graphics.HCENTER);
			}
			else
			{
			    g.drawImage(outer.tanki, outer.t1x+2, 125, Graphics.TOP|Graphics.HCENTER);
			    g.drawImage(outer.topen2, outer.t1x+18+2+5, 108, Graphics.TOP|Graphics.HCENTER);
			}		 
		    }
		    else
		    {
			g.drawImage(outer.tankdi, outer.t1x+10, 140, Graphics.TOP|Graphics.HCENTER);
		    }
		}
		else
		{
		    // For an intact tank, the track animation shows from level 3 on odd ct. The crew
		    // sprite, when up, faces by the tank's x band and by whether the player has landed.
		    g.drawImage(outer.tanki, outer.t1x, 125, Graphics.TOP|Graphics.HCENTER);
		    if(outer.level>=3 && (outer.ct==3 || outer.ct==1))
			g.drawImage(outer.tankanim, outer.t1x+14+3, 159, Graphics.TOP|Graphics.HCENTER);
		    if(outer.t1o==0) 
			g.drawImage(outer.topen1, outer.t1x+13+5, 109, Graphics.TOP|Graphics.HCENTER);
		    else 
		    {
			g.drawImage(outer.topen2, outer.t1x+18+5, 109, Graphics.TOP|Graphics.HCENTER);	    

			if(outer.t1m==1)
			{
			    if(outer.t1x<=50)
			    {
				if(outer.mfr==5)
				    dg.drawImage(outer.tm2, outer.t1x+15, 105, Graphics.TOP|Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
				else
				    dg.drawImage(outer.tm1, outer.t1x+11+4, 107, Graphics.TOP|Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
			    }
			    else if(outer.t1x>50 && outer.t1x<=90)
			    {
				if(outer.mfr==5)
				    dg.drawImage(outer.tm2, outer.t1x+15, 105, Graphics.TOP|Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
				else
				    g.drawImage(outer.tm3, outer.t1x+14, 95, Graphics.TOP|Graphics.HCENTER);
			    }
			    else if(outer.t1x>90 && outer.t1x<120)
			    {
				if(outer.mfr==5)
				    g.drawImage(outer.tm2, outer.t1x+11, 105, Graphics.TOP|Graphics.HCENTER);
				else
				    g.drawImage(outer.tm3, outer.t1x+14, 95, Graphics.TOP|Graphics.HCENTER);
			    }
			    else
			    {
				if(outer.mfr==5)
				g.drawImage(outer.tm2, outer.t1x+14, 105, Graphics.TOP|Graphics.HCENTER);
				else
				    g.drawImage(outer.tm1, outer.t1x+14, 107, Graphics.TOP|Graphics.HCENTER);
			    }		   
			}
		    }
		}

		//tank 2
		if(outer.t2d>=1)
	        {
		    if(outer.t2d<9)
		    {
			if(outer.t2d%2==0)
			{
			    g.drawImage(outer.tanki, outer.t2x, 125, Graphics.TOP|Graphics.HCENTER);
			    g.drawImage(outer.topen2, outer.t2x+18+5, 108, Graphics.TOP|Graphics.HCENTER);
			}
			else
			{
			    g.drawImage(outer.tanki, outer.t2x+2, 125, Graphics.TOP|Graphics.HCENTER);
			    g.drawImage(outer.topen2, outer.t2x+18+2+5, 108, Graphics.TOP|Graphics.HCENTER);
			}	    
		    }
		    else
	            {
			g.drawImage(outer.tankdi, outer.t2x+10, 140, Graphics.TOP|Graphics.HCENTER);
		    }
	        }
		else
	        {
		    g.drawImage(outer.tanki, outer.t2x, 125, Graphics.TOP|Graphics.HCENTER);
		    if(outer.level>=3 && (outer.ct==3 || outer.ct==1))
			g.drawImage(outer.tankanim, outer.t2x+14+3, 159, Graphics.TOP|Graphics.HCENTER);
		    if(outer.t2o==0) 
			g.drawImage(outer.topen1, outer.t2x+13+5, 109, Graphics.TOP|Graphics.HCENTER);
		    else 
		    {
			g.drawImage(outer.topen2, outer.t2x+18+5, 109, Graphics.TOP|Graphics.HCENTER);

			if(outer.t2m==1)
			{
			    if(outer.t2x<=50)
			    {
				if(outer.mfr==5)
				    dg.drawImage(outer.tm2, outer.t2x+15, 105, Graphics.TOP|Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
				else
				    dg.drawImage(outer.tm1, outer.t2x+11+4, 107, Graphics.TOP|Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
			    }
			    else if(outer.t2x>50 && outer.t2x<=90)
			    {
				if(outer.mfr==5)
				    dg.drawImage(outer.tm2, outer.t2x+15, 105, Graphics.TOP|Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
				else
				    g.drawImage(outer.tm3, outer.t2x+14, 95, Graphics.TOP|Graphics.HCENTER);
			    }
			    else if(outer.t2x>90 && outer.t2x<120)
			    {
				if(outer.mfr==5)
				    g.drawImage(outer.tm2, outer.t2x+11, 105, Graphics.TOP|Graphics.HCENTER);
				else
				    g.drawImage(outer.tm3, outer.t2x+14, 95, Graphics.TOP|Graphics.HCENTER);
			    }
			    else
			    {
				if(outer.mfr==5)
				    g.drawImage(outer.tm2, outer.t2x+11, 105, Graphics.TOP|Graphics.HCENTER);
				else
				    g.drawImage(outer.tm1, outer.t2x+11, 107, Graphics.TOP|Graphics.HCENTER);
			    }
			}
	            }
	        }

	    //tank 3
		if(outer.t3d>=1)
		{
		    if(outer.t3d<9)
		    {
			if(outer.t3d%2==0)
			{
			    g.drawImage(outer.tanki, outer.t3x, 125, Graphics.TOP|Graphics.HCENTER);
			    g.drawImage(outer.topen2, outer.t3x+18+5, 108, Graphics.TOP|Graphics.HCENTER);
			}
			else
			{
			    g.drawImage(outer.tanki, outer.t3x+2, 125, Graphics.TOP|Graphics.HCENTER);
			    g.drawImage(outer.topen2, outer.t3x+18+2+5, 108, Graphics.TOP|Graphics.HCENTER);
			}	    
		    }
		    else
	            {
			g.drawImage(outer.tankdi, outer.t3x+10, 140, Graphics.TOP|Graphics.HCENTER);
		    }
	        }
		else
	        {
		    g.drawImage(outer.tanki, outer.t3x, 125, Graphics.TOP|Graphics.HCENTER);
		    if(outer.level>=3 && (outer.ct==3 || outer.ct==1))
			g.drawImage(outer.tankanim, outer.t3x+14+3, 159, Graphics.TOP|Graphics.HCENTER);
		    if(outer.t3o==0) 
			g.drawImage(outer.topen1, outer.t3x+13+5, 109, Graphics.TOP|Graphics.HCENTER);
		    else 
		    {
			g.drawImage(outer.topen2, outer.t3x+18+5, 109, Graphics.TOP|Graphics.HCENTER);

			if(outer.t3m==1)
			{
			    if(outer.t3x<=50)
			    {
				if(outer.mfr==5)
				    dg.drawImage(outer.tm2, outer.t3x+15, 105, Graphics.TOP|Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
				else
				    dg.drawImage(outer.tm1, outer.t3x+14+4, 107, Graphics.TOP|Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
			    }
			    else if(outer.t3x>50 && outer.t3x<=90)
			    {
				if(outer.mfr==5)
				    dg.drawImage(outer.tm2, outer.t3x+15, 105, Graphics.TOP|Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
				else
				    g.drawImage(outer.tm3, outer.t3x+14, 95, Graphics.TOP|Graphics.HCENTER);
			    }
			    else if(outer.t3x>90 && outer.t3x<120)
			    {
				if(outer.mfr==5)
				    g.drawImage(outer.tm2, outer.t3x+11, 105, Graphics.TOP|Graphics.HCENTER);
				else
				    g.drawImage(outer.tm3, outer.t3x+14, 95, Graphics.TOP|Graphics.HCENTER);
			    }
			    else
			    {
				if(outer.mfr==5)
				    g.drawImage(outer.tm2, outer.t3x+14, 105, Graphics.TOP|Graphics.HCENTER);
				else
				    g.drawImage(outer.tm1, outer.t3x+14, 107, Graphics.TOP|Graphics.HCENTER);
			    }
			}
		    }
	        }

		//bomb
		if(outer.b>0)
		{
		    if(outer.b<6)
			g.drawImage(outer.bomb, outer.width/2+6, 30+(outer.b*18), Graphics.TOP|Graphics.HCENTER);

		    if(outer.b>6)
		    {
			switch(outer.b)
			{
			case 7:
			    g.drawImage(outer.b1, outer.width/2+5, 80, Graphics.TOP|Graphics.HCENTER);
			    break;
			case 8:
			    g.drawImage(outer.b2, outer.width/2+5, 80, Graphics.TOP|Graphics.HCENTER);
			    break;
			case 9:
			    g.drawImage(outer.b3, outer.width/2+5, 80, Graphics.TOP|Graphics.HCENTER);
			    break;
			case 10:
			    g.drawImage(outer.b4, outer.width/2+5, 80, Graphics.TOP|Graphics.HCENTER);
			    break;
			case 11:
			    g.drawImage(outer.b5, outer.width/2+5, 80, Graphics.TOP|Graphics.HCENTER);
			    break;
			case 12:
			    g.drawImage(outer.b6, outer.width/2+5, 80, Graphics.TOP|Graphics.HCENTER);
			    break;
			}
		    }
		}

		//zigzag
		if(outer.zfr==0)
		    g.drawImage(outer.zig, outer.zx, 7, Graphics.TOP|Graphics.HCENTER);
		else dg.drawImage(outer.zig, outer.zx, 7, Graphics.TOP|Graphics.HCENTER, DirectGraphics.ROTATE_180);

		//status bar
		g.setColor(240, 180, 70);
		// Status bar along the bottom 20 px with score, level and lives.
		g.fillRect(0, 188, outer.width, 20);
		g.setColor(0, 0, 0);
		g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("得分 "+outer.score , 10, 194, Graphics.TOP|Graphics.LEFT);
		g.drawString("级别 "+outer.level , 75, 194, Graphics.TOP|Graphics.LEFT);
		g.drawString("生命 "+outer.life, 130, 194, Graphics.TOP|Graphics.LEFT);

		// gamePaint stops at 2; scroll() pauses the game only once it has reached 2.
		outer.gamePaint++;
		if(outer.gamePaint>=2) outer.gamePaint=2;
	    }

	    else 
	    {
		// The text depends on levelch, so a level change and a user pause share this branch.
		g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0, 0, 0);
		g.fillRect(0, (outer.height/2)-10, outer.width, 20);
		g.setColor(255, 255, 255);
		if(outer.levelch>=1)
		{
		    g.drawString("下一级别", outer.width/2, (outer.height/2)-5, Graphics.TOP|Graphics.HCENTER);
		}
		else
		{
		    g.drawString("暂停游戏", outer.width/2, (outer.height/2)-5, Graphics.TOP|Graphics.HCENTER);
		}
	    }
	}

	/**
	 * Key presses only set flags, most of them only when the game is not paused and the pose
	 * allows it; activity() acts on them on the next tick.
	 */
	public void keyPressed(int key) 
        {
	    int gameAction = getGameAction(key);

	    switch(gameAction) 
            {
	    case UP:
		if(outer.checkPause==false)
		{
		    
		    // UP leaves the hanging pose through hang 2.
		    if(outer.mfr==2)
			outer.hang=2;
		}
		break;
	    case LEFT:
		if(outer.checkPause==false)
		{
		    // Walking back needs credit in back.
		    if(outer.mfr<=1 && outer.back>=1)
		    {
			outer.lf = 1;

		    }
		}
		break;
	    case RIGHT:
		if(outer.checkPause==false)
		{
		    if(outer.mfr<=1)	
			outer.rt = 1;
		}
		break;
	    case DOWN:
		if(outer.checkPause==false)
		{
		    // DOWN from a walking pose starts the hanging pose.
		    if(outer.mfr<=1)	
		    {
			outer.hang = 1;

		    }
		}
		break;
	    case FIRE: 
		if(outer.checkPause==false)
		  if(outer.mfr==2 && outer.b==0)
		  {
		      outer.b=1;
		   
		 }
		break;

	    default:
		// Returns to the menu without resetting the game; the menu then offers to continue because
		// game is 1.
		if(key== KEY_SOFTKEY1 && (outer.checkPause==false))
		{
		    outer.gamePaint=0;
		    outer.state = 2; 
		    outer.l = 130; 

		    outer.display.setCurrent(outer.intro);
		}
		
		// Toggles the pause even while paused, and repaints so the banner shows at once.
		if(key== KEY_SOFTKEY2)
		{
		outer.checkPause=(!outer.checkPause);	
		repaint();
		}
		
	      
		//jump
		if(key==KEY_NUM0 && (outer.checkPause==false) )
		{

		    // NUM0 starts a jump from a walking pose or, once landed (jp 2), starts the climb
		    // back.
		    if(outer.jp==0 && outer.mfr<=1)
		    {
			outer.jp=1;
		    }
		    if(outer.jp==2)
		    {
			outer.jp=3;
		    }
		}


		if(key==KEY_NUM1 && (outer.checkPause==false))
		{
                   
		}

		break;
	    }
	}

	/**
	 * Releasing LEFT or RIGHT clears the movement flag, but only when the game is not paused.
	 */
	public void keyReleased(int keyCode) 
        {
	    int gameAction = getGameAction(keyCode);

	    switch(gameAction) 
            {
	    case UP:
		if(outer.checkPause==false)
		{

		}
		break;
	    case LEFT:
		if(outer.checkPause==false)
		{
		    outer.lf = 0;
		}
		break;
	    case RIGHT:
		if(outer.checkPause==false)
		{
		    outer.rt = 0;
		}
		break;
	    default:
		break;
	    }
	}

	/**
	 * Timer hook for state 10. If the canvas is no longer shown after at least two game frames,
	 * the game pauses instead of repainting; otherwise a repaint is requested, and its paint runs
	 * the tick.
	 */
	public void scroll()
	{	    
	    if(outer.gameCanvas.isShown()==false && outer.gamePaint==2 )
	    {
		outer.checkPause=true;
	    }
	    else
	    {
		repaint();
	    }
	}
    }

    /**
     * Shows the result after End(): it stores a new best score, draws a scrolling message judged
     * by score and tr, and returns to the menu on FIRE or SOFTKEY1.
     */
    public static class Gameover extends FullCanvas 
    {
        private final Grenadier outer;

	public Gameover(Grenadier g) 
	{
	    outer = g;
	    // state 15 sends timer ticks to scrollg(). gend 1 makes the menu offer a new game and
	    // makes the next start call PlayAgain.
	    g.state = 15;  g.gamePaint = 0;  g.gend = 1; g.game=0;
	}

	public void paint(Graphics g) 
        {
	    // The stored count times 10 gives points, and a higher score is stored once. Until that
	    // happens, each repaint reads the store again.
	    if(outer.highscorecheck==true )
	    { 
		if(outer.score>outer.HighScoreDisplayDB()*10)
		{
		    outer.highscoretext = outer.HighScore(outer.score/10);
		    outer.highscorecheck=false;
		}	
	    }
	    g.drawImage(outer.gover, 0, 0, Graphics.TOP|Graphics.LEFT);
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 188, outer.width, 20);
	    g.setColor(255, 255, 255);

	    // The win text needs 800 points and fewer than 20 tanks counted in tr; any other ending
	    // shows the loss text. Both texts include score/10, the number of tanks destroyed.
	    if(outer.score>=800 && outer.tr<20)
	    {
		g.drawString ("摧毁坦克的数量 :"+(outer.score/10)+"  战役已经胜利:少于20辆的坦克进攻城市.", 80-outer.messageScroll, 191, Graphics.TOP|Graphics.LEFT); 	
		// The message moves 3 px per tick and restarts at -100 once messageScroll reaches 600.
		outer.messageScroll+=3; if(outer.messageScroll>=600)outer.messageScroll = -100;
	    } 
	    else	   
	    {
		g.drawString ("摧毁坦克的数量 :"+(outer.score/10)+"  战役已经失败:超过20辆的坦克进攻城市.", 80-outer.messageScroll, 191, Graphics.TOP|Graphics.LEFT); 	
		outer.messageScroll+=3; if(outer.messageScroll>=600)outer.messageScroll = -100;
	    }
	}

	/**
	 * Same hidden-canvas test as GameCanvas.scroll(), made on the game canvas; otherwise this
	 * screen is repainted so the message keeps moving.
	 */
	public void scrollg()
        {
	    if(outer.gameCanvas.isShown()==false && outer.gamePaint==2 )
	    {
		outer.checkPause=true;
	    }
	    else
	    {
		repaint();
	    }
	}

	public void keyPressed(int key) 
        {
	    int gameAction = getGameAction(key);

	    switch(gameAction) 
            {
	    // Both keys go to the menu; gend stays 1, so choosing the first entry starts a fresh game.
	    case FIRE:
		outer.state = 2;
		outer.display.setCurrent(outer.intro);
		break;

	    default:
		if(key== KEY_SOFTKEY1)
		{
		    outer.state = 2;

		    outer.display.setCurrent(outer.intro);
		}

		break;
	    }
	}
    }

    /**
     * Timer task that sends each 80 ms tick by state: to the game canvas for 10, to the game-over
     * screen for 15, and to the intro canvas for every other value.
     */
    static class FieldMover extends TimerTask 
    {
	private final Grenadier outer;

	FieldMover(Grenadier g) 
	{
	    outer = g;
	}

	public void run() 
        {
	    if(outer.state==10) outer.gameCanvas.scroll();
	    else if(outer.state==15) outer.gameover.scrollg();
	    else outer.intro.scroll1();  
	}
    }

    /**
     * Loading, intro, menu and info pages in one canvas, chosen by state. Keys set the selection
     * and the fire flag, and scroll1() on each tick turns a pending fire into a state change.
     */
    public static class Intro extends FullCanvas 
    {
        private final Grenadier outer;

	public Intro(Grenadier g) 
	{
	    outer = g;
	}

	public void paint(Graphics g) 
	{
	    DirectUtils.getDirectGraphics(g);

	    outer.cnt++;

	    if(outer.state == 0)
	    {
		g.drawImage(outer.load, 0, 0, Graphics.TOP|Graphics.LEFT);
		g.setColor(255, 0, 0);g.fillRect(39, 194, 105, 8);
		// The fill grows 5 px per repaint over a 105 px red track. It reaches 100 px at cnt 20,
		// when the intro screen starts and the intro tone plays once.
		g.setColor(0, 0, 0);g.fillRect(39, 192, outer.cnt*5, 8);

		if(outer.cnt >= 20)
	        {
		    outer.state = 1; outer.cnt = 0;outer.introStep=0;
		    //start background sound
		    outer.intros.setGain(100);
		    outer.intros.play(1);
	        }
	    }

	    else if (outer.state == 1)
	    {
		// for intro
		outer.introStep=5;
		// introStep 5 lets scroll1() leave the intro on fire.
		outer.intcnt++;

		g.drawImage(outer.gintro, 0, 0, Graphics.TOP|Graphics.LEFT);
		g.setColor(0, 0, 0);g.fillRect(39, 192, 105, 8);
		g.setColor(255, 255, 255);
		// intcnt rises by 2 per repaint and resets after passing 10, so the joystick image is
		// hidden on one repaint in six: values 2, 4, 6 and 8 draw it, 10 hides it, and 12 draws it
		// and resets.
		outer.intcnt++;
		if(outer.intcnt%5!=0)
		{	
		    g.drawImage(outer.joy, 42, 192, Graphics.TOP|Graphics.LEFT);
		    g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		}	
		    if(outer.intcnt>10)outer.intcnt=0;
		}

	    else if(outer.state == 2) 
	    {
		//for menu
		g.drawImage(outer.menu, 0, 0, Graphics.TOP|Graphics.LEFT);
		// The cursor y follows the selected entry: sely is 40 + 20 × (no − 1), 5 px above each
		// label at 45..165.
		g.drawImage(outer.bul, 25, outer.sely, Graphics.TOP|Graphics.LEFT);
		g.setColor(0);
		g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

		// First entry: continue while a game is running, otherwise a new-game text whose wording
		// depends on gend.
		if(outer.gend==1)
		{
		    if(outer.game==1)
		    {
			// The selected entry is drawn red and the others yellow.
			if(outer.no==1)
			{ g.setColor(243,10,20); }
			else { g.setColor(255,204,0); }
			g.drawString("继续游戏", 50, 45, Graphics.TOP|Graphics.LEFT);
		    }
		    else
		    {
			if(outer.no==1)
			{ g.setColor(243,10,20); }
			else { g.setColor(255,204,0); }
			g.drawString("再玩一次", 50, 45, Graphics.TOP|Graphics.LEFT);
		    }
		}

		if(outer.gend!=1)
		{
		    if(outer.game==1)
		    {
			if(outer.no==1)
			{ g.setColor(243,10,20); }
			else { g.setColor(255,204,0); }
			g.drawString("继续游戏", 50, 45, Graphics.TOP|Graphics.LEFT);
		    }
		    else
		    {
			if(outer.no==1)
			{ g.setColor(243,10,20); }
			else { g.setColor(255,204,0); }
			g.drawString("开始游戏", 50, 45, Graphics.TOP|Graphics.LEFT);
		    }
		}


		if(outer.no==2)
		{ g.setColor(243,10,20); g.drawString("游戏说明", 50, 65, Graphics.TOP|Graphics.LEFT); }
		else { g.setColor(255,204,0); g.drawString("游戏说明", 50, 65, Graphics.TOP|Graphics.LEFT); }

		if(outer.no==3) 
		{ g.setColor(243,10,20); g.drawString("如何游戏", 50, 85, Graphics.TOP|Graphics.LEFT); }
		else { g.setColor(255,204,0); g.drawString("如何游戏", 50, 85, Graphics.TOP|Graphics.LEFT); }

		if(outer.no==4)
		{ 			
		    g.setColor(243,10,20); 
		    // The label shows the current sound flag, 0 being on.
		    if(outer.sound==0)  g.drawString("声音(开启)", 50, 105, Graphics.TOP|Graphics.LEFT);
		    else g.drawString("声音(关闭)", 50, 105, Graphics.TOP|Graphics.LEFT);
		}
		else { 
		    g.setColor(255,204,0); 
		    if(outer.sound==0) g.drawString("声音(开启)", 50, 105, Graphics.TOP|Graphics.LEFT);
		    else g.drawString("声音(关闭)", 50, 105, Graphics.TOP|Graphics.LEFT);
		}

		if(outer.no==5) 
		{
		    g.setColor(243,10,20); 
		    g.drawString("积分榜", 50, 125, Graphics.TOP|Graphics.LEFT); 
		}
		else 
		{ g.setColor(255,204,0); g.drawString("积分榜", 50, 125, Graphics.TOP|Graphics.LEFT); }

		if(outer.no==6) 
		{ g.setColor(243,10,20); g.drawString("关于游戏", 50, 145, Graphics.TOP|Graphics.LEFT); }
		else { g.setColor(255,204,0); g.drawString("关于游戏", 50, 145, Graphics.TOP|Graphics.LEFT); }

		if(outer.no==7) 
		{ g.setColor(243,10,20); g.drawString("退出游戏", 50, 165, Graphics.TOP|Graphics.LEFT); }
		else { g.setColor(255,204,0); g.drawString("退出游戏", 50, 165, Graphics.TOP|Graphics.LEFT); }
	    }

	    else if(outer.state == 3) 
	    {
		//game info
		g.drawImage(outer.menu, 0, 0, Graphics.TOP|Graphics.LEFT);
		g.setColor(255,204,0);
		g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.drawString("游戏说明", getWidth()/2, 45, Graphics.TOP|Graphics.HCENTER);
		g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("您要借着绳索来摧毁那些", 5, 60, Graphics.TOP|Graphics.LEFT);
		g.drawString("坦克.在敌人入侵城市", 5, 72, Graphics.TOP|Graphics.LEFT);
		g.drawString("前尽量多的摧毁它们.", 5, 84, Graphics.TOP|Graphics.LEFT);
		g.drawString("当炮塔打开时投掷", 5, 96, Graphics.TOP|Graphics.LEFT);
		g.drawString("手榴弹,但要小心", 5, 108, Graphics.TOP|Graphics.LEFT);
		g.drawString("它们对您的攻击.", 5, 120, Graphics.TOP|Graphics.LEFT);
		g.drawString("在它们向您攻", 5, 132, Graphics.TOP|Graphics.LEFT);
		g.drawString("击时,尽量小", 5, 144, Graphics.TOP|Graphics.LEFT);
		g.drawString("心地躲避.", 5, 156, Graphics.TOP|Graphics.LEFT);		
	    }

	    else if(outer.state == 4) 
	    {
		//how to play
		g.drawImage(outer.menu, 0, 0, Graphics.TOP|Graphics.LEFT);
		g.setColor(255,204,0);
	
		g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.drawString("如何游戏", getWidth()/2, 45, Graphics.TOP|Graphics.HCENTER);
		g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("右键或6键: 向前移动", 5, 60, Graphics.TOP|Graphics.LEFT);
		g.drawString("左键或4键: 向后移动", 5, 72, Graphics.TOP|Graphics.LEFT);
		g.drawString("下键或8键: 用您的脚悬挂", 5, 84, Graphics.TOP|Graphics.LEFT);
		g.drawString("确认键或5键: 投掷手榴弹", 5, 96, Graphics.TOP|Graphics.LEFT);
		g.drawString("上键或2键: 再次握紧绳索", 5, 108, Graphics.TOP|Graphics.LEFT);
		g.drawString("0键: 扑向坦克或背对", 5, 120, Graphics.TOP|Graphics.LEFT);
		g.drawString("绳索", 5, 132, Graphics.TOP|Graphics.LEFT);
		g.drawString("提示: 在敌人露出头的", 5, 156, Graphics.TOP|Graphics.LEFT);
		g.drawString("时候或者之前投掷", 5, 168, Graphics.TOP|Graphics.LEFT);
		g.drawString("您的手榴弹即可.", 5, 180, Graphics.TOP|Graphics.LEFT);
	    }

	    else if(outer.state == 5) 
	    {
		//score
		g.drawImage(outer.menu, 0, 0, Graphics.TOP|Graphics.LEFT);
		g.setColor(255,204,0);
		g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("最高得分:", getWidth()/2, 50, Graphics.TOP|Graphics.HCENTER);
		// The stored tank count times 10 gives points.
		g.drawString((outer.HighScoreDisplayDB()*10)+" 分", getWidth()/2, 65, Graphics.TOP|Graphics.HCENTER);
	    }

	    else if(outer.state == 6) 
	    {
		//About game
		g.setColor(0, 0, 0);g.fillRect(0, 0, outer.width, outer.height);
		g.drawImage(outer.menu, 0, 0, Graphics.TOP|Graphics.LEFT);
		g.setColor(255,204,0);
	
		g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("关于游戏", getWidth()/2, 45, Graphics.TOP|Graphics.HCENTER);
		g.setFont(Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("版权所有 (C) Sample Studio Co.", 5, 60, Graphics.TOP|Graphics.LEFT);
		g.drawString("XYZ汉化组Sam.T汉化", 5, 72, Graphics.TOP|Graphics.LEFT);
		g.drawString("更多精彩内容请访问:", 5, 84, Graphics.TOP|Graphics.LEFT);
		g.drawString("www.xyz.example", 5, 96, Graphics.TOP|Graphics.LEFT);
	    }

	    else if(outer.state == 7) 
	    {
		// The exit entry ends the MIDlet.
		outer.destroyApp(false);
		outer.notifyDestroyed();
	    }
	    else if(outer.state == 10) //game screen
	    {
		// gamePaint 0 keeps scroll() from pausing on the first ticks, before the newly set canvas
		// is shown. A finished game (gend 1) is reset first, and a paused one continues.
		outer.gamePaint = 0;
		if(outer.gend==1) {outer.PlayAgain(); outer.gend=0;}
		outer.display.setCurrent(outer.gameCanvas);	    
	    }
	}


	/**
	 * Handles each tick outside states 10 and 15, using up a pending fire in at most one
	 * transition chosen by state and the selected entry, then repaints. FIRE on the menu opens the
	 * entry's page or toggles sound; FIRE on a page returns, since no cannot change there. Entry 1
	 * sets state 10, and this repaint lets paint switch to the game canvas.
	 */
	public void scroll1()
	{
	    if(outer.fire == 1 && outer.introStep==5) 
	    {
		outer.state = 2; 
		outer.introStep=0; outer.fire = 0;
			
	    }
	    else if(outer.fire==1 && outer.state==2 && outer.no==1) 
	    {
		outer.state=10; outer.fire = 0;
	    }
	    else if(outer.fire==1 && outer.state==2 && outer.no==2) 
	    {
		outer.state=3; outer.fire = 0;
	    }
	    else if(outer.fire==1 && outer.state==3 && outer.no==2) 
	    {
		outer.state=2; outer.fire = 0;
	    }
	    else if(outer.fire==1 && outer.state==2 && outer.no==3) 
	    {
		outer.state=4; outer.fire = 0;
	    }
	    else if(outer.fire==1 && outer.state==4 && outer.no==3) 
	    {
		outer.state=2; outer.fire = 0;
	    }
	    else if(outer.fire==1 && outer.state==2 && outer.no==4 && outer.sound == 0) 
	    {
		outer.sound=1; outer.fire = 0;
	    } 
	    else if(outer.fire==1 && outer.state==2 && outer.no==4 && outer.sound == 1) 
	    {
		outer.sound=0; outer.fire = 0;
	    } 
	    else if(outer.fire==1 && outer.state==2 && outer.no==5) 
	    {
		outer.state=5; outer.fire = 0;
	    }
	    else if(outer.fire==1 && outer.state==5 && outer.no==5) 
	    {
		outer.state=2; outer.fire = 0;
	    }
	    else if(outer.fire==1 && outer.state==2 && outer.no==6) 
	    {
		outer.state=6; outer.fire = 0;
	    }
	    else if(outer.fire==1 && outer.state==6 && outer.no==6) 
	    {
		outer.state=2; outer.fire = 0;
	    }
	    else if(outer.fire==1 && outer.state==2 && outer.no==7) 
	    {
		outer.state=7; 
	    }

	    repaint();
	}

      /**
       * UP and DOWN move the menu selection with wrap-around and keep no, selno and sely in step;
       * FIRE or SOFTKEY1 only raise fire, which scroll1() handles.
       */
      public void keyPressed(int key) 
      {
	  int gameAction = getGameAction(key);
	  
	  switch(gameAction) 
	  {
	case UP:
	    if(outer.state==2)
	    {
		if(outer.selno > 1) { outer.selno--;outer.sely = outer.sely - 20;}
		if(outer.selno <= 1) { outer.selno = 1;}
		outer.no--;
		
		if(outer.no<1)
		{ 
		    outer.fire = 0;outer.sely = 160; outer.selno = 7; outer.no = 7;
		}
	    }
	    break;
	case DOWN:
	    if(outer.state==2)
	    {
		// Example: from entry 7 (sely 160), DOWN leaves sely alone, and no becomes 8, which wraps
		// to 1 with sely 40.
		if(outer.selno <= 6) { outer.selno++;outer.sely = outer.sely + 20;}
		outer.no++;
		if(outer.no>7) 
		{
		    outer.fire = 0;
		    outer.sely = 40; outer.selno = 1; outer.no = 1;
		}	
	    }
	    break;
	case FIRE: if(outer.fire == 0) outer.fire = 1;
				break;
	default:
	    if(key == KEY_SOFTKEY1 && outer.fire == 0) outer.fire = 1;
	    break;
	  }
      }

    }

}
