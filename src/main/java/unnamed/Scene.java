/*
 * Base for screens that subclasses update and draw, plus shared full-screen fade and shake effects
 * driven by per-frame countdown timers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
    public Npc[] npcs;
    public byte state;
    
    // 绘制相关
    protected int requestedX;
    protected int requestedY;
    public boolean flashing;
    
    // 淡入淡出
    public int color;
    public int fadeTimer;
    
    // 震动效果
    public boolean shaking;
    public int shakeAmplitude;
    public int shakeTimer;
    
    // Shake偏移（用于恢复）
    private int offsetX;
    /**
     * Running totals of every shake translation, kept so they can all be undone when shaking ends.
     */
    private int offsetY;
    
    // 抽象方法
    public abstract void update();
    public abstract void draw(Graphics g);
    
    public final void drawFade(Graphics g) {
        g.setColor(this.color);
        g.fillRect(0, 0, 240, 320);
        
        // The post-decrement means a timer of 2 still draws on three calls and hides on the
        // fourth.
        if (this.fadeTimer-- < 0) {
            this.flashing = false;
        }
    }
    
    public final void shake(Graphics g) {
        int randX = GameUtil.randomInt(-this.shakeAmplitude, this.shakeAmplitude);
        int randY = GameUtil.randomInt(-this.shakeAmplitude, this.shakeAmplitude);
        
        this.offsetX += randX;
        this.offsetY += randY;
        
        g.translate(randX, randY);
        
        if (this.shakeTimer-- < 0) {
            this.shaking = false;
            // Undoing the summed offsets, not just this frame's, returns the Graphics origin to
            // where shaking began.
            g.translate(-this.offsetX, -this.offsetY);
            this.offsetX = 0;
            this.offsetY = 0;
        }
    }
}
