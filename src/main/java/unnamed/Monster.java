/*
 * Holds one combatant's battle stats, position and animations. setStats copies a stats record,
 * derives speed from agility, adds speed to actionTime and builds the death animation at the
 * current x and y. The action methods switch sprite to the entry of actions picked by a FightScene
 * index. isBefore orders combatants by actionTime. x and y should be set before setStats, and
 * sprite and actions before any action method.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class Monster implements Ordered {
	public boolean dead;
	
	int id;
	byte state;
	
	int x;
	int y;
	
	AnimatedMenu sprite;
	AnimatedMenu dieSprite;
	private Image[] dieImages;
	
	int[] actions;
	
	int strength;
	int defense;
	int agility;//敏捷
	int extraAttack;
	int comboCount;
	int actionTime;
	int speed;
	
	public int hp;
	public int mp;
	public IntArrayList damageNumbers = new IntArrayList();
	public IntArrayList healNumbers = new IntArrayList();
	public IntArrayList comboNumbers = new IntArrayList();
	public int lastDamage;
	
	byte kind;
	
	final void setStats(int[] record) {
		hp = record[0];
		mp = record[1];
		strength = record[2];
		defense = record[3];
		agility = record[4];
		// Integer division with agility 0 treated as 1: agility 20 gives 25, agility 0 gives 500,
		// and agility above 500 gives 0.
		speed=500/(agility == 0 ? 1 : agility);
		// startTurn adds to actionTime rather than setting it, so a second setStats call adds
		// speed again.
		startTurn();
		
		dieImages = new Image[1];
		dieImages[0]=GameUtil.loadImage("/fight/die.png");
		dieSprite = new AnimatedMenu("/fight/die.anu", dieImages);
		dieSprite.player.setLoop(-1);
		// Uses x and y as they are now; moving the monster later does not move dieSprite.
		dieSprite.setPosition(x, y);
	}
	
	final void startTurn(){
		actionTime+=speed;
	}
	
	final void attack() {
		sprite.setAction(actions[FightScene.actionAttack]);
		sprite.player.setLoop(-1);
	}

	final void castSkill() {
		sprite.setAction(actions[FightScene.actionCast]);
		sprite.player.setLoop(-1);
	}

	final void useItem() {
		sprite.setAction(actions[FightScene.actionUseItem]);
		sprite.player.setLoop(-1);
	}
	
	final void idle(){
		sprite.setAction(actions[FightScene.actionIdle]);
		sprite.setPosition(x, y);
		// Loop start 0 repeats the idle steps, while the other actions use -1, which stops at the
		// last step and calls the player's loop-end callback.
		sprite.player.setLoop(0);
	}
	
	final void hurt(){
		sprite.setAction(actions[FightScene.actionIdle]);
		sprite.setAction(actions[FightScene.actionHurt]);
		sprite.player.setLoop(-1);
	}
	
	/**
	 * Higher actionTime comes first, and ties count as before; other must be a Monster or the cast
	 * throws ClassCastException.
	 */
	public final boolean isBefore(Object other) {
		if(actionTime<((Monster) other).actionTime) {
			return false;
		} else {
			return true;
		}
	}
}
