/*
 * Animates one cleared group of grid cells. Creation turns cell indices into screen positions,
 * starts effects for special cells, scores the clear and looks up the bottle for its colour. Each
 * update advances a shared frame counter: the cells first gather on the first cell, then hold,
 * then that point slides toward the bottle. paint reads the same counter and positions to draw
 * bursts, score popups and light particles, using images loaded by loadImages. After appearFrames
 * + holdFrames + fallFrames updates (25 by default) the group adds to or subtracts from a bottle
 * through the shared screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BubbleGroup {
  /**
   * These are defaults until loadImages replaces them with the sheet's width and a third of its
   * height, because the burst sheet stacks three frames vertically.
   */
  private static int burstWidth = 44;
  private static int burstFrameHeight = 50;
  private static Image burstImage;
  /**
   * Phase lengths, counted in update calls: gather, hold, then fall toward the bottle. They are
   * not final, so resetTiming can restore them.
   */
  static byte appearFrames = 6;
  static byte holdFrames = 4;
  static byte fallFrames = 15;
  /**
   * Number of light particles added per cell on each intro frame, and per spray in spawnBurst.
   */
  private static byte particleCount = 6;
  private static Image lightImage;
  private static int lightWidth = 22; // 一个粒子的宽度
  private static int lightFrameHeight = 15; // 一帧粒子的高度
  /**
   * Scoring constants read by addScore: 20 points per cell, plus one bonus for groups of four and
   * another for groups of any other size.
   */
  private static byte baseScore = 20;
  private static byte fourBonus = 50;
  private static byte fiveBonus = 60;
  /**
   * Current screen position of each cell; xs.length is the group size used by scoring and by
   * bottle hits.
   */
  private int[] xs;
  private int[] ys;
  private int[] popupXs;
  private int[] popupYs;
  private String scoreText;
  /**
   * Point the cells gather on. It starts at the first cell and later moves toward slotX, slotY.
   */
  private int targetX;
  private int targetY;
  /**
   * Bottle position for colorIndex. A value of -1 means there is no bottle, which triggers
   * findHint and makes paint show only the particle spray, with no burst.
   */
  private int slotX;
  private int slotY;
  /**
   * Position of the paired bottle found by findHint. hintY != -1 marks a group that subtracts
   * instead of adding; hintX is cleared after the first spray.
   */
  private int hintX = -1;
  private int hintY = -1;
  private byte colorIndex;
  /**
   * Overlay for a special cell. It is null for a multi-cell group that has no special cell.
   */
  private Sprite effect;
  /**
   * Live particles: paint and spawnBurst append them, and paint removes them by age.
   */
  private Vector particles = new Vector();
  private int frame = 0;

  /**
   * Single-cell group. The cell is its own target, so update never moves it before the fall.
   */
  public BubbleGroup(int row, int col, int combo, byte effectType) {
    this.xs = new int[1];
    this.ys = new int[1];
    this.popupXs = new int[1];
    this.popupYs = new int[1];
    this.popupXs[0] = this.xs[0] = (MainMidlet.gameCanvas.screen.stage.originX + MainMidlet.gameCanvas.screen.stage.cellWidth * col);
    // popupYs starts equal to the cell's y and is decremented each appear frame, so the score text
    // floats upward.
    this.popupYs[0] = this.ys[0] = (MainMidlet.gameCanvas.screen.stage.originY + MainMidlet.gameCanvas.screen.stage.cellHeight * row);
    this.targetX = this.xs[0];
    this.targetY = this.ys[0];
    spawnEffect(MainMidlet.gameCanvas.screen.stage.grid[row][col], row, col, this.targetX, this.targetY);
    this.colorIndex = (byte) BubbleColors.colorOf(MainMidlet.gameCanvas.screen.stage.grid[row][col]);
    // This sprite replaces any effect that spawnEffect set, using effectType with mode 0.
    this.effect = new Sprite(effectType, this.targetX, this.targetY, appearFrames, 0);
    this.slotX = MainMidlet.gameCanvas.screen.getBottleX(this.colorIndex);
    this.slotY = MainMidlet.gameCanvas.screen.getBottleY(this.colorIndex);
    if (this.slotX == -1)
      findHint();
    if (MainMidlet.gameCanvas.screen.phase == 0) {
      addScore(combo);
      return;
    }
  }

  /**
   * cells holds Integer row, col pairs in order. An odd trailing element is ignored, and at least
   * one pair is required because the first pair supplies the target and the colour.
   */
  public BubbleGroup(Vector cells, int combo) {
    int[] rows = new int[cells.size() / 2];
    int[] cols = new int[rows.length];
    this.xs = new int[rows.length];
    this.ys = new int[cols.length];
    this.popupXs = new int[rows.length];
    this.popupYs = new int[cols.length];
    for (int i = 0; i < rows.length; i++) {
      rows[i] = ((Integer)cells.elementAt(i << 1)).intValue();
      cols[i] = ((Integer)cells.elementAt((i << 1) + 1)).intValue();
      this.popupXs[i] = (this.xs[i] = MainMidlet.gameCanvas.screen.stage.originX + MainMidlet.gameCanvas.screen.stage.cellWidth * cols[i]);
      this.popupYs[i] = (this.ys[i] = MainMidlet.gameCanvas.screen.stage.originY + MainMidlet.gameCanvas.screen.stage.cellHeight * rows[i]);
      // Each special cell replaces effect, so the last special cell in the list wins.
      spawnEffect(MainMidlet.gameCanvas.screen.stage.grid[rows[i]][cols[i]], rows[i], cols[i], this.xs[i], this.ys[i]);
    }

    this.targetX = this.xs[0];
    this.targetY = this.ys[0];
    this.colorIndex = (byte) BubbleColors.colorOf(MainMidlet.gameCanvas.screen.stage.grid[rows[0]][cols[0]]);
    this.slotX = MainMidlet.gameCanvas.screen.getBottleX(this.colorIndex);
    this.slotY = MainMidlet.gameCanvas.screen.getBottleY(this.colorIndex);
    if (this.slotX == -1)
      findHint();
    if (MainMidlet.gameCanvas.screen.phase == 0) {
      addScore(combo);
      // Groups of four or more cells also upgrade one random cell through boostRandomCell.
      if (this.xs.length > 3) {
        boostRandomCell(this.xs.length);
        return;
      }
    }
  }

  /**
   * levels row 5 is read as flat key, value pairs; the last matching key wins and also replaces
   * colorIndex.
   */
  private void findHint() {
    // The lookup key is read at the group's original colour, before colorIndex can change. With no
    // match, hintX, hintY and colorIndex keep their values.
    int element = MainMidlet.gameCanvas.screen.game.levels[3][(this.colorIndex - 1)];
    int[] colorPairs = MainMidlet.gameCanvas.screen.game.levels[5];
    for (int i = 0; i < colorPairs.length / 2; i++) {
      if (element == colorPairs[(i << 1)]) {
        this.hintX = MainMidlet.gameCanvas.screen.getBottleX(colorPairs[((i << 1) + 1)]);
        this.hintY = MainMidlet.gameCanvas.screen.getBottleY(colorPairs[((i << 1) + 1)]);
        this.colorIndex = (byte)colorPairs[((i << 1) + 1)];
      }
    }
  }

  /**
   * Cell values strictly between -20 and -10 mark a four-cluster, and those strictly between -30
   * and -20 a five-cluster. For example, -15 gives sprite type 4, while -10, -20 and -30 match
   * neither and leave effect unchanged.
   */
  private void spawnEffect(int cell, int row, int col, int x, int y) {
    if ((cell < -10) && (cell > -20)) {
      MainMidlet.gameCanvas.screen.stage.markFourCluster(row, col);
      this.effect = new Sprite((byte)4, x, y, appearFrames, 1);
    } else if ((cell < -20) && (cell > -30)) {
      MainMidlet.gameCanvas.screen.stage.markFiveCluster(row, col);
      this.effect = new Sprite((byte)5, x, y, appearFrames, 1);
    }
  }

  /**
   * Loads both sheets once, guarded by burstImage. The light sheet holds six frames, matching the
   * particle ages 0 to 5 that paint draws.
   */
  static void loadImages() {
    if (burstImage == null) {
      burstImage = Util.loadImage("/bao.png");
      burstWidth = burstImage.getWidth();
      burstFrameHeight = burstImage.getHeight() / 3;
      lightImage = Util.loadImage("/light0.png");
      lightWidth = lightImage.getWidth();
      lightFrameHeight = lightImage.getHeight() / 6;
    }
  }

  /**
   * Picks a random cell. The loop retries only when a 1-in-10 roll succeeds and the cell lies
   * outside 1..colorLimit, so most first picks are kept even if unsuitable.
   */
  private static void boostRandomCell(int groupSize) {
    int i;
    int j;
    do {
      i = BubbleColors.random.nextInt(MainMidlet.gameCanvas.screen.stage.rowCount);
      j = BubbleColors.random.nextInt(MainMidlet.gameCanvas.screen.stage.columnCount);
    }while ((BubbleColors.random.nextInt(100) < 10) && (
        (MainMidlet.gameCanvas.screen.stage.grid[i][j] <= 0) || (MainMidlet.gameCanvas.screen.stage.grid[i][j] > BubbleColors.colorLimit)));
    // Only plain values 1 to 10 are raised: by 10 for a group of four, by 20 for five or more. For
    // example, 3 becomes 13 or 23.
    if ((MainMidlet.gameCanvas.screen.stage.grid[i][j] > 0) && (MainMidlet.gameCanvas.screen.stage.grid[i][j] <= 10)) {
      if (groupSize == 4)
        MainMidlet.gameCanvas.screen.stage.grid[i][j] += 10;
      else if (groupSize >= 5)
        MainMidlet.gameCanvas.screen.stage.grid[i][j] += 20;
    }
  }

  /**
   * With combo 0, 3 cells score 60, 4 cells score 130, and any other count gets the five bonus (5
   * cells give 160). A combo multiplies by 3*combo-1: combo 1 doubles the score (popup 40), and
   * combo 2 turns 130 into 650.
   */
  private void addScore(int combo) {
    int i;
    if (combo == 0) {
      this.scoreText = String.valueOf(this.baseScore);
      if (this.xs.length == 3)
        i = this.baseScore * this.xs.length;
      else if (this.xs.length == 4)
        i = this.baseScore * this.xs.length + this.fourBonus;
      else
        i = this.baseScore * this.xs.length + this.fiveBonus;
    } else {
      int j = combo * 3 - 1;
      this.scoreText = String.valueOf(this.baseScore * j);
      if (this.xs.length == 3)
        i = this.baseScore * this.xs.length * j;
      else if (this.xs.length == 4)
        i = (this.baseScore * this.xs.length + this.fourBonus) * j;
      else
        i = (this.baseScore * this.xs.length + this.fiveBonus) * j;
    }
    // Level score grows only once startTime is set; the running bonus and its text always update.
    if (MainMidlet.gameCanvas.screen.stage.startTime != 0L) {
      MainMidlet.gameCanvas.screen.stage.levelScore += i;
    }
    MainMidlet.gameCanvas.screen.scoreBonus += i;
    MainMidlet.gameCanvas.screen.scoreText = String.valueOf(MainMidlet.gameCanvas.screen.scoreBonus);
  }

  final void paint(Graphics graphics) {
    // Offsets that centre a burst frame inside a cell. For example, a 60-wide cell and a 44-wide
    // burst give 8.
    int i = MainMidlet.gameCanvas.screen.stage.cellWidth - burstWidth >> 1;
    int j = MainMidlet.gameCanvas.screen.stage.cellHeight - burstFrameHeight >> 1;
    // During appear frames normal play draws bursts and score popups; the intro instead sprays
    // light particles over each cell every frame.
    if (this.frame < this.appearFrames) {
      if (MainMidlet.gameCanvas.screen.phase == 0) {
        for (int cell = 0; cell < this.xs.length; cell++)
          drawBurst(graphics, this.xs[cell], this.ys[cell], i, j);
        for (int cell = 0; cell < this.xs.length; cell++) {
          int digitWidth = MainMidlet.gameCanvas.screen.digitWidth;
          int digitHeight = MainMidlet.gameCanvas.screen.digitHeight;
          int textX = this.popupXs[cell] + (MainMidlet.gameCanvas.screen.stage.cellWidth - digitWidth * this.scoreText.length() >> 1);
          int textY = this.popupYs[cell] + (MainMidlet.gameCanvas.screen.stage.cellHeight - digitHeight >> 1);
          MainMidlet.gameCanvas.screen.drawScore(graphics, textX, textY, this.scoreText);
        }
      }
      else {
        // Particles land at random points in each cell, shifted left and up by half a light frame
        // so that the point is their centre.
        for (int cell = 0; cell < this.xs.length; cell++) {
          for (int k = 0; k < this.particleCount; k++) {
            int m = BubbleColors.random.nextInt(MainMidlet.gameCanvas.screen.stage.cellWidth);
            int n = BubbleColors.random.nextInt(MainMidlet.gameCanvas.screen.stage.cellHeight);
            Particle particle = new Particle(this.xs[cell] + m - (lightWidth >> 1), this.ys[cell] + n - (lightFrameHeight >> 1), (byte)0);
            this.particles.addElement(particle);
          }
        }
      }
    } else if (MainMidlet.gameCanvas.screen.phase == 0) {
      if (this.slotX != -1) {
        drawBurst(graphics, this.targetX, this.targetY, i, j);
        spawnBurst(graphics, this.targetX + i, this.targetY + j);
      } else {
        spawnBurst(graphics, this.targetX + i, this.targetY + j + burstFrameHeight);
      }
    } else {
      spawnBurst(graphics, this.targetX + i, this.targetY + j + burstFrameHeight);
    }

    // Frame index comes from age, and particles past age 5 are removed; removing shifts the next
    // element into k, so it is skipped this frame.
    for (int k = 0; k < this.particles.size(); k++) {
      Particle pt = (Particle)this.particles.elementAt(k);

      int particleWidth= lightWidth;
      int particleHeight = lightFrameHeight;
      // driftX 0 selects a still particle. A drifting particle whose random driftX came out 0 is
      // drawn the same way and never advances.
      if (pt.driftX == 0) {
        graphics.setClip(pt.posX, pt.posY, particleWidth, particleHeight);
        graphics.drawImage(lightImage, pt.posX, pt.posY - pt.age * particleHeight, 0);
      }else {
        // Drifting particles are centred on a bottle image's width and move one step of (driftX,
        // driftY) from the hint point per paint.
        int frameWidth = MainMidlet.gameCanvas.screen.bottleImages[0].getWidth();
        graphics.setClip(pt.posX + (frameWidth - particleWidth >> 1) + pt.drift * pt.driftX, pt.posY + pt.drift * pt.driftY, particleWidth, particleHeight);

        graphics.drawImage(lightImage, pt.posX + (frameWidth - particleWidth >> 1) + pt.drift * pt.driftX, pt.posY - pt.age * particleHeight + pt.drift * pt.driftY, 0);
        pt.drift += 1;
      }
      pt.age += 1;
      if (pt.age > 5) {
        this.particles.removeElement(pt);
      }
    }
    // The effect animates one step per paint until frame reaches delay + 10. Each step flushes and
    // advances the frame, even for types that have nothing to draw.
    if (this.effect != null) {
      Sprite sprite = this.effect;
      if (sprite.frame < sprite.delay + 10) {
        int cellWidth = MainMidlet.gameCanvas.screen.stage.cellWidth;
        int cellHeight = MainMidlet.gameCanvas.screen.stage.cellHeight;
        switch (sprite.type) {
          case 4:
            // Mode 1 four-cluster: frame 0 draws the centre image, frame 1 the centre plus the
            // cells above and below, and frame 2 only above and below. Mode 1 draws nothing after
            // frame 2.
            if (sprite.frame <= 2 && sprite.mode == 1) {
              if (sprite.frame == 0 || sprite.frame == 1) {
                graphics.drawImage(Sprite.frameImages[0], sprite.x + (cellWidth - Sprite.frameImages[0].getWidth() >> 1),
                    sprite.y + (cellHeight - Sprite.frameImages[0].getHeight() >> 1), 0);
              }
              if (sprite.frame != 2 && sprite.frame != 1) {
                break;
              }
              graphics.drawImage(Sprite.frameImages[0], sprite.x + (cellWidth - Sprite.frameImages[0].getWidth() >> 1),
                  sprite.y + (cellHeight - Sprite.frameImages[0].getHeight() >> 1) - cellHeight, 0);
              graphics.drawImage(Sprite.frameImages[0], sprite.x + (cellWidth - Sprite.frameImages[0].getWidth() >> 1),
                  sprite.y + (cellHeight - Sprite.frameImages[0].getHeight() >> 1) + cellHeight, 0);
              break;
            }
            // Other modes show the second image, centred, from frame 3 on.
            if (sprite.frame > 2 && sprite.mode != 1) {
              graphics.drawImage(Sprite.frameImages[1], sprite.x + (cellWidth - Sprite.frameImages[1].getWidth() >> 1),
                  sprite.y + (cellHeight - Sprite.frameImages[1].getHeight() >> 1), 0);
            }
            break;
          case 5:
            if (sprite.mode == 1) {
              // 横向和纵向的光束图各有两帧，按帧号交替裁剪
              int frameWidth = Sprite.overlayImages[0].getWidth() >> 1;
              int frameHeight = Sprite.overlayImages[0].getHeight();
              graphics.setClip(sprite.x + (cellWidth - frameWidth >> 1), sprite.y + (cellHeight - frameHeight >> 1), frameWidth, frameHeight);
              graphics.drawImage(Sprite.overlayImages[0], sprite.x + (cellWidth - frameWidth >> 1) - sprite.frame % 2 * frameWidth,
                  sprite.y + (cellHeight - frameHeight >> 1), 0);
              // The vertical beam swaps width and height: it clips a column and selects its frame
              // by a vertical shift.
              graphics.setClip(sprite.x + (cellWidth - frameHeight >> 1), sprite.y + (cellHeight - frameWidth >> 1), frameHeight, frameWidth);
              graphics.drawImage(Sprite.overlayImages[1], sprite.x + (cellWidth - frameHeight >> 1),
                  sprite.y + (cellHeight - frameWidth >> 1) - sprite.frame % 2 * frameWidth, 0);
            }
            break;
          default:
            break;
        }
        GameCanvas.flush(graphics);
        sprite.frame++;
      }
    }
  }
  /**
   * Adds particleCount spray particles across the burst width, rising up to one burst height above
   * y. While a hint is pending, each also adds three drifting particles at the hint, so 6 sprays
   * yield 18 of them.
   */
  private void spawnBurst(Graphics graphics, int x, int y) {
    for (int i = 0; i < this.particleCount; i++) {
      int j = BubbleColors.random.nextInt(burstWidth);
      int k = BubbleColors.random.nextInt(burstFrameHeight);
      Particle particle = new Particle(x + j - (lightWidth >> 1), y - k, (byte)0);
      this.particles.addElement(particle);
      if (this.hintX != -1) {
        particle = new Particle(this.hintX, this.hintY);
        this.particles.addElement(particle);
        particle = new Particle(this.hintX, this.hintY);
        this.particles.addElement(particle);
        particle = new Particle(this.hintX, this.hintY);
        this.particles.addElement(particle);
      }
    }
    // Clearing hintX limits the hint particles to the first spray. hintY stays set, so update
    // still treats the group as hinted.
    if (this.hintX != -1)
      this.hintX = -1;
    GameCanvas.flush(graphics);
  }




  /**
   * x, y is the cell corner and offsetX, offsetY centre the frame; the clip selects one frame of
   * the vertical sheet.
   */
  private void drawBurst(Graphics graphics, int x, int y, int offsetX, int offsetY) {
    int i;
    // Frames 0-5 step through sheet frames 0..2 in pairs; after appearing the frame stays at 2.
    if (this.frame >= this.appearFrames)
      i = 2;
    else
      i = this.frame / 2;
    graphics.setClip(x + offsetX, y + offsetY, burstWidth, burstFrameHeight);
    graphics.drawImage(burstImage, x + offsetX, y + offsetY - i * burstFrameHeight, 0);
    // Resets the clip to the whole screen so that later drawing is not cut to this frame.
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
  }

  /**
   * Advances one frame and returns true on the call that completes the group, the 25th with
   * default timing, after applying the bottle hit.
   */
  final boolean update() {
    if (this.frame < this.appearFrames) {
      if ((MainMidlet.gameCanvas.screen.phase == 0) && (this.xs.length > 1))
        for (int i = 0; i < this.xs.length; i++) {
          // Each cell moves by its remaining distance divided by the remaining frames, so the
          // divisor reaches 1 on frame 5 and the cell lands exactly. For example, a cell 30 px
          // away at frame 0 moves 5.
          this.xs[i] += (this.targetX - this.xs[i]) / (this.appearFrames - this.frame);
          this.ys[i] += (this.targetY - this.ys[i]) / (this.appearFrames - this.frame);
          this.popupYs[i] -= 1;
        }
    } else {
      if (MainMidlet.gameCanvas.screen.phase == 0) {
        // In normal play the bottle is flagged once as the group leaves; in the intro the flag
        // blinks, off one frame in four.
        if ((this.frame == this.appearFrames) && (this.hintY == -1))
          MainMidlet.gameCanvas.screen.setBottleDone(this.colorIndex - 1, true);
      } else if (this.frame % 4 == 0)
        MainMidlet.gameCanvas.screen.setBottleDone(this.colorIndex - 1, false);
      else
        MainMidlet.gameCanvas.screen.setBottleDone(this.colorIndex - 1, true);
      // The fall uses the same easing over fallFrames and lands on the slot on the last update.
      // For example, at frame 10 the divisor is 15.
      if ((this.frame >= this.appearFrames + this.holdFrames) && (this.slotX != -1)) {
        this.targetX += (this.slotX - this.targetX) / (this.fallFrames - (this.frame - (this.appearFrames + this.holdFrames)));
        this.targetY += (this.slotY - this.targetY) / (this.fallFrames - (this.frame - (this.appearFrames + this.holdFrames)));
      }
    }
    boolean done = ++this.frame >= this.appearFrames + this.holdFrames + this.fallFrames;
    if (done) {
      // A hinted group subtracts from the paired bottle instead of adding; the intro uses a third
      // of the bottle's capacity instead of the cell count.
      if (this.hintY != -1) {
        if (MainMidlet.gameCanvas.screen.phase == 0)
          MainMidlet.gameCanvas.screen.applyHit(this.colorIndex, -this.xs.length);
        else
          MainMidlet.gameCanvas.screen.applyHit(this.colorIndex, -MainMidlet.gameCanvas.screen.bottleCapacity[MainMidlet.gameCanvas.screen.findBottleIndex(this.colorIndex - 1)] / 3);
      } else {
        if (MainMidlet.gameCanvas.screen.phase == 0)
          MainMidlet.gameCanvas.screen.applyHit(this.colorIndex, this.xs.length);
        else
          MainMidlet.gameCanvas.screen.applyHit(this.colorIndex, MainMidlet.gameCanvas.screen.bottleCapacity[MainMidlet.gameCanvas.screen.findBottleIndex(this.colorIndex - 1)] / 3);
        // Non-hinted groups clear the bottle flag that was set when gathering ended.
        MainMidlet.gameCanvas.screen.setBottleDone(this.colorIndex - 1, false);
      }
      return true;
    }
    return false;
  }

  /**
   * Restores the default phases of 6, 4 and 15 frames.
   */
  public static void resetTiming() {
    appearFrames = 6;
    holdFrames = 4;
    fallFrames = 15;
  }
}
