/*
 * Checks the offline game's rules through the engine's native calls, reading state back from the
 * char and int buffers filled by getplayerinfo, getgameinfo, getgameplayinfo and
 * getgamepalyerscore. playTrick and playHand step the engine with ontimer and let South play
 * random legal cards. Along the way they assert follow-suit, the trick winner and the taken piles.
 * score recomputes each hand score on its own for comparison with the sheet, and lastTrick writes
 * a record one trick before the end and loads it, so single scoring cases can be set up exactly.
 */
package com.melsalia.pig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The rules of the offline game, through the natives of a GameEngine made as PigActivity makes it. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	/**
	 * Card codes 1..52 come in blocks of 13 by suit, as suit() splits them: 0 ♦, 1 ♣, 2 ♥, 3 ♠,
	 * which puts Q♠ at 51 and A♥ at 27.
	 */
	static final int QS = 51, JD = 11, TC = 23, AH = 27;
	static final int[] SHEET = {2, 4, 3, 1}; // getgamepalyerscore's order: S, E, W, N
	final Context context = RuntimeEnvironment.getApplication();
	final GameEngine engine = new GameEngine(context, new Handler(Looper.getMainLooper()));
	final Random random = new Random();

	static int suit(int c) { return (c - 1) / 13; }

	/**
	 * Aces rank above kings: 27 % 13 == 1 gives 14, and 39 % 13 == 0 gives 13.
	 */
	static int rank(int c) { return c % 13 == 1 ? 14 : c % 13 == 0 ? 13 : c % 13; }

	/** The hand score of taken cards; exposed: Q♠, J♦, 10♣, A♥ exposed by anyone this hand. */
	static int score(int rule, List<Integer> taken, boolean[] exposed) {
		int hearts = 0, count = 0;
		for (int c : taken) {
			if (suit(c) == 2) {
				// J to A of hearts cost 20 to 50 by rank, 5 to 10 cost 10 each and 2 to 4 nothing,
				// so all thirteen sum to -200.
				hearts += rank(c) >= 11 ? -10 * (rank(c) - 9) : rank(c) >= 5 ? -10 : 0;
				count++;
			}
		}
		hearts *= exposed[3] ? 2 : 1;
		boolean pig = taken.contains(QS), sheep = taken.contains(JD), doubler = taken.contains(TC);
		int p = exposed[0] ? -200 : -100, s = exposed[1] ? 200 : 100, times = exposed[2] ? 4 : 2;
		// All 16 score cards under rule 0 or 3 make every part positive: (200 + 100 + 100) * 2 =
		// 800, or 1600 with 10♣ exposed.
		if ((rule == 0 || rule == 3) && count == 13 && pig && sheep && doubler) {
			return (-hearts - p + s) * times;
		}
		// Under rule 0 or 2, all thirteen hearts alone turn into +200; rules 1 and 3 leave them at
		// -200.
		if ((rule == 0 || rule == 2) && count == 13) {
			hearts = -hearts;
		}
		int total = hearts + (pig ? p : 0) + (sheep ? s : 0);
		// 10♣ as the only taken card scores a flat 50 (100 exposed); with anything else it
		// multiplies the total by 2, or by 4 exposed.
		return !doubler ? total : taken.size() == 1 ? (exposed[2] ? 100 : 50) : total * times;
	}

	/**
	 * b[0] gets the seat's hand size and b[1] its taken count; the cards follow from index 5.
	 */
	char[] info(int seat) {
		char[] b = new char[100];
		engine.getplayerinfo(seat, b);
		return b;
	}

	List<Integer> cards(int seat, boolean taken) {
		char[] b = info(seat);
		List<Integer> list = new ArrayList<>();
		for (int i = 0; i < (taken ? b[1] : b[0]); i++) {
			// Hand cards start at 5 and the taken pile right after them, at 5 + b[0].
			list.add((int) b[5 + (taken ? b[0] : 0) + i]);
		}
		return list;
	}

	boolean exposed(int seat, int k) {
		char[] b = info(seat);
		// The four flags, in Q♠, J♦, 10♣, A♥ order, sit at 5 + 2 * b[0] + b[1].
		return b[5 + 2 * b[0] + b[1] + k] == 1;
	}

	char[] game() {
		char[] b = new char[100];
		engine.getgameinfo(b);
		return b;
	}

	int trick(int seat) {
		char[] b = new char[100];
		engine.getgameplayinfo(b);
		// Each seat owns a flag and card pair from index 20; 0 means the seat has no card in the
		// current trick.
		return b[20 + 2 * (seat - 1)] == 1 ? b[21 + 2 * (seat - 1)] : 0;
	}

	int[] sheet() {
		int[] s = new int[10];
		engine.getgamepalyerscore(s);
		return s;
	}

	boolean may(int c) { return engine.checkcorrect(new char[] {1, (char) c}) == 1; }

	boolean play(int c) { return engine.checkplaycard(new char[] {1, (char) c}, 0) == 1; }

	/** Plays the trick's seats in turn order, S a random legal card; returns the cards by seat. */
	int[] playTrick() {
		int[] cards = new int[5];
		int led = -1;
		while (trick(game()[2]) != 0) engine.ontimer();
		// Turn order runs 2, 4, 1, 3, which is S, E, N, W in the SHEET order.
		for (int k = 0, seat = game()[2]; k < 4; k++, seat = seat == 2 ? 4 : seat == 4 ? 1 : seat == 1 ? 3 : 2) {
			assertEquals(seat, game()[2]);
			List<Integer> hand = cards(seat, false);
			boolean canFollow = false;
			for (int c : hand) canFollow |= suit(c) == led;
			if (seat == 2) {
				List<Integer> legal = new ArrayList<>();
				for (int c : hand) {
					// A card is legal when it leads, follows the led suit, or the hand has none of
					// that suit.
					boolean ok = led < 0 || suit(c) == led || !canFollow;
					assertEquals("checkcorrect " + c, ok, may(c));
					if (ok) {
						legal.add(c);
					} else {
						// A refused card must leave the hand unchanged.
						assertFalse(play(c));
						assertEquals(hand, cards(2, false));
					}
				}
				assertTrue(play(legal.get(random.nextInt(legal.size()))));
			} else {
				int calls = 0;
				for (; trick(seat) == 0; calls++) engine.ontimer();
				// Computer seats must take between 20 and 30 ontimer calls to play.
				assertTrue("a computer card about every half second", calls >= 20 && calls <= 30);
			}
			cards[seat] = trick(seat);
			assertTrue(hand.contains(cards[seat]) && !cards(seat, false).contains(cards[seat]));
			assertTrue("follows suit", led < 0 || suit(cards[seat]) == led || !canFollow);
			led = led < 0 ? suit(cards[seat]) : led;
		}
		return cards;
	}

	/** Plays the hand out; S exposes all its specials first. Returns the exposed specials. */
	boolean[] playHand(int rule) {
		// Rules 0 and 1 open with status 3, exposing; rules 2 and 3 go straight to play, status 2.
		assertEquals(rule <= 1 ? 3 : 2, game()[0]);
		for (int c : cards(2, false)) {
			if (rule <= 1 && (c == QS || c == JD || c == TC || c == AH)) assertEquals(1, engine.showcard(new char[] {1, (char) c}));
		}
		// After South's exposures, button 3 is clicked and the timer is run until the status
		// leaves 3.
		engine.onbuttonclick(3);
		while (game()[0] == 3) engine.ontimer();
		boolean[] exposed = new boolean[4];
		for (int seat = 1; seat <= 4; seat++) {
			for (int k = 0; k < 4; k++) exposed[k] |= exposed(seat, k);
		}
		while (game()[0] == 2) {
			int[] cards = playTrick();
			int winner = game()[2];
			for (int seat = 1; seat <= 4; seat++) {
				// No card of the winner's suit may outrank the winner's card.
				if (suit(cards[seat]) == suit(cards[winner])) assertTrue(rank(cards[seat]) <= rank(cards[winner]));
			}
			assertEquals(winner, engine.getmaxplayer());
			int before = cards(winner, true).size(), points = 0;
			// Only hearts, Q♠, J♦ and 10♣ count, and only these must join the winner's taken pile.
			for (int c : cards) points += c > 0 && (suit(c) == 2 || c == QS || c == JD || c == TC) ? 1 : 0;
			// winstep must pass through each of 1 to 9 in turn, never skipping one.
			for (int step = 1; step <= 9; step++) {
				while (engine.getwinstep() < step) engine.ontimer();
				assertEquals(step, engine.getwinstep());
			}
			while (trick(winner) != 0) engine.ontimer();
			assertEquals(before + points, cards(winner, true).size());
			assertEquals("the winner leads", winner, game()[2]);
		}
		return exposed;
	}

	@Test
	public void followingSuitTrickWinnerAndScoresUnderEachRule() {
		for (int rule = 0; rule <= 3; rule++) {
			engine.setgamerull(rule);
			engine.newgame(new char[0]);
			int clubTwo = 0;
			// 15 is ♣2; its holder must lead the first hand under every rule.
			for (int seat = 1; seat <= 4; seat++) clubTwo = cards(seat, false).contains(15) ? seat : clubTwo;
			assertEquals("♣2 leads the first hand", clubTwo, game()[2]);
			int[] totals = new int[4];
			for (int hand = 0; hand < 2; hand++) {
				boolean[] exposed = playHand(rule);
				assertEquals(0, game()[0]);
				int pig = 0;
				for (int i = 0; i < 4; i++) {
					List<Integer> taken = cards(SHEET[i], true);
					pig = taken.contains(QS) ? SHEET[i] : pig;
					totals[i] += score(rule, taken, exposed);
					assertEquals(score(rule, taken, exposed), sheet()[2 * i]);
					assertEquals(totals[i], sheet()[2 * i + 1]);
				}
				// newplay deals the next hand and returns 1; the Q♠ taker found above must lead
				// it.
				assertEquals(1, engine.newplay(new char[0]));
				assertEquals("Q♠'s taker leads the next hand", pig, game()[2]);
			}
		}
	}

	/** S holds one card, lead, after 12 tricks; N, W and E hold low off-suit cards. */
	int[] lastTrick(int rule, int lead, String takenS, String takenN, String exposedS) throws Exception {
		// The other three hold low cards off the lead's suit (♦2 up when clubs lead, ♣2 up
		// otherwise), so South wins the last trick and takes lead.
		int low = suit(lead) == 1 ? 2 : 15;
		try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "pig_game.rec"))) {
			// A record in the line format loadgame reads: South to play with 12 tricks done and
			// scores at 0, plus the given taken piles and South's exposure flags.
			out.write("pigjni-game 1\nrule " + rule + "\nstatus 2\nturn 2\nleader 2\ntricks 12\nwinstep 0\nwinner 2\n"
					+ "pigtaker 0\nportrait 0 1 2 3\ntrick 0 0 0 0\ndecided 1 1 1 1\nhandscore 0 0 0 0\ntotal 0 0 0 0\n"
					+ "hand 2 " + lead + "\nhand 1 " + low + "\nhand 3 " + (low + 1) + "\nhand 4 " + (low + 2) + "\n"
					+ "taken 2 " + takenS + "\ntaken 1 " + takenN + "\nexposed 2 " + exposedS + "\n");
		}
		assertEquals(1, engine.loadgame());
		assertTrue(play(lead));
		while (game()[0] != 0) engine.ontimer();
		// Under SHEET, s[0] is South's hand score and s[6] North's.
		return sheet();
	}

	@Test
	public void eachScoringRule() throws Exception {
		String hearts = "28 29 30 31 32 33 34 35 36 37 38 39", noHearts = "51 11";
		// hearts: A -50, K -40, Q -30, J -20, 10..5 -10, 4 3 2 nothing; N's Q♠ -100
		int[] s = lastTrick(2, AH, "39 38 37 36 31 30 29 28", "32 33 34 35 51", "0 0 0 0");
		assertEquals(-160, s[0]);
		assertEquals(-140, s[6]);
		// an exposed A♥ doubles every heart, N's too
		s = lastTrick(1, AH, "", "39", "0 0 0 1");
		assertEquals(-100, s[0]);
		assertEquals(-80, s[6]);
		// pig and sheep, exposed double; the transformer doubles the others, exposed four times
		assertEquals(-100, lastTrick(2, TC, noHearts + " 27", "", "0 0 0 0")[0]);
		assertEquals(-300, lastTrick(1, TC, noHearts + " 27", "", "1 0 0 0")[0]);
		assertEquals(100, lastTrick(1, TC, noHearts + " 27", "", "0 1 0 0")[0]);
		assertEquals(-200, lastTrick(1, TC, noHearts + " 27", "", "0 0 1 0")[0]);
		assertEquals(-200, lastTrick(0, QS, "", "", "1 0 0 0")[0]);
		assertEquals(200, lastTrick(0, JD, "", "", "0 1 0 0")[0]);
		// the transformer alone
		assertEquals(50, lastTrick(3, TC, "", "27", "0 0 0 0")[0]);
		assertEquals(100, lastTrick(1, TC, "", "27", "0 0 1 0")[0]);
		// all hearts: +200 where rule 0 or 2 is in force, doubled by an exposed A♥
		assertEquals(200, lastTrick(2, AH, hearts, noHearts, "0 0 0 0")[0]);
		// Rule 3 turns hearts positive only together with the other three specials, so all hearts
		// stay at -200.
		assertEquals(-200, lastTrick(3, AH, hearts, noHearts, "0 0 0 0")[0]);
		assertEquals(-400, lastTrick(1, AH, hearts, noHearts, "0 0 0 1")[0]);
		assertEquals(400, lastTrick(0, AH, hearts, noHearts, "0 0 0 1")[0]);
		// all 16 score cards: all positive where rule 0 or 3 is in force, then the transformer
		assertEquals(800, lastTrick(3, TC, hearts + " 27 " + noHearts, "", "0 0 0 0")[0]);
		assertEquals(1600, lastTrick(0, TC, hearts + " 27 " + noHearts, "", "0 0 1 0")[0]);
		assertEquals(400, lastTrick(2, TC, hearts + " 27 " + noHearts, "", "0 0 0 0")[0]);
		assertEquals(-400, lastTrick(1, TC, hearts + " 27 " + noHearts, "", "0 0 0 0")[0]);
	}

	@Test
	public void saveRoundTripAndEmptyOrMissingRecord() throws Exception {
		File record = new File(context.getFilesDir(), "pig_game.rec");
		// Neither a missing record nor an empty file counts as a record.
		assertEquals(0, engine.haverec());
		assertEquals(0, engine.loadgame());
		record.createNewFile();
		assertEquals(0, engine.haverec());
		assertEquals(0, engine.loadgame());

		engine.setgamerull(2);
		engine.newgame(new char[0]);
		assertFalse("newgame discards the record", record.exists());
		playTrick();
		playTrick();
		engine.ontimer();
		String before = state();
		// The four player ids saved here must come back from getplayerid after loadgame.
		assertEquals(1, engine.savegame(new char[] {3, 7, 1, 11}));
		assertEquals(1, engine.haverec());
		engine.setgamerull(1);
		engine.newplay(new char[0]);
		assertNotEquals(before, state());
		assertEquals(1, engine.loadgame());
		assertEquals(before, state());
		char[] ids = new char[4];
		engine.getplayerid(ids);
		assertArrayEquals(new char[] {3, 7, 1, 11}, ids);
		engine.newplay(new char[0]);
		// The rule also comes from the record: rule 2 was saved before the later setgamerull(1),
		// so the next hand opens in play.
		assertEquals("the record's rule 2: no exposing", 2, game()[0]);
	}

	String state() {
		// The first three chars of the game info, then each seat's hand, taken pile and trick
		// card, then the score sheet and winstep.
		StringBuilder s = new StringBuilder(new String(game(), 0, 3));
		for (int seat = 1; seat <= 4; seat++) {
			s.append(cards(seat, false)).append(cards(seat, true)).append(trick(seat));
		}
		return s.append(Arrays.toString(sheet())).append(engine.getwinstep()).toString();
	}
}
