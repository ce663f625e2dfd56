/*
 * Checks SoftKeys hit testing on the layout GameCanvas uses for a 240 by 400 screen: the code and
 * pressed flag of each panel key, the borders of the keys, and the two side zones above the panel.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SoftKeysTest {
  @Before
  public void layOut() {
    // As the game lays out a 240 by 400 screen: the panel below 240, side zones 60 by 24.
    SoftKeys.layout(240, 400, 240, 240);
    SoftKeys.setSideZone(60, 24);
    // The pressed flags are static, so each test starts with no flag lit.
    SoftKeys.clearPressed(false);
  }

  @Test
  public void eachKeyGivesItsCodeAndLightsWhileTouched() {
    int[][] keys = { SoftKeys.upKey, SoftKeys.downKey, SoftKeys.leftKey, SoftKeys.rightKey, SoftKeys.okKey, SoftKeys.key7, SoftKeys.key9 };
    int[] codes = { -1, -2, -3, -4, -5, 55, 57 };
    for (int i = 0; i < keys.length; i++) {
      // The midpoint of elements 0 and 2 and of elements 3 and 5 lies inside the key; action 0
      // lights its flag, and action 1 returns the same code and clears it.
      int x = (keys[i][0] + keys[i][2]) / 2;
      int y = (keys[i][3] + keys[i][5]) / 2;
      assertEquals(codes[i], SoftKeys.hitTestKeys(x, y, 0));
      assertEquals(1, lit());
      assertEquals(codes[i], SoftKeys.hitTestKeys(x, y, 1));
      assertEquals(0, lit());
    }
  }

  @Test
  public void edgesAndThePlayFieldAreNoKey() {
    assertEquals(0, SoftKeys.hitTestKeys(SoftKeys.upKey[0], 250, 0));
    assertEquals(0, SoftKeys.hitTestKeys(120, SoftKeys.upKey[5], 0));
    assertEquals(0, SoftKeys.hitTestKeys(120, 100, 0));
    assertEquals(0, lit());
  }

  @Test
  public void sideZonesSitAboveThePanelAtItsEdges() {
    // y 230 lies within 24 pixels above the panel's top at 240, while 210 and 250 lie outside; x
    // 10 and 230 lie within 60 pixels of the left and right edges.
    assertEquals(-6, SoftKeys.hitTestSide(10, 230, 0));
    assertEquals(-7, SoftKeys.hitTestSide(230, 230, 0));
    assertEquals(0, SoftKeys.hitTestSide(120, 230, 0));
    assertEquals(0, SoftKeys.hitTestSide(10, 250, 0));
    assertEquals(0, SoftKeys.hitTestSide(10, 210, 0));
  }

  private static int lit() {
    boolean[] flags = { SoftKeys.upPressed, SoftKeys.downPressed, SoftKeys.leftPressed, SoftKeys.rightPressed, SoftKeys.okPressed, SoftKeys.key7Pressed, SoftKeys.key9Pressed };
    int n = 0;
    for (boolean f : flags) {
      n += f ? 1 : 0;
    }
    return n;
  }
}
