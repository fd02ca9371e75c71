/*
 * Drives a one-on-one robot that circles its target, changes direction on wall hits or at random
 * after the target's energy drops, and aims by predicting the target's sideways speed. Each scan
 * steers the robot, updates a velocity average keyed by the last two speed bins, turns the gun and
 * fires, then keeps the radar on the target. Static fields keep learned data and the movement mode
 * across rounds, and each death moves to the next mode.
 */
package ers.nano.moxie;

import robocode.AdvancedRobot;
import robocode.DeathEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Nano Robot
 * wide orbit swing cannon
 */
public class Moxie extends AdvancedRobot {
	private static final int B_POWER = 2;
	private static final int B_VELOCITY = 14;
	private static final int ANTIRAM_FACTOR = 103;

	private static final double ALPHA_EMA = 0.07;
	private static final double V_COEFF = 1.61;
	private static final int V_OFFSET = 5;
	private static final int BIT_SHIFT = 4;
	private static final int STATES = 154;

	/**
	 * Holds one smoothed velocity for each pair of consecutive speed bins, but only the pair saved
	 * when the last bullet left the gun is updated.
	 */
	private static double[] stateStore = new double[STATES];
	private static int fireStateIndex, prevState;

	private static final int MV_FACTOR = 3000;
	private static final int T_DIST = 210;
	private static double enemyHealth;
	private static double moveDirection;
	private static int moveMode;
	private static final char ORBIT = 0xffff;
	private static final char EDROP = 0x0;
	private static final char OSC_1 = 0x2c;
	private static final char OSC_2 = 0x43;
	// movement mode per round, built from ORBIT, EDROP, OSC_1 and OSC_2
	private static final String MV_TABLE = "\uffff\0\uffff\0CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,CC,,C\0CC\0\uffff\0\uffff";

	// Main robot setup
	public void run() {
		setAdjustGunForRobotTurn(true);
		moveDirection = Double.POSITIVE_INFINITY;
		setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
	}

	// Robot scanning handle
	public void onScannedRobot(ScannedRobotEvent e) {
		final double angleToEnemy = e.getBearingRadians();
		// The cosine of the bearing is zero at plus or minus 90 degrees, so the robot settles
		// side-on to the target; at distance 310 and velocity 8 the angle shifts by -100*8/3000,
		// about -0.27 rad, to pull back toward 210.
		setTurnRightRadians(Math.cos(angleToEnemy +
			(T_DIST - e.getDistance()) * (getVelocity() / MV_FACTOR)));

		// track velocity
		stateStore[fireStateIndex] += ALPHA_EMA * (e.getVelocity() -
			stateStore[fireStateIndex]);
		// Speeds from -8 to 8 map to bins 1 to 9, so the index is at most 9*16+9 = 153, which fits
		// in the 154 slots.
		final int newState = (prevState << BIT_SHIFT) +
			(prevState = V_OFFSET + (int) (e.getVelocity() / V_COEFF));

		// intercept path
		final double enemyAbsoluteBearing = angleToEnemy + getHeadingRadians();
		// 14 is the speed of a power 2 bullet (20 - 3*2). Below 103 units of distance the added
		// term lifts the requested power to 3.
		setTurnGunRightRadians(Utils.normalRelativeAngle(enemyAbsoluteBearing - getGunHeadingRadians() +
		                stateStore[newState] * Math.sin(e.getHeadingRadians() - enemyAbsoluteBearing) / B_VELOCITY));

		// try fire
		if (setFireBullet(B_POWER + (int) (ANTIRAM_FACTOR / e.getDistance())) != null)
			fireStateIndex = newState;

		setAhead(moveDirection);
		// This value is positive when the target lost more than one point of energy since the
		// previous scan.
		final double energyDrop = enemyHealth - 1 - (enemyHealth = e.getEnergy());
		// negative sums wrap around to large char values and never reverse
		if ((char) (MV_TABLE.charAt(moveMode) * Math.random() + energyDrop) < 4)
			onHitWall(null);
		// Turning back by the remaining radar turn on every scan keeps the radar sweeping across
		// the target.
		setTurnRadarLeft(getRadarTurnRemaining());
	}

	// Robot wall handle
	public void onHitWall(HitWallEvent e) {
		// The scan handler also calls this, passing null as the event.
		moveDirection = -moveDirection;
	}

	public void onDeath(DeathEvent e) {
		moveMode++;
	}
}
