package unnamed;

import javax.microedition.lcdui.Image;

final class Monster implements Ordered {
	public boolean visible;
	
	int x;
	byte state;
	
	int screenX;
	int screenY;
	
	AnimatedMenu sprite;
	AnimatedMenu dieSprite;
	private Image[] dieImages;
	
	int[] actions;
	
	int attack;
	int defense;
	int agility;//敏捷
	int magic;
	int rate;
	int stepRate;
	
	public int hp;
	public int mp;
	public IntArrayList hitFx = new IntArrayList();
	public IntArrayList effects = new IntArrayList();
	public IntArrayList dieFx = new IntArrayList();
	public int lastHit;
	
	byte mode;
	
	final void init(int[] record) {
		attack = record[0];
		defense = record[1];
		agility = record[2];
		magic = record[3];
		rate = record[4];
		stepRate=500/(rate == 0 ? 1 : rate);
		accumulateHp();
		
		dieImages = new Image[1];
		dieImages[0]=GameUtil.loadImage("/fight/die.png");
		dieSprite = new AnimatedMenu("/fight/die.anu", dieImages);
		dieSprite.player.setLoop(-1);
		dieSprite.setPosition(screenX, screenY);
	}
	
	final void accumulateHp(){
		hp+=stepRate;
	}
	
	final void playHit() {
		sprite.setAction(actions[FightScene.commandSkill]);
		sprite.player.setLoop(-1);
	}

	final void playWalk() {
		sprite.setAction(actions[FightScene.commandItem]);
		sprite.player.setLoop(-1);
	}

	final void playIdle() {
		sprite.setAction(actions[FightScene.commandDefend]);
		sprite.player.setLoop(-1);
	}
	
	final void playDie(){
		sprite.setAction(actions[0]);
		sprite.setPosition(screenX, screenY);
		sprite.player.setLoop(0);
	}
	
	final void playSpecial(){
		sprite.setAction(actions[0]);
		sprite.setAction(actions[FightScene.commandEscape]);
		sprite.player.setLoop(-1);
	}
	
	public final boolean isBefore(Object other) {
		if(hp<((Monster) other).hp) {
			return false;
		} else {
			return true;
		}
	}
}
