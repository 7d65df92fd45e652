/*
 * Runs a one-screen game: key presses move a cannon across seven columns, flip its horizontal aim,
 * or fire a shot that is traced step by step over a 7 by 5 brick grid. Each recognised key goes
 * through input, which either changes play state or restarts after a clear, and then repaints.
 * Layout fields are set only in paint.
 */
import com.kddi.system.PhoneSystem;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// BrickBend：1画面のブロック崩し風ゲームです。
// 左右で砲台を動かし、上下で撃ち出す向きを切り替え、決定で壁に反射する弾を撃って上方の色分け5段ブロックを消します。
public class BrickBend extends MIDlet {
  /**
   * Created on the first start and kept, so resuming shows the same game.
   */
  private Board board;

  public void startApp() {
    if (board == null) {
      board = new Board();
    }
    Display.getDisplay(this).setCurrent(board);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean forced) {
  }

  static class Board extends Canvas {
    static final int night = 0xFF0D152A;
    static final int tile = 0xFF253953;
    static final int mint = 0xFF4FE2C2;
    static final int gold = 0xFFFFC356;
    static final int rose = 0xFFFF527B;
    static final int blue = 0xFF6194FF;
    static final int white = 0xFFF3FAFB;

    /**
     * Pixel layout of the square play area, computed in paint and read by box.
     */
    int left;
    int top;
    int unit;
    int score;
    /**
     * Null while playing; once set, only fire restarts the game.
     */
    String result;
    String help = "Aim up and fire";
    /**
     * Row-major 7 by 5 grid; zero means removed, 1 to 3 pick the colour.
     */
    int[] bricks;
    int col;
    int dir;

    void label(Graphics g, String text, int x, int y) {
      g.drawString(text, x, y, Graphics.LEFT | Graphics.BASELINE);
    }

    public void keyPressed(int code) {
      // 端末のキー状態ビット: 0x1000 上, 0x2000 左, 0x4000 右, 0x8000 下
      int key = PhoneSystem.getKeyState(false);
      int action = getGameAction(code);
      if ((key & 0x2000) != 0 || code == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
        input(-1, 0);
      }
      else if ((key & 0x4000) != 0 || code == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
        input(1, 0);
      }
      else if ((key & 0x1000) != 0 || code == Canvas.KEY_NUM2 || action == Canvas.UP) {
        input(0, -1);
      }
      else if ((key & 0x8000) != 0 || code == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
        input(0, 1);
      }
      else if (code == Canvas.KEY_NUM5 || action == Canvas.FIRE) {
        input(0, 0);
      }
    }

    Board() {
      reset();
    }

    void input(int move, int aim) {
      if (result == null) {
        play(move, aim);
      }
      else if (move == 0 && aim == 0) {
        result = null;
        score = 0;
        reset();
      }
      repaint();
    }

    int wrap(int v, int n) {
      // Works for v down to -n: moving left from column 0 gives (-1+7)%7 = 6.
      return (v + n) % n;
    }

    void box(Graphics g, int x, int y, int w, int h, int color) {
      g.setColor(color);
      // Coordinates are percentages of unit, and sizes round up: with unit 120, a width of 12
      // becomes 15 pixels, not 14.
      g.fillRect(left + x * unit / 100, top + y * unit / 100, (w * unit + 99) / 100, (h * unit + 99) / 100);
    }

    public void paint(Graphics g) {
      int w = getWidth();
      int h = getHeight();
      // Leaves room for the title above the square and the status line below it.
      unit = Math.min(w - 6, h - 48);
      left = (w - unit) / 2;
      top = (h - unit) / 2;
      g.setColor(night);
      g.fillRect(0, 0, w, h);
      g.setColor(white);
      label(g, "BrickBend", left, top - 6);
      g.setColor(gold);
      label(g, Integer.toString(score), left + unit - 26, top - 6);
      draw(g);
      g.setColor(result == null ? mint : gold);
      label(g, result == null ? help : result, left, top + unit + 19);
    }

    void reset() {
      bricks = new int[35];
      col = 3;
      dir = 1;
      for (int i = 0; i < bricks.length; i++) {
        bricks[i] = 1 + i % 3;
      }
    }

    void play(int move, int aim) {
      if (move != 0) {
        col = wrap(col + move, 7);
        return;
      }
      if (aim != 0) {
        // Up and down both mirror the horizontal direction.
        dir = -dir;
        return;
      }
      int x = col;
      int y = 8;
      int dx = dir;
      int dy = -1;
      // Sixteen steps carry the shot from row 8 up to row 0 and back down, and a miss changes
      // nothing. From column 3 aiming right, it reflects at column 6 and first reaches the grid at
      // column 5, row 4, which is index 33.
      for (int i = 0; i < 16; i++) {
        if (x + dx < 0 || x + dx > 6) {
          dx = -dx;
        }
        x += dx;
        y += dy;
        int b = x + y * 7;
        // The y test comes first, so rows 5 to 8 never index past the array. Each hit scores one,
        // so 35 means every brick is gone.
        if (y < 5 && bricks[b] != 0) {
          bricks[b] = 0;
          if (++score == 35) {
            result = "Clear! OK: again";
          }
          return;
        }
        if (y == 0) {
          dy = 1;
        }
      }
    }

    void draw(Graphics g) {
      for (int i = 0; i < bricks.length; i++) {
        int b = bricks[i];
        if (b != 0) {
          box(g, 2 + i % 7 * 14, 2 + i / 7 * 11, 12, 9,
              b == 1 ? rose : b == 2 ? blue : gold);
        }
      }
      // 砲台と、弾道の先3マス分の予測点を描きます。
      box(g, 2 + col * 14, 93, 12, 5, mint);
      int x = col;
      int y = 91;
      int dx = dir;
      for (int i = 1; i < 4; i++) {
        if (x + dx < 0 || x + dx > 6) {
          dx = -dx;
        }
        x += dx;
        // Offset 6 centres the 4-wide dot in a 12-wide cell. The dots repeat the first three steps
        // that play simulates.
        box(g, 6 + x * 14, y - i * 11, 4, 4, white);
      }
    }
  }
}
