/*
 * Builds a scripted intro from a stream: a mode byte, a resource index, then a count of event
 * commands, each with a code and code-specific parameters. The commands go into an EventHost, and
 * update runs its EventInterpreter each tick unless a battle is pending. draw clears the screen
 * and shows an animation in mode 0 or a full image in mode 1. Once GameState.inBattle is set, draw
 * plays a banded black-out and then switches to a loading screen for a FightScene.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.com.miremi.GameCanvas;

public final class IntroScene extends Scene {
    private byte mode;
    private int resourceIndex;
    private Image image;
    public AnimatedMenu sprite;
    private EventHost scriptData;
    private int fadeStep;

    public IntroScene(DataInputStream in) {
        try {
            this.mode = in.readByte();
            this.resourceIndex = in.readInt();
            // Loading.loadProgress is stepped from 20 to 100 to report how far construction has
            // got.
            Loading.loadProgress = 20;
            try {
                this.scriptData = new EventHost();
                int commandCount = in.readInt();
                this.scriptData.commands = new EventCommand[commandCount];
                Loading.loadProgress = 30;
                for (int i = 0; i < commandCount; ++i) {
                    int code = in.readInt();
                    this.scriptData.commands[i] = new EventCommand();
                    this.scriptData.commands[i].code = code;
                    // The parameter layout depends on the code, so GameDatabase.readEventParams
                    // must consume exactly the bytes the stream holds for that command.
                    this.scriptData.commands[i].params = GameDatabase.readEventParams(in, code);
                }
                Loading.loadProgress = 50;
            } catch (IOException e) {
                e.printStackTrace();
            }
            Loading.loadProgress = 70;
            this.scriptData.interpreter = new EventInterpreter();
            // begin is called after the read loop, so the interpreter starts on the filled command
            // list.
            this.scriptData.interpreter.begin(this.scriptData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Loading.loadProgress = 90;
        switch (this.mode) {
            case 0: {
                // A negative index leaves sprite or image null, and draw then shows only black.
                if (this.resourceIndex < 0) break;
                this.sprite = new AnimatedMenu(GameDatabase.animations[this.resourceIndex]);
                break;
            }
            case 1: {
                if (this.resourceIndex < 0) break;
                this.image = ImageBank.getImage(1, this.resourceIndex);
            }
        }
        Loading.loadProgress = 100;
        GameState.player = null;
        GameState.player = new Player();
    }

    public final void update() {
        if (GameState.inBattle) return;
        this.scriptData.interpreter.execute();
    }

    public final void draw(Graphics g) {
        // While a flash or shake timer is still non-negative, only that effect is drawn this
        // frame.
        if (this.flashing) {
            this.drawFade(g);

            if (this.fadeTimer >= 0)
                return;
        }

        if (this.shaking) {
            this.shake(g);

            if (this.shakeTimer >= 0)
                return;
        }

        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        switch (this.mode) {
            case 0: {
                if (this.sprite == null) break;
                this.sprite.setPosition(120, 160);
                this.sprite.player.advance();

                this.sprite.draw(g);
                break;
            }
            case 1: {
                if (this.image == null) break;
                // Anchor 20 is TOP|LEFT, which pins the image to the screen corner.
                g.drawImage(this.image, 0, 0, 20);
            }
        }
        if (GameState.inBattle) {
            if (this.fadeStep == 1 || this.fadeStep == 3) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 240, 320);
            }
            // The black bars narrow around centerY. For centerY 150, step 5 leaves rows 94–205
            // open, steps 6–13 leave rows 134–165, step 14 leaves rows 148–151, and from step 15
            // on the screen is fully black.
            int centerY = GameState.player.pixelY - 10;
            g.setColor(0);
            if (this.fadeStep == 5) {
                g.fillRect(0, 0, 240, centerY - 16 - 40);
                g.fillRect(0, centerY + 16 + 40, 240, 320 - centerY - 16 - 40);
            }
            if (this.fadeStep > 5 && this.fadeStep < 14) {
                g.fillRect(0, 0, 240, centerY - 16);
                g.fillRect(0, centerY + 16, 240, 320 - centerY - 16);
            }
            if (this.fadeStep == 14) {
                g.fillRect(0, 0, 240, centerY - 2);
                g.fillRect(0, centerY + 2, 240, 320 - centerY - 2);
            }
            if (this.fadeStep > 14) {
                g.fillRect(0, 0, 240, 320);
            }
            // fadeStep advances once per draw. After 41 drawn frames it resets to 0 and the
            // current scene is passed to a new FightScene behind a LoadingScreen.
            ++this.fadeStep;
            if (this.fadeStep > 40) {
                this.fadeStep = 0;
                GameCanvas.setScene(new LoadingScreen(new FightScene(GameCanvas.getScene())));
            }
        }
    }
}
