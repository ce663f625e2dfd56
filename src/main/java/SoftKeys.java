/*
 * Lays out, hit-tests and draws an on-screen touch keypad in a panel running from panelTop down to
 * totalHeight, and keeps each key's pressed state in static flags. layout must run first, since
 * the hit tests and paint read the quad arrays it builds. hitTestKeys turns a touch point into a
 * key code and updates the matching flag, hitTestSide checks two zones just above the panel,
 * clearPressed resets the flags, and paint draws the panel from the current flags. All state is
 * static, so one layout is shared by every caller.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SoftKeys
{
  // Each key is a quad: x0, y0, x1, y1, x2, y2, x3, y3
  public static int[] leftKey;
  public static int[] rightKey;
  public static int[] upKey;
  public static int[] okKey;
  public static int[] downKey;
  public static int[] key7;
  public static int[] key9;
  /**
   * Pressed flags are set only by hitTestKeys and clearPressed, and paint reads them to pick each
   * key's fill colour.
   */
  public static boolean upPressed;
  public static boolean downPressed;
  public static boolean leftPressed;
  public static boolean rightPressed;
  public static boolean okPressed;
  public static boolean key7Pressed;
  public static boolean key9Pressed;
  public static int panelWidth;
  public static int panelTop;
  public static int totalWidth;
  public static int totalHeight;
  /**
   * Every layout call resets this to false, so the landscape branches in paint take effect only if
   * it is set afterwards.
   */
  public static boolean landscape = false;
  /**
   * Size of the two touch zones that hitTestSide checks above the panel.
   */
  public static int sideZoneWidth;
  public static int sideZoneHeight;

  /**
   * Splits the panel into three columns. The outer quarters become full-height left and right
   * keys; the middle half is cut into up (top quarter), a middle band (half) and down (the rest),
   * and the band is split into thirds for 7, OK and 9. Example: pW 240, pTop 200 and h 320 give
   * columns at 60 and 180 and band rows 230 to 290, with 7, OK and 9 spanning x 60-100, 100-140
   * and 140-180.
   */
  public static final void layout(int w, int h, int pW, int pTop) {
    if (landscape) {
      landscape = false;
    }

    totalWidth = w;
    totalHeight = h;
    panelWidth = pW;
    panelTop = pTop;
    int left = 0;
    int quarterW = panelWidth / 4;
    int threeQuarterW = panelWidth / 4 * 3;
    int right = panelWidth;
    int top = panelTop;
    // Integer division rounds each quarter down, so leftover rows go to the down key: a 122-row
    // panel gives quarters of 30, a band of 60 and a down key of 32.
    int midTop = top + (totalHeight - top) / 4;
    int midBot = midTop + (totalHeight - top) / 4 * 2;
    int bot = totalHeight;

    leftKey = new int[] { left, top, quarterW, top, quarterW, bot, left, bot };
    rightKey = new int[] { threeQuarterW, top, right, top, right, bot, threeQuarterW, bot };

    upKey = new int[] { quarterW, top, threeQuarterW, top, threeQuarterW, midTop, quarterW, midTop };
    // Thirds of the middle column: with a width of 120 each third is 40, and OK takes the centre
    // one.
    okKey = new int[] { quarterW + (threeQuarterW - quarterW) / 3, midTop, threeQuarterW - (threeQuarterW - quarterW) / 3, midTop, threeQuarterW - (threeQuarterW - quarterW) / 3, midBot, quarterW + (threeQuarterW - quarterW) / 3, midBot };
    downKey = new int[] { quarterW, midBot, threeQuarterW, midBot, threeQuarterW, bot, quarterW, bot };

    key7 = new int[] { quarterW, midTop, threeQuarterW - 2 * (threeQuarterW - quarterW) / 3, midTop, threeQuarterW - 2 * (threeQuarterW - quarterW) / 3, midBot, quarterW, midBot };
    key9 = new int[] { quarterW + 2 * (threeQuarterW - quarterW) / 3, midTop, threeQuarterW, midTop, threeQuarterW, midBot, quarterW + 2 * (threeQuarterW - quarterW) / 3, midBot };
  }

  /**
   * Indices 0 and 2 give a key's x range and 3 and 5 its y range, compared strictly, so a touch on
   * a shared border hits no key. The quads built by layout don't overlap, so at most one flag
   * changes; 0 is returned when no key is hit.
   */
  public static final int hitTestKeys(int lastX, int lastY, int action) {
    int keyCode = 0;

    if (lastX > upKey[0] && lastX < upKey[2] && lastY > upKey[3] && lastY < upKey[5]) {
      // action 0 marks press; any other value releases the key while still returning its code.
      upPressed = (action == 0);
      keyCode = -1;
    }
    if (lastX > downKey[0] && lastX < downKey[2] && lastY > downKey[3] && lastY < downKey[5]) {
      downPressed = (action == 0);
      keyCode = -2;
    }
    if (lastX > leftKey[0] && lastX < leftKey[2] && lastY > leftKey[3] && lastY < leftKey[5]) {
      leftPressed = (action == 0);
      keyCode = -3;
    }
    if (lastX > rightKey[0] && lastX < rightKey[2] && lastY > rightKey[3] && lastY < rightKey[5]) {
      rightPressed = (action == 0);
      keyCode = -4;
    }
    if (lastX > okKey[0] && lastX < okKey[2] && lastY > okKey[3] && lastY < okKey[5]) {
      okPressed = (action == 0);
      keyCode = -5;
    }
    if (lastX > key7[0] && lastX < key7[2] && lastY > key7[3] && lastY < key7[5]) {
      key7Pressed = (action == 0);
      // 55 and 57 are the character codes of '7' and '9', unlike the negative codes of the
      // direction keys.
      keyCode = 55;
    }
    if (lastX > key9[0] && lastX < key9[2] && lastY > key9[3] && lastY < key9[5]) {
      key9Pressed = (action == 0);
      keyCode = 57;
    }
    return keyCode;
  }

  /**
   * Passing true leaves all flags as they are.
   */
  public static final void clearPressed(boolean dontClear) {
    if (dontClear) {
      return;
    }

    upPressed = downPressed = leftPressed = rightPressed = okPressed = key7Pressed = key9Pressed = false;
  }

  public static final void setSideZone(int w, int h) {
    sideZoneWidth = w;
    sideZoneHeight = h;
  }

  /**
   * Returns -6 for the left zone and -7 for the right, both ending at panelTop, or 0 otherwise; no
   * pressed flag changes here.
   */
  public static final int hitTestSide(int lastX, int lastY, int action) {
    int keyCode = 0;

    if (lastX > 0 && lastX < sideZoneWidth && lastY > panelTop - sideZoneHeight && lastY < panelTop)
    {
      keyCode = -6;
    }
    if (lastX > panelWidth - sideZoneWidth && lastX < panelWidth && lastY > panelTop - sideZoneHeight && lastY < panelTop)
    {
      keyCode = -7;
    }
    return keyCode;
  }

  /**
   * Clips to and clears the panel, then draws each key as an outline inset 1 px, a fill inset 2 px
   * in the pressed or unpressed colour, and a centred label or arrow. The clip stays set after
   * return.
   */
  public static final void paint(Graphics g) {
    if (landscape) {
      // In landscape the panel is the area right of panelWidth and above panelTop.
      g.setClip(panelWidth, 0, totalWidth - panelWidth, panelTop);
      g.setColor(0);
      g.fillRect(panelWidth, 0, totalWidth - panelWidth, panelTop);
    } else {
      g.setClip(0, panelTop, panelWidth, totalHeight - panelTop);
      g.setColor(0);
      g.fillRect(0, panelTop, panelWidth, totalHeight - panelTop);
    }
    g.setColor(12236470);
    g.drawRoundRect(okKey[0] + 1, okKey[1] + 1, okKey[2] - okKey[0] - 2, okKey[5] - okKey[3] - 2, 10, 10);

    g.drawRoundRect(upKey[0] + 1, upKey[1] + 1, upKey[2] - upKey[0] - 2, upKey[5] - upKey[3] - 2, 10, 10);

    g.drawRoundRect(downKey[0] + 1, downKey[1] + 1, downKey[2] - downKey[0] - 2, downKey[5] - downKey[3] - 2, 10, 10);

    g.drawRoundRect(leftKey[0] + 1, leftKey[1] + 1, leftKey[2] - leftKey[0] - 2, leftKey[5] - leftKey[3] - 2, 10, 10);

    g.drawRoundRect(rightKey[0] + 1, rightKey[1] + 1, rightKey[2] - rightKey[0] - 2, rightKey[5] - rightKey[3] - 2, 10, 10);

    g.drawRoundRect(key7[0] + 1, key7[1] + 1, key7[2] - key7[0] - 2, key7[5] - key7[3] - 2, 10, 10);

    g.drawRoundRect(key9[0] + 1, key9[1] + 1, key9[2] - key9[0] - 2, key9[5] - key9[3] - 2, 10, 10);

    // The pressed fill is the lighter of the two.
    int pressedColor = 13289929;
    int unpressedColor = 4867654;
    g.setColor(upPressed ? pressedColor : unpressedColor);
    g.fillRoundRect(upKey[0] + 2, upKey[1] + 2, upKey[2] - upKey[0] - 4, upKey[5] - upKey[3] - 4, 10, 10);

    g.setColor(downPressed ? pressedColor : unpressedColor);
    g.fillRoundRect(downKey[0] + 2, downKey[1] + 2, downKey[2] - downKey[0] - 4, downKey[5] - downKey[3] - 4, 10, 10);

    g.setColor(leftPressed ? pressedColor : unpressedColor);
    g.fillRoundRect(leftKey[0] + 2, leftKey[1] + 2, leftKey[2] - leftKey[0] - 4, leftKey[5] - leftKey[3] - 4, 10, 10);

    g.setColor(rightPressed ? pressedColor : unpressedColor);
    g.fillRoundRect(rightKey[0] + 2, rightKey[1] + 2, rightKey[2] - rightKey[0] - 4, rightKey[5] - rightKey[3] - 4, 10, 10);

    g.setColor(okPressed ? pressedColor : unpressedColor);
    g.fillRoundRect(okKey[0] + 2, okKey[1] + 2, okKey[2] - okKey[0] - 4, okKey[5] - okKey[3] - 4, 10, 10);

    g.setColor(key7Pressed ? pressedColor : unpressedColor);
    g.fillRoundRect(key7[0] + 2, key7[1] + 2, key7[2] - key7[0] - 4, key7[5] - key7[3] - 4, 10, 10);

    g.setColor(key9Pressed ? pressedColor : unpressedColor);
    g.fillRoundRect(key9[0] + 2, key9[1] + 2, key9[2] - key9[0] - 4, key9[5] - key9[3] - 4, 10, 10);

    // White labels centred with a top-left anchor: x = left + (width - text width) / 2.
    g.setColor(16777215);
    Font mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(mainFont);
    g.drawString("OK", okKey[0] + (okKey[2] - okKey[0] - mainFont.stringWidth("OK")) / 2, okKey[1] + (okKey[5] - okKey[3] - mainFont.getHeight()) / 2, 0);

    g.drawString("7", key7[0] + (key7[2] - key7[0] - mainFont.stringWidth("7")) / 2, key7[1] + (key7[5] - key7[3] - mainFont.getHeight()) / 2, 0);

    g.drawString("9", key9[0] + (key9[2] - key9[0] - mainFont.stringWidth("9")) / 2, key9[1] + (key9[5] - key9[3] - mainFont.getHeight()) / 2, 0);

    // Up and down arrows have their apex at the key's middle and a base inset by triOuterPad on
    // each side; on a 120 px key the base spans 40 px.
    int triOuterPad = 40;
    int triInnerPad = 4;
    if (landscape) {
      triOuterPad = 20;
      triInnerPad = 20;
    }
    g.fillTriangle(upKey[0] + (upKey[2] - upKey[0]) / 2, upKey[1] + triInnerPad, upKey[0] + triOuterPad, upKey[5] - triInnerPad, upKey[2] - triOuterPad, upKey[5] - triInnerPad);

    g.fillTriangle(downKey[0] + (downKey[2] - downKey[0]) / 2, downKey[5] - triInnerPad, downKey[0] + triOuterPad, downKey[1] + triInnerPad, downKey[2] - triOuterPad, downKey[1] + triInnerPad);

    // Left and right arrows point outward, with a base 20 px in from the key's top and bottom.
    int sideTriPad = 20;
    if (landscape) {
      sideTriPad = 6;
    }
    g.fillTriangle(leftKey[0] + sideTriPad, leftKey[1] + (leftKey[5] - leftKey[3]) / 2, leftKey[2] - sideTriPad, leftKey[3] + 20, leftKey[2] - sideTriPad, leftKey[5] - 20);

    g.fillTriangle(rightKey[2] - sideTriPad, rightKey[1] + (rightKey[5] - rightKey[3]) / 2, rightKey[0] + sideTriPad, rightKey[3] + 20, rightKey[0] + sideTriPad, rightKey[5] - 20);
  }
}
