/*
 * Plays the single game as a user does: it taps views through StartTest, clicks dialogs and runs
 * GameViewTimerTask by hand with tick, then checks GameView fields and drawn pixels against the
 * engine. table walks the menu, rules and portraits to a dealt table. tapCard computes a card's
 * screen position from the layout the view draws, and playCard taps the first enabled card.
 * Scoring reuses GameRulesTest.score, and state captures a table for comparing before and after
 * leaving.
 */
package com.melsalia.pig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.melsalia.sounds.CddSoundPool;
import com.melsalia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The single game's jobs, run as a user runs them: taps, dialogs, the table's timer, drawings. */
@RunWith(RobolectricTestRunner.class)
public class SingleGameTest {
	/** Menu, single game (no record), rules screen with option tapped, portraits, start. */
	static GameView table(PigActivity activity, int option) {
		// option is the rules-screen button tapped before start (button 4); the tests pair option
		// 2 with rule 2 and option 0 with rule 0 scoring.
		MenuView menu = (MenuView) StartTest.content(activity);
		StartTest.tap(menu, menu.buttons.GetButton(0));
		RullView rules = (RullView) StartTest.content(activity);
		StartTest.tap(rules, rules.buttons.GetButton(option));
		StartTest.tap(rules, rules.buttons.GetButton(4));
		InputView portraits = (InputView) StartTest.content(activity);
		StartTest.tap(portraits, portraits.buttons.GetButton(0));
		// The table is the first child of the content view group.
		return (GameView) ((ViewGroup) StartTest.content(activity)).getChildAt(0);
	}

	/** Runs the table's timer task as its Timer does, until done; returns the count of runs. */
	static int tick(GameView table, BooleanSupplier done) {
		// Runs the task synchronously on this thread, so no real time passes; 20000 runs is the
		// cap before failing.
		GameViewTimerTask task = new GameViewTimerTask(table);
		int runs = 0;
		for (; !done.getAsBoolean(); runs++) {
			assertTrue(runs < 20000);
			task.run();
		}
		return runs;
	}

	static void tapCard(GameView table, int n) throws Exception {
		StartTest.draw(table); // lays the hand out, as every frame does
		// The hand is centred: 800 wide with 13 cards 40 apart and 70 wide gives left = (800 - 480
		// - 70) / 2 = 125, and card 1 is tapped at 125 + 20 = 145, mid-way along its visible
		// strip.
		int left = (table.nWidth - table.nCardBetween * (table.SPlayer.CardNum - 1) - table.nCardWidth) / 2;
		int x = left + (n - 1) * table.nCardBetween + Math.min(table.nCardBetween, table.nCardWidth) / 2;
		// The vertical tap lands half a card below the top of South's strip, which sits SHEIGHT
		// above the bottom.
		StartTest.tap(table, x, table.nHeight - table.SHEIGHT + table.nCardHeight / 2);
	}

	/** Your turn: taps your first card that is not greyed; returns its code. */
	static int playCard(GameView table) throws Exception {
		// Cards are 1-based; precondition: at least one card is enabled, as on South's turn.
		int n = 1;
		while (!table.SPlayer.m_bCardEnable[n]) n++;
		int code = table.SPlayer.Card[n].letter;
		tapCard(table, n);
		return code;
	}

	static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	static boolean special(PointColor card) {
		// Q♠, J♦, 10♣ and A♥ in the code numbering GameRulesTest uses.
		return card.letter == 51 || card.letter == 11 || card.letter == 23 || card.letter == 27;
	}

	@Test
	public void rulesScreenPortraitsAndStart() throws Exception {
		PigActivity activity = StartTest.start();
		MenuView menu = (MenuView) StartTest.content(activity);
		StartTest.tap(menu, menu.buttons.GetButton(0));
		RullView rules = (RullView) StartTest.content(activity);
		assertArrayEquals(new boolean[] {true, true, false, false}, rules.selected);
		// From the default ticks on 0 and 1: tapping 3 moves the second tick to 3, 0 clears all, 2
		// changes nothing while 0 is off, 0 restores the default, and 2 moves the tick to 2.
		int[] taps = {3, 0, 2, 0, 2};
		boolean[][] ticks = {{true, false, false, true}, {false, false, false, false}, {false, false, false, false},
				{true, true, false, false}, {true, false, true, false}};
		for (int i = 0; i < taps.length; i++) {
			StartTest.tap(rules, rules.buttons.GetButton(taps[i]));
			assertArrayEquals(ticks[i], rules.selected);
		}
		Bitmap screen = StartTest.draw(rules), tick = rules.buttonBitmap;
		// The ticks sit at design x 588, with option 1's row at design y 150 and option 2's at 210
		// below nTop.
		int x = rules.nLeft + Utils.changePix_X(588) + tick.getWidth() / 2, y = rules.nTop + tick.getHeight() / 2;
		int ticked = tick.getPixel(tick.getWidth() / 2, tick.getHeight() / 2);
		assertEquals("option 2 ticked", ticked, screen.getPixel(x, y + Utils.changePix_Y(210)));
		assertNotEquals("option 1 not", ticked, screen.getPixel(x, y + Utils.changePix_Y(150)));
		StartTest.tap(rules, rules.buttons.GetButton(4));
		InputView portraits = (InputView) StartTest.content(activity);
		int mine = activity.gameEngine.nIdx[0];
		StartTest.tap(portraits, portraits.buttons.GetButton(2));
		// Twelve portraits wrap around: button 2 steps forward and button 1 back, so two steps
		// back from mine + 1 land on mine + 11 mod 12.
		assertEquals((mine + 1) % 12, activity.gameEngine.nIdx[0]);
		StartTest.tap(portraits, portraits.buttons.GetButton(1));
		StartTest.tap(portraits, portraits.buttons.GetButton(1));
		assertEquals((mine + 11) % 12, activity.gameEngine.nIdx[0]);
		BitButton back = portraits.buttons.GetButton(3);
		int bx = back.posX + 8, by = back.posY + back.GetHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, so the button is still pressed when it is drawn.
		portraits.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bx, by, 0));
		Bitmap down = portraits.From1280(portraits.getResources(), R.drawable.return_btn_click);
		assertEquals("return shows its pressed art", down.getPixel(8, back.GetHeight() / 2),
				StartTest.draw(portraits).getPixel(bx, by));
		StartTest.tap(portraits, back);
		assertTrue(StartTest.content(activity) instanceof MenuView);

		GameView table = table(activity, 2);
		assertEquals("rule 2 has no exposing", 2, table.gameStatus);
		assertEquals(13, table.SPlayer.CardNum);
		assertEquals(activity.gameEngine.nIdx[0], table.seatRoles[0]);
	}

	@Test
	public void dealAndExposing() throws Exception {
		PigActivity activity = StartTest.start();
		GameView table = table(activity, 1);
		// Redeals until button 3 shows, which the message ties to South holding a special, and
		// South holds fewer than all four, so a computer seat holds one; 50 deals at most.
		for (int deal = 0; !table.buttons.GetButton(3).Visibled
				|| Arrays.stream(table.SPlayer.Card, 1, 14).filter(SingleGameTest::special).count() == 4; deal++) {
			assertTrue("deal till you hold a special card, and a computer seat another", deal < 50);
			new NewGameClickListener(table).onClick(null, 0);
		}
		for (int seat = 1; seat <= 4; seat++) assertEquals(13, table.getPlayerBySeat(seat).CardNum);
		assertEquals(3, table.gameStatus);
		assertTrue(table.buttons.GetButton(1).Visibled);
		int mine = 0;
		for (int n = 1; n <= 13; n++) {
			// While exposing, only specials are enabled.
			assertEquals(special(table.SPlayer.Card[n]), table.SPlayer.m_bCardEnable[n]);
			mine = special(table.SPlayer.Card[n]) ? n : mine;
		}
		tapCard(table, mine);
		assertTrue(table.SPlayer.PlayCard[mine]);
		// Tapping raises the card (PlayCard), and button 1 exposes it.
		StartTest.tap(table, table.buttons.GetButton(1));
		int code = table.SPlayer.Card[mine].letter;
		OwnerPlayer you = table.SPlayer;
		boolean[] flags = {you.ShowPig, you.ShowSheep, you.ShowDb, you.ShowHongTao};
		// Icons are indexed in the flag order ShowPig, ShowSheep, ShowDb, ShowHongTao.
		int icon = code == 51 ? 0 : code == 11 ? 1 : code == 23 ? 2 : 3;
		assertTrue(flags[icon]);
		Bitmap screen = StartTest.draw(table);
		Bitmap drawn = table.scoreIconBitmaps[icon];
		// South's icon is expected against the right edge with its top at y 300, sampled at its
		// centre.
		assertEquals("your icon by your seat", drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2),
				screen.getPixel(800 - drawn.getWidth() / 2, 300 + drawn.getHeight() / 2));
		if (table.buttons.GetButton(3).Visibled) {
			StartTest.tap(table, table.buttons.GetButton(3));
		}
		assertFalse(table.buttons.GetButton(3).Visibled);
		// The computer seats must need at least one timer run to finish exposing.
		assertTrue("the computer seats decide by themselves", tick(table, () -> table.gameStatus == 2) > 0);
		char[] info = new char[100];
		for (int seat : new int[] {1, 3, 4}) {
			activity.gameEngine.getplayerinfo(seat, info);
			OwnerPlayer p = table.getPlayerBySeat(seat);
			// The same exposure flag offset that GameRulesTest.exposed reads.
			int at = 5 + 2 * info[0] + info[1];
			assertArrayEquals(new boolean[] {info[at] == 1, info[at + 1] == 1, info[at + 2] == 1, info[at + 3] == 1},
					new boolean[] {p.ShowPig, p.ShowSheep, p.ShowDb, p.ShowHongTao});
		}
		// Up to 300 deals until North exposes something, tapping button 3 whenever it shows.
		for (int deal = 0; !(table.NPlayer.ShowPig || table.NPlayer.ShowSheep || table.NPlayer.ShowDb
				|| table.NPlayer.ShowHongTao); deal++) {
			assertTrue("deal till North exposes", deal < 300);
			new NewGameClickListener(table).onClick(null, 0);
			if (table.buttons.GetButton(3).Visibled) StartTest.tap(table, table.buttons.GetButton(3));
			tick(table, () -> table.gameStatus == 2);
		}
		OwnerPlayer north = table.NPlayer;
		boolean[] shown = {north.ShowPig, north.ShowSheep, north.ShowDb, north.ShowHongTao};
		screen = StartTest.draw(table);
		// North's shown icons run leftwards from x 500 in ShowHongTao, ShowDb, ShowSheep, ShowPig
		// order, each placed left of the last by its own width, top at y 60; the pixel 5 in from
		// each icon's bottom-right corner is compared.
		for (int k = 3, x = 500; k >= 0; k--) {
			if (!shown[k]) continue;
			drawn = table.scoreIconBitmaps[k];
			x -= drawn.getWidth();
			assertEquals("North's icon by its seat", drawn.getPixel(drawn.getWidth() - 5, drawn.getHeight() - 5),
					screen.getPixel(x + drawn.getWidth() - 5, 60 + drawn.getHeight() - 5));
		}
	}

	@Test
	public void playInTurnAndTricksFlyToTheWinner() throws Exception {
		PigActivity activity = StartTest.start();
		GameView table = table(activity, 2);
		// With the surface created, the table advances without tick, so this test waits in real
		// time; finally destroys the surface again.
		table.surfaceCreated(table.getHolder());
		try {
			// Seats in turn order: S, E, N, W.
			int[] order = {2, 4, 1, 3};
			for (int trick = 0; trick < 3; trick++) {
				waitFor(() -> table.yourTurn);
				int leader = 2;
				// The leader is the first seat in turn order after South that has already played;
				// if none has, South leads.
				for (int k = 3; k > 0; k--) leader = table.getPlayerBySeat(order[k]).SendCardNum == 1 ? order[k] : leader;
				// Finds South's first disabled card, or stops at the last card when all are
				// enabled.
				int n = 1;
				while (n < table.SPlayer.CardNum && table.SPlayer.m_bCardEnable[n]) n++;
				if (!table.SPlayer.m_bCardEnable[n]) {
					tapCard(table, n);
					// The refused tap must leave all 13 - trick cards in hand and nothing played.
					assertEquals("a card off suit is refused", 13 - trick, table.SPlayer.CardNum);
					assertEquals(0, table.SPlayer.SendCardNum);
				}
				int code = playCard(table);
				assertEquals(12 - trick, table.SPlayer.CardNum);
				assertEquals(code, table.SPlayer.PlayedCard[1].letter);
				long last = System.currentTimeMillis();
				for (int k = 1; k < 4; k++) {
					OwnerPlayer next = table.getPlayerBySeat(order[k]);
					if (next.SendCardNum == 0) {
						waitFor(() -> next.SendCardNum == 1);
						// Each computer card still to come must take at least 400 ms.
						assertTrue("about half a second a card", System.currentTimeMillis() - last >= 400);
						last = System.currentTimeMillis();
					}
				}
				int winner = leader;
				for (int seat = 1; seat <= 4; seat++) {
					PointColor c = table.getPlayerBySeat(seat).PlayedCard[1], w = table.getPlayerBySeat(winner).PlayedCard[1];
					// Only a card of the current winner's Color can take over, by a larger Point %
					// 16.
					winner = c.Color == w.Color && c.Point % 16 > w.Point % 16 ? seat : winner;
				}
				int points = 0;
				for (int seat = 1; seat <= 4; seat++) {
					PointColor c = table.getPlayerBySeat(seat).PlayedCard[1];
					// Cards of colour table.RT and the four specials count as taken.
					points += c.Color == table.RT || special(c) ? 1 : 0;
				}
				int taken = table.getPlayerBySeat(winner).ScoreCardNum;
				waitFor(() -> table.nwinstep > 0);
				assertEquals(winner, activity.gameEngine.getmaxplayer());
				OwnerPlayer won = table.getPlayerBySeat(winner);
				int all = taken + points;
				// Waits until the trick has left the table and the winner's pile has grown by
				// exactly those cards.
				waitFor(() -> table.SPlayer.SendCardNum + table.EPlayer.SendCardNum + table.NPlayer.SendCardNum
						+ table.WPlayer.SendCardNum < 4 && won.ScoreCardNum == all);
				assertEquals("the winner leads", winner, table.m_nWhoIsOnTurn);
			}
		} finally {
			table.surfaceDestroyed(table.getHolder());
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue(i < 500);
			Thread.sleep(20);
		}
	}

	@Test
	public void handOverScoreSheetNextHandAndGameOver() throws Exception {
		PigActivity activity = StartTest.start();
		GameView table = table(activity, 0);
		// Indexed by seat, 1 to 4.
		int[] totals = new int[5];
		for (int hand = 0; ; hand++) {
			assertTrue(hand < 40);
			// Button 3 is tapped at the start of every hand, before the table is run to the hand's
			// end.
			StartTest.tap(table, table.buttons.GetButton(3));
			while (table.gameStatus != 0) {
				// The timer runs until South must play or the hand is over, and South then plays
				// its first enabled card.
				tick(table, () -> table.yourTurn || table.gameStatus == 0);
				if (table.yourTurn) playCard(table);
			}
			boolean[] exposed = new boolean[4];
			int pig = 0;
			for (int seat = 1; seat <= 4; seat++) {
				OwnerPlayer p = table.getPlayerBySeat(seat);
				boolean[] flags = {p.ShowPig, p.ShowSheep, p.ShowDb, p.ShowHongTao};
				for (int k = 0; k < 4; k++) exposed[k] |= flags[k];
			}
			boolean over = false, lost = false;
			for (int seat = 1; seat <= 4; seat++) {
				OwnerPlayer p = table.getPlayerBySeat(seat);
				List<Integer> taken = new ArrayList<>();
				for (int i = 1; i <= p.ScoreCardNum; i++) taken.add((int) p.ScoreCard[i].letter);
				pig = taken.contains(51) ? seat : pig;
				totals[seat] += GameRulesTest.score(0, taken, exposed);
				assertEquals(GameRulesTest.score(0, taken, exposed), p.CurrScore);
				assertEquals(totals[seat], p.Score);
				// The game ends once any total reaches 1000 either way; a total at -1000 or below
				// means the message must name the losers, otherwise it names the winners at +1000.
				over |= Math.abs(p.Score) >= 1000;
				lost |= p.Score <= -1000;
			}
			Bitmap screen = StartTest.draw(table);
			// The score sheet is expected centred across 800 at y 150.
			int x = (800 - table.gameChengji.getWidth()) / 2;
			assertEquals("the score sheet", table.gameChengji.getPixel(table.gameChengji.getWidth() / 2, 10),
					screen.getPixel(x + table.gameChengji.getWidth() / 2, 150 + 10));
			// Button 0 goes on; at game over a dialog asks first, and its positive button clears
			// the scores and deals again.
			StartTest.tap(table, table.buttons.GetButton(0));
			if (over) {
				AlertDialog dialog = click(AlertDialog.BUTTON_POSITIVE);
				String message = shadowOf(dialog).getMessage().toString();
				// The seatRoles index for each seat; South is named by a fixed string instead.
				int[] roles = {0, 2, 0, 3, 1};
				for (int seat = 1; seat <= 4; seat++) {
					String name = seat == 2 ? "你" : table.RoleName[table.seatRoles[roles[seat]]];
					if (lost ? totals[seat] <= -1000 : totals[seat] >= 1000) assertTrue(message, message.contains(name));
				}
				for (int seat = 1; seat <= 4; seat++) assertEquals(0, table.getPlayerBySeat(seat).Score);
				assertEquals(13, table.SPlayer.CardNum);
				return;
			}
			assertEquals(13, table.SPlayer.CardNum);
			assertEquals("Q♠'s taker leads", pig, table.m_nWhoIsOnTurn);
		}
	}

	@Test
	public void leaveSavesAndContinueRestores() throws Exception {
		PigActivity activity = StartTest.start();
		GameView table = table(activity, 3);
		for (int i = 0; i < 3; i++) {
			tick(table, () -> table.yourTurn);
			playCard(table);
		}
		// Stops with East's card on the table, so the saved state includes a trick in progress.
		tick(table, () -> table.EPlayer.SendCardNum == 1);
		String before = state(table);
		// Button 8 asks to leave; confirming returns to the menu, and single game then offers to
		// continue, which must restore the same state.
		StartTest.tap(table, table.buttons.GetButton(8));
		assertEquals("確定要退出遊戲嗎?", shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getMessage());
		MenuView menu = (MenuView) StartTest.content(activity);
		StartTest.tap(menu, menu.buttons.GetButton(0));
		assertEquals("是否繼續之前的遊戲進度？", shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getMessage());
		GameView again = (GameView) ((ViewGroup) StartTest.content(activity)).getChildAt(0);
		assertEquals(before, state(again));

		// The back key leaves the same way; declining to continue starts from the rules screen
		// with a fresh deal and no record left.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(AlertDialog.BUTTON_POSITIVE);
		menu = (MenuView) StartTest.content(activity);
		StartTest.tap(menu, menu.buttons.GetButton(0));
		click(AlertDialog.BUTTON_NEGATIVE);
		RullView rules = (RullView) StartTest.content(activity);
		StartTest.tap(rules, rules.buttons.GetButton(4));
		InputView portraits = (InputView) StartTest.content(activity);
		StartTest.tap(portraits, portraits.buttons.GetButton(0));
		GameView fresh = (GameView) ((ViewGroup) StartTest.content(activity)).getChildAt(0);
		assertEquals(13, fresh.SPlayer.CardNum);
		assertEquals(0, activity.gameEngine.haverec());
	}

	static String state(GameView table) {
		// Portrait roles, status and turn, then for each seat the hand score, total, played count,
		// hand codes and played card.
		StringBuilder s = new StringBuilder(Arrays.toString(table.seatRoles) + table.gameStatus + table.m_nWhoIsOnTurn);
		for (int seat = 1; seat <= 4; seat++) {
			OwnerPlayer p = table.getPlayerBySeat(seat);
			s.append('|').append(p.CurrScore).append(' ').append(p.Score).append(' ').append(p.SendCardNum);
			for (int i = 1; i <= p.CardNum; i++) s.append(' ').append((int) p.Card[i].letter);
			s.append(p.SendCardNum > 0 ? " played " + (int) p.PlayedCard[1].letter : "");
		}
		return s.toString();
	}

	@Test
	public void soundSwitch() throws Exception {
		List<Integer> played = new ArrayList<>();
		PigActivity activity = StartTest.start();
		// Replaced after start; it records the sound numbers asked for instead of playing them.
		MelsaliaApplication.getInstance().soundPool = new CddSoundPool() {
			@Override
			public int play(int sound) {
				played.add(sound);
				return 0;
			}
		};
		GameView table = table(activity, 2);
		tick(table, () -> table.yourTurn);
		// Button 11 turns sound off and gives way to button 12, which turns it back on.
		StartTest.tap(table, table.buttons.GetButton(11));
		assertFalse(activity.gameEngine.soundOn);
		assertTrue(table.buttons.GetButton(12).Visibled && !table.buttons.GetButton(11).Visibled);
		played.clear();
		playCard(table);
		tick(table, () -> table.yourTurn);
		assertEquals("no sound while off", List.of(), played);
		StartTest.tap(table, table.buttons.GetButton(12));
		assertTrue(activity.gameEngine.soundOn);
		assertTrue(table.buttons.GetButton(11).Visibled && !table.buttons.GetButton(12).Visibled);
		playCard(table);
		tick(table, () -> table.yourTurn);
		// 5 is the play-card sound in CddSound.soundMap.
		assertTrue("the sounds of the cards", played.contains(5));
	}
}
