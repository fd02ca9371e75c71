/*
 * Runs real Robocode battles through one shared engine and checks Moxie's results. A listener
 * tallies, across both robots, turns spent hitting a wall and changes of driving direction, while
 * battle resets those tallies and waits for the battle to end before each test reads them.
 */
package ers.nano.moxie;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;

/**
 * Real battles on 800x600, with Moxie loaded from the build as the start loads it.
 */
public class MoxieTest {
	private static final RobocodeEngine ENGINE = new RobocodeEngine();
	private static final double[] lastVelocity = new double[2];
	private static int firsts, reversals, wallHits;

	static {
		ENGINE.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				IRobotSnapshot[] robots = e.getTurnSnapshot().getRobots();
				for (int i = 0; i < robots.length; i++) {
					double velocity = robots[i].getVelocity();
					// A turn against a wall counts only as a wall hit, so a bounce is not taken as
					// a reversal.
					if (robots[i].getState() == RobotState.HIT_WALL)
						wallHits++;
					else if (velocity * lastVelocity[i] < 0)
						reversals++;
					// Keeping the last nonzero velocity lets a stop count: 8, then 0, then -2
					// compares -2 with 8 and adds a reversal.
					if (velocity != 0)
						lastVelocity[i] = velocity;
				}
			}

			public void onBattleCompleted(BattleCompletedEvent e) {
				// Index 0 is Moxie, listed first in the repository selection.
				firsts = e.getIndexedResults()[0].getFirsts();
			}
		});
	}

	private static void battle(String opponent, int rounds) {
		firsts = reversals = wallHits = 0;
		ENGINE.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
			ENGINE.getLocalRepository("ers.nano.moxie.Moxie*," + opponent)), true);
	}

	@Test
	public void gunBeatsWalls() {
		battle("sample.Walls", 10);
		assertTrue("rounds won: " + firsts, firsts >= 8);
	}

	@Test
	public void movementBeatsTrackFire() {
		battle("sample.TrackFire", 10);
		assertTrue("rounds won: " + firsts, firsts >= 8);
	}

	@Test
	public void dodgingReversesAwayFromWalls() {
		battle("ers.nano.moxie.Moxie*", 5);
		assertTrue(reversals + " reversals, " + wallHits + " wall hits", reversals > 2 * wallHits);
	}
}
