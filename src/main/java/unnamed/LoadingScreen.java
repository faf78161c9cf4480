/*
 * Shows a waiting screen while another screen's initialize runs on a background thread, then
 * switches to that screen. update starts the thread on its first call. It then moves the bar
 * toward the target's load percentage, scaled to the 240-pixel width. It hands over once finished
 * is set and the bar has caught up.
 */
package unnamed;

import cn.com.miremi.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Screen, Runnable {
    private Screen target;
    private int frame = 0;
    /**
     * Bar position in pixels, from 0 to 240; 240 means there is nothing left to animate.
     */
    private int progress;

    private int barY = 294;
    private int[] resourceSlots = {0, 8, 9};
    private boolean started;
    /**
     * Written by the loader thread and read by update on the game thread.
     */
    private volatile boolean finished;
    private AnimatedMenu progressBar;

    /**
     * 构造函数
     */
    public LoadingScreen(Screen target) {
        this.target = target;
        this.progress = 0;

        // 随机取一张
        int index = GameUtil.randomInt(0, 2);

        // 创建进度动画
        if (GameDatabase.animations == null || GameDatabase.animations[resourceSlots[index]] == null) {
            this.progress = 240;
        } else {
            this.progressBar = new AnimatedMenu(GameDatabase.animations[resourceSlots[index]]);
            this.progressBar.setAction(3);
        }

        // A screen reporting over 100, such as one returning 101, gets no bar, so the scene
        // switches as soon as initialize finishes.
        if (this.target.getLoadProgress() > 100) {
            this.progressBar = null;
            this.progress = 240;
        }
    }

    @Override
    public final void run() {

        // 游戏加载
        target.initialize();
        this.finished = true;
    }

    @Override
    public final void render(Graphics g) {
        g.setFont(Fonts.font);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        g.setColor(0xffffff);

        // 请等待
        switch (frame % 4) {
            case 0:
                g.drawString("请等待", 0, 320, 36);
                break;
            case 1:
                g.drawString("请等待.", 0, 320, 36);
                break;
            case 2:
                g.drawString("请等待..", 0, 320, 36);
                break;
            case 3:
                g.drawString("请等待...", 0, 320, 36);
                break;
            default:
                break;
        }

        // 绘制进度动画
        if (progressBar != null) {
            // Anchor 40 is BOTTOM|RIGHT, so the text sits in the lower right corner; progress 120
            // prints 120 * 100 / 240 = 50%.
            g.drawString(progress * 100 / 240 + "%", 240, 320, 40);
            this.progressBar.setPosition(this.progress, barY);
            this.progressBar.draw(g);
        }
    }

    /**
     * 更新屏幕
     */
    @Override
    public final void update() {
        if (!started) {
            started = true;
            (new Thread(this)).start();
        }
        frame++;
        if (progressBar != null) {
            progressBar.player.advance();
        }

        // 推进进度
        int targetProgress = target.getLoadProgress() * 240 / 100;
        if (progress < targetProgress) {
            progress += 5;

        }

        if (finished && progress >= targetProgress) {
            GameCanvas.setScene(target);
        }
    }

    @Override
    public final void setState(int state) {
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final int getLoadProgress() {
        return 101;
    }
}
