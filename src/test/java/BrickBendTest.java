/*
 * Runs the BrickBend MIDlet in a headless emulator and checks its Board by calling keyPressed
 * directly and reading its fields. A one-time setup waits until the Board is the current screen
 * and records its opening state. Every test then works on that one shared board, comparing a
 * string of score, result, column, aim and bricks. The after-hook returns the board to a fresh
 * game before the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class BrickBendTest {
  /**
   * The expected opening state is score 0, no result, column 3 and aim 1, with 35 bricks cycling
   * 1, 2, 3.
   */
  static final String START = "0 null 3 1 [1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3,"
      + " 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2, 3, 1, 2]";
  static MIDlet midlet;
  static BrickBend.Board board;
  static String started;

  @BeforeClass
  public static void start() throws Exception {
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BrickBend"});
    // Polls at most 100 times with 50 ms sleeps, about five seconds; if no Board appears, board
    // stays null.
    for (int i = 0; i < 100 && board == null; i++) {
      midlet = MIDletBridge.getCurrentMIDlet();
      if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof BrickBend.Board) {
        board = (BrickBend.Board) Display.getDisplay(midlet).getCurrent();
      }
      else {
        Thread.sleep(50);
      }
    }
    started = state();
  }

  static String state() {
    return board.score + " " + board.result + " " + board.col + " " + board.dir + " " + Arrays.toString(board.bricks);
  }

  static void press(int... codes) {
    for (int code : codes) {
      board.keyPressed(code);
    }
  }

  /** Plays again by the game's own path: once a game has a result, fire restarts it. */
  @After
  public void again() {
    // Setting a result makes the next fire restart rather than shoot, so each test starts from
    // START whatever the last one left.
    board.result = "Clear! OK: again";
    press(Canvas.KEY_NUM5);
  }

  @Test
  public void startShowsNewGameAndPaints() {
    assertEquals(START, started);
    Image screen = Image.createImage(board.getWidth(), board.getHeight());
    board.paint(screen.getGraphics());
    assertEquals(128, board.unit);
    assertEquals(24, board.left);
    assertEquals(24, board.top);
    int[] brickAndCannon = new int[2];
    screen.getRGB(brickAndCannon, 0, 1, 28, 28, 1, 1);
    screen.getRGB(brickAndCannon, 1, 1, 82, 145, 1, 1);
    assertEquals(BrickBend.Board.rose, brickAndCannon[0]);
    assertEquals(BrickBend.Board.mint, brickAndCannon[1]);
  }

  @Test
  public void moveStepsOneColumnAndWraps() {
    press(Canvas.KEY_NUM6);
    assertEquals(4, board.col);
    press(Canvas.KEY_NUM4, board.getKeyCode(Canvas.LEFT));
    assertEquals(2, board.col);
    // Columns run 0 to 6 and wrap: three left steps from 2 go through 1 and 0 to 6, and one right
    // step from 6 gives 0.
    press(Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM4);
    assertEquals(6, board.col);
    press(board.getKeyCode(Canvas.RIGHT));
    assertEquals(0, board.col);
  }

  @Test
  public void upAndDownBothMirrorTheAim() {
    press(Canvas.KEY_NUM2);
    assertEquals(-1, board.dir);
    press(Canvas.KEY_NUM8);
    assertEquals(1, board.dir);
  }

  @Test
  public void fireRemovesTheFirstBrickOnTheReflectedPath() {
    // Hit indices fall by 8 from 33 to 1, then rise by 8 from 7 to 31. Each shot empties one brick
    // and adds one to the score. A tenth shot leaves the state unchanged.
    int[] order = {33, 25, 17, 9, 1, 7, 15, 23, 31};
    for (int i = 0; i < order.length; i++) {
      press(Canvas.KEY_NUM5);
      assertEquals(0, board.bricks[order[i]]);
      assertEquals(i + 1, board.score);
    }
    String before = state();
    press(Canvas.KEY_NUM5);
    assertEquals(before, state());
  }

  @Test
  public void clearingEveryBrickEndsTheGameAndFirePlaysAgain() {
    for (int col = 0; col < 7; col++) {
      for (int aim = 0; aim < 2; aim++) {
        // Starting at -1 makes the first shot always fire; the loop stops once a shot no longer
        // raises the score or the game ends.
        for (int score = -1; score != board.score && board.result == null; ) {
          score = board.score;
          press(Canvas.KEY_NUM5);
        }
        press(Canvas.KEY_NUM2);
      }
      press(Canvas.KEY_NUM6);
    }
    assertEquals(35, board.score);
    assertEquals("Clear! OK: again", board.result);
    String cleared = state();
    // Once the game has a result, move and aim keys change nothing and only fire starts a new
    // game.
    press(Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM8);
    assertEquals(cleared, state());
    press(Canvas.KEY_NUM5);
    assertEquals(START, state());
  }

  @Test
  public void pauseAndResumeKeepTheSameBoard() throws Exception {
    press(Canvas.KEY_NUM6, Canvas.KEY_NUM5);
    String played = state();
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    MIDletBridge.getMIDletAccess(midlet).startApp();
    Thread.sleep(500); // setCurrent shows the screen on the emulator's event thread
    assertSame(board, Display.getDisplay(midlet).getCurrent());
    assertEquals(played, state());
  }

  @Test
  public void unusedKeysChangeNothing() {
    press(Canvas.KEY_NUM1, Canvas.KEY_POUND, -6);
    assertEquals(START, state());
  }
}
