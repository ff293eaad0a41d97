/*
 * Holds one racer's lane, position and energy values, and hands drawing and obstacle reactions to
 * a Gunman built for it in setup. setup must run before reset or any event method, since they call
 * renderer without a null check. Energy is capped at maxEnergy - power, rises by stepSize and
 * drops by one every sixth decayEnergy call. The event methods record the event type and an energy
 * value on the first call after a clear, and clearAfterEvent restores that energy and clears the
 * matching RaceCanvas hit index.
 */
import javax.microedition.lcdui.Graphics;

public class Runner {

	/**
	 * A new Gunman is built, given this runner, on each call.
	 */
	public void setup(byte kind, byte number, int baseX, int lane) {
		this.kind = kind;
		this.number = number;
		this.baseX = baseX;
		this.lane = lane;
		renderer = null;
		renderer = new Gunman(this);
		reset();
	}

	public void reset() {
		energy = 0;
		power = 0;
		level2up = 0;
		firstFrame = true;
		stuntPowers = 0;
		maxPower = 8;
		levelval = 1;
		speed = 1;
		multiplier = 1;
		renderer.reset();
	}

	/**
	 * Values of 3 or more are ignored; smaller values, negatives included, are stored.
	 */
	public void setLane(int lane) {
		if (lane < 3) {
			this.lane = lane;
		}
	}

	/**
	 * A value above the cap is ignored, not clamped; maxEnergy 20 with power 5 rejects 16.
	 */
	public void setEnergy(int energy) {
		if (energy <= maxEnergy - power) {
			this.energy = energy;
		}
	}

	/**
	 * The test comes before the add, so energy can pass the cap. Cap 15, energy 14 and stepSize 4
	 * give 18 until clampEnergy trims it.
	 */
	public void increaseEnergy() {
		if (energy < maxEnergy - power) {
			energy += stepSize;
		}
	}

	/**
	 * tickCounter is kept across calls and reset does not clear it, so the first drop after reset
	 * may come in fewer than six calls.
	 */
	public void decayEnergy() {
		tickCounter++;
		if (tickCounter == 6) {
			energy--;
			tickCounter = 0;
		}
		if (energy < 0) {
			energy = 0;
		}
	}

	public void clampEnergy() {
		if (energy > maxEnergy - power) {
			energy = maxEnergy - power;
		}
	}

	public void increasePower() {
		if (power < maxPower) {
			power++;
		}
	}

	public void decreasePower() {
		if (power > 0) {
			power--;
		}
	}

	public void moveLaneDown() {
		if (lane > 0) {
			lane--;
		}
	}

	public void moveLaneUp() {
		if (lane < 2) {
			lane++;
		}
	}

	public void draw(Graphics graphics, int cameraX) {
		// Once a result code is set, only runner number 1 keeps drawing.
		if (RaceCanvas.resultCode != 0 && number != 1) {
			return;
		}
		// Screen x is baseX - cameraX, and layer is passed through unchanged.
		if (renderer != null && baseX - cameraX <= 128) {
			renderer.drawGunman(graphics, baseX - cameraX, layer);
		}
	}

	public void drawPanel(Graphics graphics, int x, int y, boolean flag) {
		if (renderer != null) {
			renderer.drawPanel(graphics, x, y, flag);
		}
	}

	/**
	 * Routes by obstacle kind to one Gunman handler; kind 1 and unlisted kinds do nothing. Only
	 * the first call after a clear stores which and the current energy.
	 */
	public void dispatchEvent(Obstacle obstacle, int which) {
		if (firstFrame) {
			tempType = which;
			tempEnergy = energy;
			firstFrame = false;
		}
		switch (obstacle.kind) {
		case 13:
		case 14:
			renderer.handleJump(obstacle);
			break;
		case 3:
			renderer.onGunPicked(obstacle);
			break;
		case 0:
			renderer.handleBoost(obstacle);
			break;
		case 2:
			renderer.endEvent(obstacle);
			break;
		case 4:
			renderer.handleSwing(obstacle);
			break;
		case 5:
			renderer.handleDuck(obstacle);
			break;
		case 6:
			renderer.handleReload(obstacle);
			break;
		case 7:
			renderer.handleLunge(obstacle);
			break;
		case 8:
			renderer.handleSlide(obstacle);
			break;
		case 9:
			renderer.handleToggle(obstacle);
			break;
		case 10:
			renderer.handleStrike(obstacle);
			break;
		case 11:
			renderer.onStuntPicked(obstacle);
			break;
		case 12:
			renderer.clearTarget(obstacle);
			break;
		case 1:
		default:
			break;
		}
	}

	/**
	 * This and the pair and special variants store 0 as the energy to restore; the triple variant
	 * stores current energy.
	 */
	public void handleSingleEvent(Obstacle obstacle, int which) {
		if (firstFrame) {
			tempType = which;
			tempEnergy = 0;
			firstFrame = false;
		}
		renderer.handleMissedJump(obstacle);
	}

	public void handlePairEvent(Obstacle obstacle, Obstacle obstacle2, int which) {
		if (firstFrame) {
			tempType = which;
			tempEnergy = 0;
			firstFrame = false;
		}
		renderer.handlePair(obstacle, obstacle2);
	}

	public void handleSpecialEvent(Obstacle obstacle, int which) {
		if (firstFrame) {
			tempType = which;
			tempEnergy = 0;
			firstFrame = false;
		}
		renderer.handleFlinch(obstacle);
	}

	public void handleTripleEvent(Obstacle obstacle, Obstacle obstacle2, Obstacle obstacle3, int which) {
		if (firstFrame) {
			tempType = which;
			tempEnergy = energy;
			firstFrame = false;
		}
		renderer.runSequence(obstacle, obstacle2, obstacle3);
	}

	/**
	 * True when pointX lies in baseX to baseX + 43, both ends inclusive, in this lane; hitsInLane
	 * shifts that window by offset.
	 */
	public boolean overlaps(int pointX, int lane) {
		if (baseX + 43 >= pointX && baseX <= pointX && this.lane == lane) {
			return true;
		}
		return false;
	}

	public boolean hitsInLane(int pointX, int lane, int offset) {
		if (baseX + 43 + offset >= pointX && baseX + offset <= pointX && this.lane == lane) {
			return true;
		}
		return false;
	}

	/**
	 * Same window as hitsInLane, but the lane must differ.
	 */
	public boolean hitsOtherLane(int pointX, int lane, int offset) {
		if (baseX + 43 + offset >= pointX && baseX + offset <= pointX && this.lane != lane) {
			return true;
		}
		return false;
	}

	/**
	 * Re-arms the first-call capture and restores the saved energy through setEnergy, so a saved
	 * value above the current cap is dropped. tempType 0 clears the player's hit, shot and boost
	 * state; 1 and 2 clear the two rival indexes.
	 */
	public void clearAfterEvent() {
		firstFrame = true;
		setEnergy(tempEnergy);
		switch (tempType) {
		case 0:
			RaceCanvas.playerHitIndex = -1;
			RaceCanvas.shotFired = false;
			RaceCanvas.boostActive = false;
			break;
		case 1:
			RaceCanvas.rivalAHitIndex = -1;
			break;
		case 2:
			RaceCanvas.rivalBHitIndex = -1;
			break;
		}
	}

	public byte kind;
	public byte number;
	public int baseX;
	public int lane;
	public byte stuntPowers;
	private int speed;
	public int energy;
	public int power;
	private int tickCounter;
	/**
	 * Neither setup nor reset assigns stepSize or maxEnergy.
	 */
	public int stepSize;
	public int maxEnergy;
	public int maxPower;
	private int level2up;
	public Gunman renderer;
	public byte layer;
	private int levelval;
	private int multiplier;
	/**
	 * True until the first event call after setup, reset or clearAfterEvent.
	 */
	private boolean firstFrame;
	private int tempEnergy;
	private int tempType;

}
