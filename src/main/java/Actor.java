/*
 * Models a game object in fixed-point world units (256 per tile) that can be linked into follower
 * chains, sized from animation frames, bounced off solid tiles and projected to the screen. A head
 * actor drives its chain: attachTo links a follower after a parent, and moveAndCollide calls
 * updateFromParent on the follower, which copies position and velocity and recurses down the next
 * links. Each step, syncLast or setPosition must record lastX and lastY before posX and posY
 * change, because moveInTiles measures the move against them. loadFrame feeds setBounds and
 * setHitBox, whose arrays the overlap, touch and visibility tests read.
 */
import javax.microedition.lcdui.Graphics;

public class Actor extends Entity {
  // Shift that converts fixed-point coordinates to tile units.
  private static int tileShift = 8;
  /**
   * Mode value: 1 lets paint walk the follower chain, and 3 makes updateCell skip the cell update
   * and moveAndCollide test visibility at a zero offset.
   */
  public int state = 0;
  /**
   * Following actor in the chain; each follower's parent points back at the actor whose next it
   * is.
   */
  public Actor next;
  public Actor parent;
  public int spawnX;
  public int spawnY;
  /**
   * Offset from the parent, re-added on every updateFromParent.
   */
  public int offsetX;
  public int offsetY;
  /**
   * Frame anchor set by loadFrame and subtracted from the position for screen and cell placement.
   */
  public int mapX;
  public int mapY;
  /**
   * Position before the current move; moveInTiles compares tiles against it.
   */
  public int lastX;
  public int lastY;
  /**
   * Cell bitmask: maskX shifted left by the tile column.
   */
  public int cellX;
  public int cellY;
  public int velX;
  public int velY;
  /**
   * Rebound scale in 1/256 steps: 256 keeps full speed on a bounce, 128 halves it.
   */
  public int friction;
  public int pivotX;
  public int pivotY;
  public int frame;
  public int screenX;
  public int screenY;
  public int maxSpeed;
  /**
   * All-ones mask built by computeMask from the bounds size.
   */
  public int maskX;
  public int maskY;
  // x, y, width, height, half width, half height
  public int[] bounds = new int[] { 0, 0, 0, 0, 0, 0 };
  // x, y, half width, height, half height
  public int[] hitBox = new int[] { 0, 0, 0, 0, 0 };
  public int layer;
  public int weight;
  public int priority;
  public int variant;
  public boolean visible;
  public boolean frozen;
  /**
   * Set when a downward move lands on a solid tile slowly enough; in this class only attachTo
   * clears it.
   */
  public boolean bounced;
  public boolean pendingRemoval;
  public boolean alive;
  public Actor queued;

  public Actor() {
    this.maxSpeed = 10;
    this.frozen = false;
    this.priority = 0;
  }

  public void clearNext() {
    this.next = null;
  }

  /**
   * Call before changing posX or posY each step, so moveInTiles sees only that step's motion.
   */
  public final void syncLast() {
    this.lastX = posX;
    this.lastY = posY;
  }

  /**
   * Followers and state-3 actors keep their cell; others get it from the anchored position.
   * Example: maskX 15 and posX - mapX = 600 give column 2, so cellX = 60.
   */
  public void updateCell() {
    if (this.parent == null && this.state != 3) {
      this.cellX = this.maskX << (posX - this.mapX >> tileShift);
      this.cellY = this.maskY << (posY - this.mapY >> tileShift);
    }
    this.queued = null;
  }

  /**
   * Repositions the follower chain, then sets visible from a bounds test against Level.viewBounds;
   * screen coordinates are refreshed only for visible actors.
   */
  public void moveAndCollide() {
    int screenOffX = 0;
    int screenOffY = 0;

    if (this.state != 3) {
      screenOffX = posX - this.mapX;
      screenOffY = posY - this.mapY;
    }

    // Followers are placed from this actor's current position before the head's own visibility
    // test.
    if (this.next != null) {
      this.next.updateFromParent();
    }

    if (Entity.checkBounds(this.bounds, screenOffX, screenOffY, Level.viewBounds)) {
      this.visible = true;
      updateScreenPos();
    } else {
      this.visible = false;
    }
  }

  /**
   * Copies the parent's velocity and position plus this actor's own offset, then recurses down the
   * chain, so a chain of n actors is updated in one call from its head.
   */
  public final void updateFromParent() {
    this.frozen = false;
    this.velX = this.parent.velX;
    this.velY = this.parent.velY;
    posX = this.parent.posX + this.offsetX;
    posY = this.parent.posY + this.offsetY;

    this.cellX = this.maskX << (posX >> tileShift);
    this.cellY = this.maskY << (posY >> tileShift);

    updateScreenPos();
    if (this.next != null) {
      this.next.updateFromParent();
    }
  }

  /**
   * Walks the chain from a head without drawing anything itself; a call with paintSelf true on a
   * follower stops at once, so only heads start the walk.
   */
  public void paintTree(Graphics g, boolean paintSelf) {
    if (paintSelf && this.parent != null) {
      return;
    }
    if (this.next != null) {
      this.next.paintTree(g, false);
    }
  }

  /**
   * Only state 1 walks the followers; the actor itself draws nothing here.
   */
  public void paint(Graphics g) {
    if (this.state == 1 && this.next != null) {
      this.next.paintTree(g, false);
    }
  }

  /**
   * Offsets and bounds are looked up at id + 1, and id -1 selects the default bounds. Offsets fall
   * back to defaultOffsets, and mapX/mapY change only when a first offset pair exists; the bounds
   * array must hold four entries.
   */
  public void loadFrame(Animation anim, int id, boolean resetHitBox) {
    if (anim != null) {
      this.frame = id;
      short[][] offset;
      if ((offset = anim.getOffsets(id + 1)) == null) {
        offset = anim.defaultOffsets;
      }
      if (offset != null && offset[0] != null) {
        this.mapX = offset[0][0];
        this.mapY = offset[0][1];
      }

      short[] bounds;
      if (id == -1) {
        bounds = anim.defaultBounds;
      } else {
        bounds = anim.getBounds(id + 1);
      }

      // Frame bounds are in screen pixels; multiplying by 256/48 gives world units, the inverse of
      // updateScreenPos. Example: 24 px becomes 6144 / 48 = 128.
      setBounds((bounds[0] << 8) / 48, (bounds[1] << 8) / 48, (bounds[2] << 8) / 48, (bounds[3] << 8) / 48, resetHitBox);
    }
  }

  /**
   * Stores the bounds with precomputed halves: w 100 and h 60 give 50 and 30.
   */
  public final void setBounds(int x, int y, int w, int h, boolean resetHitBox) {
    this.bounds[0] = x;
    this.bounds[1] = y;
    this.bounds[2] = w;
    this.bounds[3] = h;
    this.bounds[4] = w >> 1;
    this.bounds[5] = h >> 1;

    if (resetHitBox) {
      // The full width is passed because setHitBox halves it itself.
      setHitBox(0, 0, this.bounds[2], h);
    }
  }

  /**
   * Stores half the width plus the full and half height; overlapsBox and touches read the x offset
   * and the two halves.
   */
  public final void setHitBox(int x, int y, int w, int h) {
    this.hitBox[0] = x;
    this.hitBox[1] = y;
    this.hitBox[2] = w >> 1;
    this.hitBox[3] = h;
    this.hitBox[4] = h >> 1;
  }

  /**
   * Width 300 gives shiftW = 1 + 1 = 2, so maskX = (4 << 2) - 1 = 15; widths of 7168 units or more
   * overflow the int shift.
   */
  public final void computeMask() {
    int shiftW = 1 + (this.bounds[2] >> tileShift);
    int shiftH = 1 + (this.bounds[3] >> tileShift);
    this.maskX = (1 << 2 << shiftW) - 1;
    this.maskY = (1 << 2 << shiftH) - 1;
  }

  /**
   * Setting lastX/lastY too means the next moveInTiles sees no movement, so a placement never
   * bounces.
   */
  public final void setPosition(int x, int y, boolean resetSpawn) {
    posX = x; posY = y;
    this.lastX = x;
    this.lastY = y;
    if (resetSpawn) {
      this.spawnX = x;
      this.spawnY = y;
    }
  }

  public final void setVelocity(int vx, int vy) {
    this.velX = vx;
    this.velY = vy;
  }

  public void setLayer(int layer) {
    this.layer = layer;
  }

  /**
   * World units map to pixels at 48 per 256: posX - mapX = 512 gives 96 px before the camera and
   * origin shifts.
   */
  public final void updateScreenPos() {
    this.screenX = ((posX - this.mapX) * 48 >> 8) - Level.cameraX + GameCanvas.originX;
    this.screenY = ((posY - this.mapY) * 48 >> 8) - Level.cameraY + GameCanvas.originY;
  }

  public final void attachTo(Actor parent, int offX, int offY) {
    // Inserts this actor between parent and the parent's old follower rather than replacing it.
    if (parent.next != null) {
      parent.next.parent = this;
      this.next = parent.next;
      parent.next = this;
      this.parent = parent;
    } else {
      parent.next = this;
      this.parent = parent;
    }

    this.offsetX = offX;
    this.offsetY = offY;

    // Position and velocity are synced now so the follower is correct before the next
    // updateFromParent.
    posX = parent.posX + offX;
    posY = parent.posY + offY;

    this.velX = parent.velX;
    this.velY = parent.velY;
    this.bounced = false;
  }

  /**
   * Clears only the parent's link; followers after this actor stay linked to it, and an actor
   * without a parent is left unchanged.
   */
  public final void detach() {
    if (this.parent != null) {
      this.parent.next = null;
      this.parent = null;
    }
  }

  /**
   * Cuts the chain after this actor and returns the removed follower, or null when there was none.
   */
  public final Actor unlinkNext() {
    Actor removed = null;
    if (this.next != null) {
      this.next.parent = null;
      removed = this.next;
      this.next = null;
    }
    return removed;
  }

  /**
   * Box test: the centres must be closer than the sum of the half sizes on both axes. Example:
   * half widths 50 and 30 overlap while the x centres are within 80.
   */
  public final boolean overlapsBox(Actor other) {
    int aCentreX = posX + this.hitBox[0];
    int bCentreX = other.posX + other.hitBox[0];
    if (Math.abs(bCentreX - aCentreX) <= this.hitBox[2] + other.hitBox[2]) {

      // The vertical centre sits half a box height above posY plus the frame anchor.
      int aCentreY = posY + this.mapY - this.hitBox[4];
      int bCentreY = other.posY + other.mapY - other.hitBox[4];
      if (Math.abs(bCentreY - aCentreY) <= this.hitBox[4] + other.hitBox[4]) {
        return true;
      }
    }
    return false;
  }

  public boolean onCollide(Actor other) {
    return false;
  }

  /**
   * Point-in-box test: whether the other actor's position lies inside this actor's box, whose
   * vertical centre here leaves out mapY.
   */
  public final boolean touches(Actor other) {
    int aCentreX = posX + this.hitBox[0];
    int aCentreY = posY - this.hitBox[4];

    if (Math.abs(other.posX - aCentreX) <= this.hitBox[2]) {
      if (Math.abs(other.posY - aCentreY) <= this.hitBox[4]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Handles a move that changed tile since lastX/lastY and returns true if a solid tile was hit.
   * Only the destination tile and, for diagonal moves, its side neighbours are tested.
   */
  public final boolean moveInTiles(int maxBounceSpeed) {
    int tileX = posX >> 8;
    int tileY = posY >> 8;
    int lastTileX = this.lastX >> 8;
    int lastTileY = this.lastY >> 8;
    int dx = posX - this.lastX;
    int dy = posY - this.lastY;

    if (tileX == lastTileX && tileY == lastTileY)
      return false;
    if (tileX != lastTileX && tileY != lastTileY) {
      // Diagonal move: decide which tile edge was crossed first.
      int edgeX = (tileX < lastTileX) ? ((lastTileX << 8) + 1) : ((lastTileX + 1 << 8) + 1);
      int edgeY = (tileY < lastTileY) ? ((lastTileY << 8) + 1) : ((lastTileY + 1 << 8) + 1);
      // Sign of this cross product picks which edge the path crossed first; it is flipped when
      // moving down so the same test serves both directions.
      int side = Math.abs(edgeX - this.lastX) * dy - (edgeY - this.lastY) * Math.abs(dx);
      if (tileY > lastTileY) {
        side = -side;
      }
      // A positive side tries the horizontal neighbour (tileX, lastTileY) first; if it is solid,
      // the vertical neighbour (lastTileX, tileY) is tried too, otherwise the diagonal tile
      // decides a Y bounce.
      if (side > 0) {
        if (bounceX(tileX, lastTileX, lastTileY)) {
          bounceY(lastTileX, tileY, lastTileY, maxBounceSpeed);
          return true;
        }
        return bounceY(tileX, tileY, lastTileY, maxBounceSpeed);
      }

      // Otherwise the vertical neighbour is tried first, then either the horizontal neighbour or
      // the diagonal tile for an X bounce.
      if (bounceY(lastTileX, tileY, lastTileY, maxBounceSpeed)) {
        bounceX(tileX, lastTileX, lastTileY);
        return true;
      }
      return bounceX(tileX, lastTileX, tileY);
    }

    if (tileX != lastTileX) {
      return bounceX(tileX, lastTileX, tileY);
    }
    return bounceY(tileX, tileY, lastTileY, maxBounceSpeed);
  }

  private boolean bounceX(int tileX, int lastTileX, int tileY) {
    if (Level.isSolid(tileX, tileY)) {
      if (lastTileX < tileX) {
        // Moving right from tile 2 leaves posX = 767, the last unit of that tile.
        posX = (lastTileX + 1 << 8) - 1;
      } else {
        posX = (lastTileX << 8) + 1;
      }
      // Example: velX 40 with friction 128 becomes -20.
      this.velX = -(this.velX * this.friction >> 8);
      return true;
    }
    return false;
  }

  private boolean bounceY(int tileX, int tileY, int lastTileY, int maxBounceSpeed) {
    if (Level.isSolid(tileX, tileY)) {
      // Reflection comes first, so the bounced threshold compares the already reduced speed.
      this.velY = -(this.velY * this.friction >> 8);
      if (lastTileY < tileY) {
        posY = (lastTileY + 1 << 8) - 1;
        if (Math.abs(this.velY) <= maxBounceSpeed) {
          this.bounced = true;
        }
        return true;
      }
      // Upward hits snap just below the ceiling and never set bounced.
      posY = (lastTileY << 8) + 1;
      return true;
    }
    return false;
  }

  /**
   * Returns -1 for null; differences beyond 46340 units make the int square overflow.
   */
  public final int distanceSquared(Actor other) {
    if (other != null) {
      int dx = posX - other.posX;
      int dy = posY - other.posY;
      return dx * dx + dy * dy;
    }
    return -1;
  }
}
