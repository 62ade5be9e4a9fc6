/*
 * Plays one sprite animation for a set number of loops. It draws either at a fixed map point
 * shifted by the camera, or at an offset from a point given on each draw. The frame pair is a
 * cursor that Sprite.nextFrame advances, and each return of that cursor to {0, 0} counts as one
 * finished loop. An effect draws only on calls whose frameAdvance equals its phase.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteEffect
{
  /**
   * frame[0] is the value passed to draw. {0, 0} marks the start of the animation.
   */
  public short[] frame = new short[2];
  public short spriteIndex = 0; //精灵文件索引
  public short animIndex = 0; //动画文件索引
  public boolean relative; //true为相对地图绘制(跟随状态)；false为相对于攻击点绘制
  public int startX = -100;
  public int startY = -100;
  /**
   * Zero means the effect is done and will not draw. A negative count never reaches zero, so the
   * effect keeps playing.
   */
  public int repeatCount;
  public int phase = 0;
  public int offsetX = 0;
  public int offsetY = 0;

  public SpriteEffect(short sprite, short anim, int x, int y, int offX, int offY, boolean rel, int loop, int delay)
  {
    this.spriteIndex = sprite;
    this.animIndex = anim;
    reset();
    this.startX = x;
    this.startY = y;
    this.offsetX = offX;
    this.offsetY = offY;
    this.relative = rel;
    this.repeatCount = loop;
    this.phase = delay;
  }

  /**
   * Returns true when the effect is already done or when this call ends its last loop.
   */
  public boolean drawAnimation(Graphics g, int x, int y, int frameAdvance)
  {
    if (this.repeatCount == 0) {
      return true;
    }
    boolean finished = false;
    if (this.phase == frameAdvance)
    {
      // The cursor advances before drawing, so a cursor that wraps to {0, 0} ends one loop on that
      // same call.
      applyFrame();
      try
      {
        Sprite drawSpr = GameState.sprites[this.spriteIndex];
        // Relative effects stay at startX and startY on the map and follow the camera. Otherwise
        // they are drawn at x + offsetX and y + offsetY.
        if (this.relative)
          drawSpr.draw(g, this.animIndex, this.frame[0], this.startX - GameState.cameraX, this.startY - GameState.cameraY, false);
        else
          drawSpr.draw(g, this.animIndex, this.frame[0], x + this.offsetX, y + this.offsetY, false);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      if (isFinished())
      {
        this.repeatCount -= 1;
        if (this.repeatCount == 0) finished = true;
      }
    }
    return finished;
  }

  public void reset()
  {
    resetFrame();
  }

  public final void resetFrame()
  {
    this.frame[1] = 0;
    this.frame[0] = 0;
  }

  public final boolean isFinished()
  {
    return (this.frame[0] == 0) && (this.frame[1] == 0);
  }

  public final void applyFrame()
  {
    GameState.sprites[this.spriteIndex].nextFrame(this.animIndex, this.frame);
  }

  /**
   * Unlike the constructor, this leaves offsetX, offsetY and phase unchanged.
   */
  public final void configure(short sprite, short anim, int x, int y, boolean rel, int loop)
  {
    this.spriteIndex = sprite;
    this.animIndex = anim;
    reset();
    this.startX = x;
    this.startY = y;
    this.relative = rel;
    this.repeatCount = loop;
  }
}
