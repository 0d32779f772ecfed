/*
 * Renders and drives one table of a four-seat card game on a SurfaceView, acting as a thin client
 * of GameEngine, which holds the rules and the authoritative state. Most actions follow one loop:
 * a touch or button calls into the engine, then GetGameStatus (through RequestPlayerCard) copies
 * the engine's status, hands, played cards, button flags and scores back into the four OwnerPlayer
 * objects and the button array, and onDraw paints those copies. surfaceCreated starts a render
 * thread and a 10 ms Timer, and OnTimer polls the engine on every second tick and advances the
 * animation counters. Seats are numbered PN 1, PS 2, PW 3 and PE 4, and every hand array is
 * indexed from 1.
 */
package com.melsalia.pig;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melsalia.utils.TLog;
import com.melsalia.utils.Utils;

import java.util.Timer;

/**
 * WrongCall is the lint check that flags direct calls to onDraw. myDraw calls onDraw itself on a
 * canvas locked from the SurfaceHolder, and that call is what this suppression covers.
 */
@SuppressLint("WrongCall")
public class GameView extends SurfaceView implements GestureDetector.OnGestureListener, SurfaceHolder.Callback {
    /**
     * Play-type codes. NOPLAY, THREE and PW all have the value 3, so comparing a value against one
     * of these names cannot tell the three apart.
     */
    public static final int NONE = 0;
    public static final int SINGLE = 1;
    public static final int PAIR = 2;
    public static final int THREE = 3;
    public static final int SINGLELINE = 7;
    public static final int PAIRLINE = 6;
    public static final int THREELINE = 8;
    public static final int SUPPER = 12;
    public static final int BOMB = 11;
    public static final int BAP = 13;
    public static final int PLANESI = 9;
    public static final int PLANEP = 10;
    public static final int NOPLAY = 3;
    public static final int TAS = 4;
    public static final int TAP = 5;
    /**
     * Seat numbers. getPlayerBySeat, GetNextPlayer and seatPositions are all indexed by them. 0 is
     * not a seat, and getPlayerBySeat maps 0 and any other unknown value to SPlayer.
     */
    public static final int PN = 1;
    public static final int PS = 2;
    public static final int PW = 3;
    public static final int PE = 4;
    /**
     * Phase codes as stored in gameStatus. Elsewhere the class compares gameStatus with raw
     * numbers. 0 and 2 (the values of gsNoStar and gsAskScore) switch DrawPlayer and DrawScore to
     * the scoring display, 4 (gsPlay) gates UserPlayCard, and 5 (gsGameOver) lowers the other
     * seats' played cards in the trick animation.
     */
    public static final int gsNoStar = 0;
    public static final int gsAskScore = 2;
    public static final int gsDao = 3;
    public static final int gsPlay = 4;
    public static final int gsSend = 1;
    public static final int gsGameOver = 5;
    public static final int SHOWING = 1;
    public static final int PLAYING = 2;
    public static final int OVERING = 0;
    /**
     * 1 makes a tap toggle one card. 2 makes SelectCard start a drag range instead, which
     * DrawPlayer tints between dragStart and dragEnd.
     */
    public int m_nSelectCardType = 1;
    /**
     * These start at a 480x320 default. init overwrites them first with the background bitmap's
     * size and then with the engine's screen size, and all layout math reads the final values.
     */
    public int nWidth = 480;
    public int nHeight = 320;
    /**
     * Horizontal step between south's cards. DrawPlayer recomputes it on every frame and GetSelect
     * reads the last value, so a hit test uses the spacing of the most recent frame. Before the
     * first frame it is the default 20.
     */
    public int nCardBetween = 20;
    public int nCardWidth = 44;
    public int nCardHeight = 59;
    /**
     * How far a selected card is lifted. init sets it by screen width, and GetSelect widens its
     * hit band upward by the same amount so a raised card can still be touched.
     */
    public int nSelectHeight = 12;
    /**
     * Height reserved for the south hand, so the hand's top edge is nHeight - SHEIGHT. init
     * replaces this first value with the height of a card face bitmap.
     */
    public int SHEIGHT = Utils.changePix_Y(nCardHeight);
    public int nCardBackWidth = 44;
    public int nCardbackHeight = 59;
    public int nCardWidthEW = 44;
    public int nCardHeightEW = 59;
    public int nChengjiAni = 0;
    public int m_nAskTimer = 1;
    public boolean m_bAskTimer = false;
    public int m_nAlertIdx = 0;
    public int resultwinx = 0;
    public int resultwiny = 0;
    public String resultstring = "";
    public boolean m_bSelect;
    public boolean m_bYuYin = false;
    public int m_nWhoIsOnTurn = PS;
    public int owner = 1;
    public int PlayTurn = 0;
    /**
     * Suit codes stored in PointColor.Color. BigCard breaks ties between equal points by these
     * numbers, so JK 4 ranks above BT 3, RT 2, MH 1 and FK 0. DrawCard and toCard map them to
     * image blocks and card codes.
     */
    public int JK = 4;
    public int BT = 3;
    public int RT = 2;
    public int MH = 1;
    public int FK = 0;
    /**
     * Sum of all four seats' SendCardNum when it was last checked. playSelectedCards and OnTimer
     * play sound 5 only when a new sum differs from it, so a refresh that shows the same played
     * cards stays silent.
     */
    int lastSendCount = 0;
    public int nType = 1;
    /**
     * Trick-collection step, read from engine.getwinstep in OnTimer. Values 1 through 9 make
     * onDraw move the played cards toward the winner. DrawPlayed draws them in place only while it
     * is 0 or less.
     */
    public int nwinstep = 0;
    int gameStep = 0;
    public boolean AutoPlay = false;
    /**
     * Copied from the engine's visibility flag for button 4 in GetGameStatus, after which button 4
     * itself is hidden. It gates card selection, playSelectedCards, the card enable pass and the
     * prompt text in onDraw.
     */
    boolean yourTurn = false;
    /**
     * Read from the engine's game info. Together with gameStatus 2 it moves DrawPlayer to the
     * score-card row and keeps DrawPlayed from drawing. In OnTimer it silences the play sound.
     */
    boolean bottomVisible = false;
    /**
     * True means DrawScore still owes the engine handler message 21 for the current score sheet.
     * DrawScore clears it after sending, and button 0 sets it again when it deals the next hand.
     */
    boolean scoreMessageSent = true;
    /**
     * Tick counters for OnTimer. Each one lets its task act on every second tick only.
     */
    int timerTicks = 0;
    int aniTicks = 0;
    int chengjiTicks = 0;
    int offsetX = 0;
    int offsetY = 0;
    int idleTicks = 0;
    int waitTicks = 0;
    /**
     * The four seats. GetGameStatus, RequestPlayerCard and GetNetGameInfo overwrite their cards
     * and counts from engine buffers. The selection flags ShowCard and PlayCard are not written by
     * those refreshes, so the view owns them.
     */
    public OwnerPlayer SPlayer;
    public OwnerPlayer EPlayer;
    public OwnerPlayer NPlayer;
    public OwnerPlayer WPlayer;
    public Bitmap gameChengji;
    public Bitmap gameGive;
    public Bitmap[] gameCard;
    public Bitmap[] gameAvatar;
    /**
     * Display names indexed by role number 0 to 11. seatRoles picks the entry for each seat.
     */
    public String[] RoleName;
    /**
     * Per-seat flags and values from GetNetGameInfo, indexed 1 to 3. A wire value of 9 clears the
     * flag and zeroes the value.
     */
    boolean[] seatFlags;
    int[] seatValues;
    Bitmap[] scoreIconBitmaps;
    Bitmap[] digitBitmaps;
    Bitmap backgroundBitmap;
    Bitmap tableOverlay;
    Bitmap pileBitmap;
    Bitmap disabledMask;
    /**
     * All table buttons, addressed by index 0 to 20 in the order init creates them. GetGameStatus
     * copies most visibility and enabled flags from the engine.
     */
    BitButtonArray buttons;
    Rect tableRect;
    Rect tempRect;
    GameEngine engine;
    /**
     * Role index for each seat position. The drawing code uses entry 0 for south, 1 for east, 2
     * for north and 3 for west. Each entry must stay within 0 to 11 to index RoleName and
     * gameAvatar.
     */
    int[] seatRoles;
    /**
     * Three extra cards received by GetNetGameInfo. hasBottomCards tells whether they were sent.
     */
    PointColor[] bottomCards;
    /**
     * Points just off each screen edge, indexed by seat 1 to 4. The trick animation in onDraw
     * moves played cards toward them.
     */
    Point2[] seatPositions;
    /**
     * Two diagonal position tables, filled at the end of the constructor.
     */
    int[] slotX;
    int[] slotY;
    int[] stackX;
    int[] stackY;
    Timer gameTimer;
    /**
     * Engine-reported phase. GetGameStatus and GetNetGameInfo refresh it.
     */
    int gameStatus = gsNoStar;
    boolean hasBottomCards = false;
    int roundCount = 0;
    int trickCount = 0;
    int passCount = 0;
    /**
     * When it is 3, DrawCard swaps the image blocks of suits MH and FK, and playSelectedCards
     * words its first-lead message with the other suit.
     */
    int rotation = 1;
    boolean showHandCards = true;
    boolean showAvatars = true;
    boolean use3DAvatars = true;
    boolean gameEnded = false;
    /**
     * Set by button 20. While it is true, onDraw paints only the reseating notice.
     */
    boolean redealing = false;
    boolean readyFlag = true;
    int idleCounter = 0;
    int leadSeat;
    int tributeState;
    int dealerSeat;
    int currentRound;
    /**
     * Drag-selection state. dragStart and dragEnd are hand slots. savedShowCards has 21 entries to
     * match ShowCard slots 0 to 20 and holds a snapshot taken when a drag starts.
     */
    private int dragEnd;
    private boolean[] savedShowCards;
    private boolean dragSelecting;
    private int dragStart = 0;
    private boolean waitingGive = false;
    private boolean tributeDone = false;
    private boolean daoRequested = false;
    /**
     * Set by UserPlayCard after it copies the selection into SendCard. NewPlay clears it.
     */
    private boolean cardPlayPending;
    private boolean roundEnding;
    private GestureDetector gestureDetector;
    /**
     * Created for each surface in surfaceCreated and joined in surfaceDestroyed.
     */
    private GameDrawThread renderThread;

    /**
     * The order matters. init must run before anything touches SPlayer or buttons, because init
     * creates them. After that the seats are named, and the constructor either restores a saved
     * game or starts a new one. Both paths end with the scores pulled from the engine.
     */
    public GameView(Context context, GameEngine gameEngine) {
        super(context);
        this.engine = gameEngine;
        if (this.engine != null) {
            this.engine.setGameView(this);
        }

        // The view itself is the gesture listener. onFling is the only callback here that can
        // consume an event, because onDown, onScroll and onSingleTapUp all return false.
        this.gestureDetector = new GestureDetector(this);
        this.gestureDetector.setIsLongpressEnabled(true);
        // Surface callbacks start and stop the render thread and the tick timer.
        this.getHolder().addCallback(this);
        this.setFocusable(true);
        // Twelve entries, so role numbers 0 to 11 index it directly, matching the twelve avatar
        // bitmaps.
        RoleName = new String[12];
        RoleName[0] = "\u5c0f\u975c";
        RoleName[1] = "\u5154\u5154";
        RoleName[2] = "\u751c\u751c";
        RoleName[3] = "\u963f\u82b1";
        RoleName[4] = "\u963f\u6885";
        RoleName[5] = "\u80e1\u5c0f\u7f8e";
        RoleName[6] = "\u5c0f\u767d";
        RoleName[7] = "\u6ed1\u677f\u5c0f\u5b50";
        RoleName[8] = "\u5c0f\u91d1";
        RoleName[9] = "\u602a\u53d4\u53d4";
        RoleName[10] = "\u963f\u9177";
        RoleName[11] = "Boy";
        lastSendCount = 0;
        // show3DAvatars is cleared before loading. A later load path that sets it decides whether
        // Load3DAvatar runs.
        gameEngine.show3DAvatars = false;
        this.init();
        // Button 0 deals a hand. It is shown for a fresh table and hidden again if a saved game is
        // restored.
        this.buttons.GetButton(0).Visibled = true;

        this.seatRoles = new int[4];
        this.bottomCards = new PointColor[3];
        this.bottomCards[0] = new PointColor();
        this.bottomCards[1] = new PointColor();
        this.bottomCards[2] = new PointColor();
        // Five entries, so seat numbers 1 to 4 index it directly. Entry 0 is allocated but never
        // given a position.
        this.seatPositions = new Point2[5];
        int i;
        for (i = 0; i < 5; ++i) {
            this.seatPositions[i] = new Point2();
        }

        // The targets lie outside the visible table before scaling: north at y -100, west at x
        // -50, east at x 800 and south at y 480. Collected cards therefore leave the screen toward
        // the winning seat.
        this.seatPositions[PS].x = 350;
        this.seatPositions[PS].y = 480;
        this.seatPositions[PE].x = 800;
        this.seatPositions[PE].y = 100;
        this.seatPositions[PN].x = 350;
        this.seatPositions[PN].y = -100;
        this.seatPositions[PW].x = -50;
        this.seatPositions[PW].y = 100;

        for (i = 1; i <= 4; ++i) {
            this.seatPositions[i].x = Utils.changePix_X(this.seatPositions[i].x);
            this.seatPositions[i].y = Utils.changePix_Y(this.seatPositions[i].y);
        }

        // Role numbers outside 0 to 11 fall back to 0, which keeps the RoleName and gameAvatar
        // lookups in range.
        for (i = 0; i < 4; ++i) {
            this.seatRoles[i] = gameEngine.nIdx[i];
            if (this.seatRoles[i] < 0 || this.seatRoles[i] >= 12) {
                this.seatRoles[i] = 0;
            }
        }

        this.SPlayer.Name = gameEngine.names[this.seatRoles[0]];
        this.EPlayer.Name = gameEngine.names[this.seatRoles[1]];
        this.WPlayer.Name = gameEngine.names[this.seatRoles[2]];

        // Every slot starts shown and unselected. A card whose ShowCard is false is what the
        // selection code treats as picked.
        for (i = 1; i <= 20; ++i) {
            this.SPlayer.ShowCard[i] = true;
            this.SPlayer.PlayCard[i] = false;
        }

        // a saved local game is restored only when continueSaved (the menu's "continue") is set, the
        // player is not logged in and a record exists. With continueSaved set and no record, neither
        // branch runs.
        if (gameEngine.continueSaved && !gameEngine.loggedIn) {
            if (gameEngine.haverec() == 1) {
                this.buttons.GetButton(0).Visibled = false;
                gameEngine.loadgame();
                // Score buffer layout: pairs of current-hand score and running total for south,
                // east, west and north, in that order.
                int[] scores = new int[10];
                gameEngine.getgamepalyerscore(scores);
                this.SPlayer.CurrScore = scores[0];
                this.SPlayer.Score = scores[1];
                this.EPlayer.CurrScore = scores[2];
                this.EPlayer.Score = scores[3];
                this.WPlayer.CurrScore = scores[4];
                this.WPlayer.Score = scores[5];
                this.NPlayer.CurrScore = scores[6];
                this.NPlayer.Score = scores[7];
                this.GetGameStatus();
                char[] info = new char[100];
                // Button buffer: bytes 0 to 9 hold visibility and bytes 19 to 28 hold the enabled
                // flags, both for buttons 0 to 9.
                this.engine.getgamebuttoninfo(info);

                int idx;
                for (idx = 0; idx <= 9; ++idx) {
                    if (info[idx] == 1) {
                        this.buttons.GetButton(idx).Visibled = true;
                    } else {
                        this.buttons.GetButton(idx).Visibled = false;
                    }
                }

                for (idx = 0; idx <= 9; ++idx) {
                    if (info[idx + 19] == 1) {
                        this.buttons.GetButton(idx).Enabled = true;
                    } else {
                        this.buttons.GetButton(idx).Enabled = false;
                    }
                }

                // Buttons 5, 6, 7, 9 and 10 and buttons 13 to 20 are forced hidden whatever the
                // engine reported. Index 8 is skipped, so its visibility keeps the engine's byte.
                for (idx = 5; idx <= 10; ++idx) {
                    if (idx == 8) {
                        continue;
                    }

                    this.buttons.GetButton(idx).Visibled = false;
                }

                for (idx = 13; idx <= 20; ++idx) {
                    this.buttons.GetButton(idx).Visibled = false;
                }

                this.buttons.GetButton(5).Visibled = false;
                // Button 4's engine flag is read as the your-turn signal and then hidden. Cards
                // are played by tapping or flinging instead.
                this.yourTurn = this.buttons.GetButton(4).Visibled;
                this.buttons.GetButton(4).Visibled = false;
                this.buttons.GetButton(5).Visibled = false;
                // The restored role numbers go into both engine.nIdx and seatRoles and replace the
                // ones read earlier in the constructor.
                gameEngine.getplayerid(info);

                for (idx = 0; idx < 4; ++idx) {
                    gameEngine.nIdx[idx] = info[idx];
                    this.seatRoles[idx] = info[idx];
                }
            }
        } else {
            // NewGame resets the local totals before the engine deals. The engine receives the
            // package name as a char array.
            this.NewGame();
            this.engine.newgame(this.engine.context.getPackageName().toCharArray());
            this.GetGameStatus();
            int[] scores = new int[10];
            this.engine.getgamepalyerscore(scores);
            this.SPlayer.CurrScore = scores[0];
            this.SPlayer.Score = scores[1];
            this.EPlayer.CurrScore = scores[2];
            this.EPlayer.Score = scores[3];
            this.WPlayer.CurrScore = scores[4];
            this.WPlayer.Score = scores[5];
            this.NPlayer.CurrScore = scores[6];
            this.NPlayer.Score = scores[7];
        }

        if (gameEngine.show3DAvatars) {
            this.Load3DAvatar();
        }

        // slot positions step 6 right and 6 down from (567, 200). The stack positions step 6 left
        // and 6 down from (156, 197). Both are in base coordinates scaled by Utils.changePix_X and
        // changePix_Y.
        this.slotX = new int[20];
        this.slotY = new int[20];
        this.stackX = new int[20];
        this.stackY = new int[20];
        this.slotX[0] = Utils.changePix_X(567);
        this.slotY[0] = Utils.changePix_Y(200);
        this.slotX[1] = Utils.changePix_X(573);
        this.slotY[1] = Utils.changePix_Y(206);
        this.slotX[2] = Utils.changePix_X(579);
        this.slotY[2] = Utils.changePix_Y(212);
        this.slotX[3] = Utils.changePix_X(585);
        this.slotY[3] = Utils.changePix_Y(218);
        this.slotX[4] = Utils.changePix_X(591);
        this.slotY[4] = Utils.changePix_Y(224);
        this.slotX[5] = Utils.changePix_X(597);
        this.slotY[5] = Utils.changePix_Y(230);
        this.slotX[6] = Utils.changePix_X(603);
        this.slotY[6] = Utils.changePix_Y(236);
        this.slotX[7] = Utils.changePix_X(609);
        this.slotY[7] = Utils.changePix_Y(242);
        this.slotX[8] = Utils.changePix_X(615);
        this.slotY[8] = Utils.changePix_Y(248);
        this.slotX[9] = Utils.changePix_X(621);
        this.slotY[9] = Utils.changePix_Y(254);
        this.slotX[10] = Utils.changePix_X(627);
        this.slotY[10] = Utils.changePix_Y(260);
        this.slotX[11] = Utils.changePix_X(633);
        this.slotY[11] = Utils.changePix_Y(266);
        this.slotX[12] = Utils.changePix_X(639);
        this.slotY[12] = Utils.changePix_Y(272);
        this.slotX[13] = Utils.changePix_X(645);
        this.slotY[13] = Utils.changePix_Y(278);
        this.slotX[14] = Utils.changePix_X(651);
        this.slotY[14] = Utils.changePix_Y(284);
        this.slotX[15] = Utils.changePix_X(657);
        this.slotY[15] = Utils.changePix_Y(290);
        this.slotX[16] = Utils.changePix_X(663);
        this.slotY[16] = Utils.changePix_Y(296);
        this.slotX[17] = Utils.changePix_X(669);
        this.slotY[17] = Utils.changePix_Y(302);
        this.slotX[18] = Utils.changePix_X(675);
        this.slotY[18] = Utils.changePix_Y(308);
        this.slotX[19] = Utils.changePix_X(681);
        this.slotY[19] = Utils.changePix_Y(314);
        this.stackX[0] = Utils.changePix_X(156);
        this.stackY[0] = Utils.changePix_Y(197);
        this.stackX[1] = Utils.changePix_X(150);
        this.stackY[1] = Utils.changePix_Y(203);
        this.stackX[2] = Utils.changePix_X(144);
        this.stackY[2] = Utils.changePix_Y(209);
        this.stackX[3] = Utils.changePix_X(138);
        this.stackY[3] = Utils.changePix_Y(215);
        this.stackX[4] = Utils.changePix_X(132);
        this.stackY[4] = Utils.changePix_Y(221);
        this.stackX[5] = Utils.changePix_X(126);
        this.stackY[5] = Utils.changePix_Y(227);
        this.stackX[6] = Utils.changePix_X(120);
        this.stackY[6] = Utils.changePix_Y(233);
        this.stackX[7] = Utils.changePix_X(114);
        this.stackY[7] = Utils.changePix_Y(239);
        this.stackX[8] = Utils.changePix_X(108);
        this.stackY[8] = Utils.changePix_Y(245);
        this.stackX[9] = Utils.changePix_X(102);
        this.stackY[9] = Utils.changePix_Y(251);
        this.stackX[10] = Utils.changePix_X(96);
        this.stackY[10] = Utils.changePix_Y(257);
        this.stackX[11] = Utils.changePix_X(90);
        this.stackY[11] = Utils.changePix_Y(263);
        this.stackX[12] = Utils.changePix_X(84);
        this.stackY[12] = Utils.changePix_Y(269);
        this.stackX[13] = Utils.changePix_X(78);
        this.stackY[13] = Utils.changePix_Y(275);
        this.stackX[14] = Utils.changePix_X(72);
        this.stackY[14] = Utils.changePix_Y(281);
        this.stackX[15] = Utils.changePix_X(66);
        this.stackY[15] = Utils.changePix_Y(287);
        this.stackX[16] = Utils.changePix_X(60);
        this.stackY[16] = Utils.changePix_Y(293);
        this.stackX[17] = Utils.changePix_X(54);
        this.stackY[17] = Utils.changePix_Y(299);
        this.stackX[18] = Utils.changePix_X(48);
        this.stackY[18] = Utils.changePix_Y(305);
        this.stackX[19] = Utils.changePix_X(42);
        this.stackY[19] = Utils.changePix_Y(311);
    }

    /**
     * Releases every bitmap and the button images. It runs from onDetachedFromWindow after the
     * engine releases the view, and nothing may draw afterwards, because Android refuses to draw a
     * recycled bitmap. Null entries are skipped, but the arrays themselves must exist, and init
     * creates them.
     */
    public void destroyBitmap() {
        if (this.buttons != null) {
            this.buttons.destroy();
        }

        if (this.gameChengji != null) {
            this.gameChengji.recycle();
        }

        if (this.pileBitmap != null) {
            this.pileBitmap.recycle();
        }

        if (this.backgroundBitmap != null) {
            this.backgroundBitmap.recycle();
        }

        if (this.tableOverlay != null) {
            this.tableOverlay.recycle();
        }

        int i;
        for (i = 0; i < this.gameCard.length; ++i) {
            if (this.gameCard[i] != null) {
                this.gameCard[i].recycle();
            }
        }

        for (i = 0; i < this.gameAvatar.length; ++i) {
            if (this.gameAvatar[i] != null) {
                this.gameAvatar[i].recycle();
            }
        }

        for (i = 0; i < this.digitBitmaps.length; ++i) {
            if (this.digitBitmaps[i] != null) {
                this.digitBitmaps[i].recycle();
            }
        }

        for (i = 0; i < this.scoreIconBitmaps.length; ++i) {
            if (this.scoreIconBitmaps[i] != null) {
                this.scoreIconBitmaps[i].recycle();
            }
        }

    }

    /**
     * Draws a non-negative number with digit bitmaps, left to right and one digit width apart.
     * Negative values go to the text path in DrawShuzi, and values of one million or more draw
     * nothing.
     */
    public void DrawNum(Canvas canvas, int n, int x, int y) {
        int px = x;
        int py = y;
        if (n < 0) {
            this.DrawShuzi(canvas, n, x, y);
        } else {
            int[] numbers = new int[10];
            int i = 0;

            while (i < 10) {
                numbers[i] = 0;
                ++i;
            }

            if (n >= 1000000) {
                return;
            }

            // Splits n into six decimal digits, most significant in numbers[5]. Example: n = 305
            // gives numbers[2] = 3, numbers[1] = 0, numbers[0] = 5, and 0 in every higher entry.
            numbers[5] = n / 100000;
            numbers[4] = (n - numbers[5] * 100000) / 10000;
            numbers[3] = (n - numbers[5] * 100000 - numbers[4] * 10000) / 1000;
            numbers[2] = (n - numbers[5] * 100000 - numbers[4] * 10000 - numbers[3] * 1000) / 100;
            numbers[1] = (n - numbers[5] * 100000 - numbers[4] * 10000 - numbers[3] * 1000 - numbers[2] * 100) / 10;
            numbers[0] = (n - numbers[5] * 100000 - numbers[4] * 10000 - numbers[3] * 1000 - numbers[2] * 100 - numbers[1] * 10) % 10;
            i = 0;

            // leading zeros are skipped
            for (int idx = 5; idx >= 0; --idx) {
                // i counts the digits already drawn, so zeros inside the number print once the
                // first digit has been drawn. idx == 0 forces the units digit, so the value 0
                // prints one zero. For 305 the digits land at px, px + w and px + 2w, where w is
                // the width of digit bitmap 0.
                if (numbers[idx] >= 0 && numbers[idx] <= 9 && (i > 0 || numbers[idx] > 0 || idx == 0)) {
                    canvas.drawBitmap(this.digitBitmaps[numbers[idx]], px + this.digitBitmaps[0].getWidth() * i, py, null);
                    ++i;
                }
            }
        }

    }

    /**
     * Counts the cards at indices 1 to total whose Point equals points. cards must hold at least
     * total + 1 entries, because slot 0 is not used.
     */
    public int GetCardNum(PointColor[] cards, int total, int points) {
        int count = 0;

        for (int i = 1; i <= total; ++i) {
            if (cards[i].Point == points) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Returns the pass flag of the given seat. An unknown seat number reads south's flag.
     */
    public boolean getPlayerPass(int position) {
        return this.getPlayerBySeat(position).Pass;
    }

    /**
     * Submits the selected card when exactly one card is selected and it is the player's turn.
     * Otherwise it returns without any effect. The engine answers with a code: 1 accepts the play,
     * 5 and 6 post a rule message through the engine handler, and every rejection clears the
     * selection.
     */
    private void playSelectedCards() {
        if (this.SPlayer.PlayCardNum != 1 || !this.yourTurn) {
            return;
        }
        char[] data = new char[100];
        // Request buffer: the card count goes in slot 0 and the first selected card's code in slot
        // 1.
        data[0] = (char) this.SPlayer.PlayCardNum;

        for (int i = 1; i <= SPlayer.CardNum; ++i) {
            if (SPlayer.PlayCard[i]) {
                data[1] = SPlayer.Card[i].letter;
                break;
            }
        }
        int err_type = engine.checkplaycard(data, 0);
        Log.v("123", "play err type=" + Integer.toString(err_type));
        if (err_type == 1) {
            TLog.v("123", "check right!");
            this.buttons.GetButton(4).Visibled = false;
            this.SPlayer.Pass = false;
            this.SPlayer.SendCardNum = this.SPlayer.PlayCardNum;
            // The selected cards are copied into PlayedCard from index 1. GetGameStatus then
            // replaces every seat's PlayedCard[1] and SendCardNum with the engine's values, so the
            // sum compared for the sound below is the engine's.
            int idx = 1;

            int i;
            for (i = 1; i <= this.SPlayer.CardNum; ++i) {
                if (this.SPlayer.PlayCard[i]) {
                    CopyCard(this.SPlayer.PlayedCard[idx], this.SPlayer.Card[i]);
                    ++idx;
                }
            }

            // All 20 slots are reset, not just those up to CardNum, so no stale selection remains
            // above the current hand size.
            for (i = 1; i <= 20; ++i) {
                this.SPlayer.PlayCard[i] = false;
                this.SPlayer.ShowCard[i] = true;
            }

            this.SPlayer.PlayCardNum = 0;
            this.GetGameStatus();
            int sendCount = this.SPlayer.SendCardNum + this.EPlayer.SendCardNum + this.WPlayer.SendCardNum + this.NPlayer.SendCardNum;
            // 出牌數變化時播放出牌聲音
            if (sendCount != this.lastSendCount) {
                this.lastSendCount = sendCount;
                Log.v("12345", "lastsendcount=" + Integer.toString(this.lastSendCount));
                if (this.engine.soundOn) {
                    MelsaliaApplication.getInstance().soundPool.play(5);
                }
            }
        } else {
            for (int i = 1; i <= 20; i++) {
                SPlayer.PlayCard[i] = false;
                SPlayer.ShowCard[i] = true;
            }

            SPlayer.PlayCardNum = 0;

            if (err_type == 5) {
                engine.errorMsg = "下家只有壹張牌了，必須出最大的單張！";
                // Each message uses code 103 with the text as obj, and engine.errorMsg keeps the
                // same text.
                Message message = Message.obtain();
                message.what = 103;
                message.obj = engine.errorMsg;
                engine.myHandler.sendMessage(message);

            } else if (err_type == 6) {
                // The first-lead message names one of two suits when rotation is 3 and the other
                // suit otherwise. This is the same condition under which DrawCard swaps those two
                // suits' images.
                if (rotation == 3)
                    engine.errorMsg = "第壹輪第壹手必須出梅花3.";
                else
                    engine.errorMsg = "第壹輪第壹手必須出方塊3.";
                Message message = Message.obtain();
                message.what = 103;
                message.obj = engine.errorMsg;
                engine.myHandler.sendMessage(message);
            }
        }
    }

    public void Load3DAvatar() {
    }

    /**
     * Rebuilds the selection from ShowCard. Each card in 1..CardNum that is not shown counts as
     * selected, and the count is stored and returned. Example: ShowCard false at slots 2 and 5
     * sets PlayCard true at those slots and returns 2.
     */
    public int CalcPlayCardNum() {
        this.SPlayer.PlayCardNum = 0;

        for (int i = 1; i <= this.SPlayer.CardNum; ++i) {
            if (this.SPlayer.ShowCard[i]) {
                this.SPlayer.PlayCard[i] = false;
            } else {
                this.SPlayer.PlayCard[i] = true;
                ++this.SPlayer.PlayCardNum;
            }
        }

        return this.SPlayer.PlayCardNum;
    }

    /**
     * Copies the three fields one by one, so dst keeps its identity. The card arrays rely on this,
     * because their entries are overwritten in place rather than replaced.
     */
    public void CopyCard(PointColor dst, PointColor src) {
        dst.Color = src.Color;
        dst.Point = src.Point;
        dst.letter = src.letter;
    }

    /**
     * loads every bitmap and lays out the buttons. nWidth and nHeight end as the engine's screen
     * size, and all positions are computed from that.
     */
    public void init() {
        this.tableRect = new Rect();
        this.tempRect = new Rect();
        this.SPlayer = new OwnerPlayer();
        this.EPlayer = new OwnerPlayer();
        this.WPlayer = new OwnerPlayer();
        this.NPlayer = new OwnerPlayer();
        this.SPlayer.Name = "\u963f\u9177";
        this.WPlayer.Name = "\u751c\u751c";
        this.EPlayer.Name = "\u6ed1\u677f\u5c0f\u5b50";
        // The card array has 55 slots: 0 to 53 for the faces, in the order DrawCard computes, and
        // 54 for the back. The avatar array has one slot per role.
        this.savedShowCards = new boolean[21];
        this.seatFlags = new boolean[4];
        this.seatValues = new int[4];
        this.gameCard = new Bitmap[55];
        this.gameAvatar = new Bitmap[12];
        this.digitBitmaps = new Bitmap[10];
        this.scoreIconBitmaps = new Bitmap[4];
        this.backgroundBitmap = this.From1280(this.getResources(), R.drawable.table_bg);
        this.tableOverlay = this.From1280(this.getResources(), R.drawable.table_overlay);
        // These sizes taken from the background are provisional. The engine's screen size replaces
        // them further down.
        this.nWidth = this.backgroundBitmap.getWidth();
        this.nHeight = this.backgroundBitmap.getHeight();
        this.pileBitmap = this.From1280(this.getResources(), R.drawable.card_pile);
        this.scoreIconBitmaps[0] = this.From1280(this.getResources(), R.drawable.score_icon_0);
        this.scoreIconBitmaps[1] = this.From1280(this.getResources(), R.drawable.score_icon_1);
        this.scoreIconBitmaps[2] = this.From1280(this.getResources(), R.drawable.score_icon_2);
        this.scoreIconBitmaps[3] = this.From1280(this.getResources(), R.drawable.score_icon_3);
        this.gameChengji = this.From1280(this.getResources(), R.drawable.score_sheet);
        this.digitBitmaps[0] = this.From1280(this.getResources(), R.drawable.digit_0);
        this.digitBitmaps[1] = this.From1280(this.getResources(), R.drawable.digit_1);
        this.digitBitmaps[2] = this.From1280(this.getResources(), R.drawable.digit_2);
        this.digitBitmaps[3] = this.From1280(this.getResources(), R.drawable.digit_3);
        this.digitBitmaps[4] = this.From1280(this.getResources(), R.drawable.digit_4);
        this.digitBitmaps[5] = this.From1280(this.getResources(), R.drawable.digit_5);
        this.digitBitmaps[6] = this.From1280(this.getResources(), R.drawable.digit_6);
        this.digitBitmaps[7] = this.From1280(this.getResources(), R.drawable.digit_7);
        this.digitBitmaps[8] = this.From1280(this.getResources(), R.drawable.digit_8);
        this.digitBitmaps[9] = this.From1280(this.getResources(), R.drawable.digit_9);
        this.disabledMask = this.From1280(this.getResources(), R.drawable.disabled_mask);
        this.gameCard[0] = this.From1280(this.getResources(), R.drawable.card_0);
        this.gameCard[1] = this.From1280(this.getResources(), R.drawable.card_1);
        this.gameCard[2] = this.From1280(this.getResources(), R.drawable.card_2);
        this.gameCard[3] = this.From1280(this.getResources(), R.drawable.card_3);
        this.gameCard[4] = this.From1280(this.getResources(), R.drawable.card_4);
        this.gameCard[5] = this.From1280(this.getResources(), R.drawable.card_5);
        this.gameCard[6] = this.From1280(this.getResources(), R.drawable.card_6);
        this.gameCard[7] = this.From1280(this.getResources(), R.drawable.card_7);
        this.gameCard[8] = this.From1280(this.getResources(), R.drawable.card_8);
        this.gameCard[9] = this.From1280(this.getResources(), R.drawable.card_9);
        this.gameCard[10] = this.From1280(this.getResources(), R.drawable.card_10);
        this.gameCard[11] = this.From1280(this.getResources(), R.drawable.card_11);
        this.gameCard[12] = this.From1280(this.getResources(), R.drawable.card_12);
        this.gameCard[13] = this.From1280(this.getResources(), R.drawable.card_13);
        this.gameCard[14] = this.From1280(this.getResources(), R.drawable.card_14);
        this.gameCard[15] = this.From1280(this.getResources(), R.drawable.card_15);
        this.gameCard[16] = this.From1280(this.getResources(), R.drawable.card_16);
        this.gameCard[17] = this.From1280(this.getResources(), R.drawable.card_17);
        this.gameCard[18] = this.From1280(this.getResources(), R.drawable.card_18);
        this.gameCard[19] = this.From1280(this.getResources(), R.drawable.card_19);
        this.gameCard[20] = this.From1280(this.getResources(), R.drawable.card_20);
        this.gameCard[21] = this.From1280(this.getResources(), R.drawable.card_21);
        this.gameCard[22] = this.From1280(this.getResources(), R.drawable.card_22);
        this.gameCard[23] = this.From1280(this.getResources(), R.drawable.card_23);
        this.gameCard[24] = this.From1280(this.getResources(), R.drawable.card_24);
        this.gameCard[25] = this.From1280(this.getResources(), R.drawable.card_25);
        this.gameCard[26] = this.From1280(this.getResources(), R.drawable.card_26);
        this.gameCard[27] = this.From1280(this.getResources(), R.drawable.card_27);
        this.gameCard[28] = this.From1280(this.getResources(), R.drawable.card_28);
        this.gameCard[29] = this.From1280(this.getResources(), R.drawable.card_29);
        this.gameCard[30] = this.From1280(this.getResources(), R.drawable.card_30);
        this.gameCard[31] = this.From1280(this.getResources(), R.drawable.card_31);
        this.gameCard[32] = this.From1280(this.getResources(), R.drawable.card_32);
        this.gameCard[33] = this.From1280(this.getResources(), R.drawable.card_33);
        this.gameCard[34] = this.From1280(this.getResources(), R.drawable.card_34);
        this.gameCard[35] = this.From1280(this.getResources(), R.drawable.card_35);
        this.gameCard[36] = this.From1280(this.getResources(), R.drawable.card_36);
        this.gameCard[37] = this.From1280(this.getResources(), R.drawable.card_37);
        this.gameCard[38] = this.From1280(this.getResources(), R.drawable.card_38);
        this.gameCard[39] = this.From1280(this.getResources(), R.drawable.card_39);
        this.gameCard[40] = this.From1280(this.getResources(), R.drawable.card_40);
        this.gameCard[41] = this.From1280(this.getResources(), R.drawable.card_41);
        this.gameCard[42] = this.From1280(this.getResources(), R.drawable.card_42);
        this.gameCard[43] = this.From1280(this.getResources(), R.drawable.card_43);
        this.gameCard[44] = this.From1280(this.getResources(), R.drawable.card_44);
        this.gameCard[45] = this.From1280(this.getResources(), R.drawable.card_45);
        this.gameCard[46] = this.From1280(this.getResources(), R.drawable.card_46);
        this.gameCard[47] = this.From1280(this.getResources(), R.drawable.card_47);
        this.gameCard[48] = this.From1280(this.getResources(), R.drawable.card_48);
        this.gameCard[49] = this.From1280(this.getResources(), R.drawable.card_49);
        this.gameCard[50] = this.From1280(this.getResources(), R.drawable.card_50);
        this.gameCard[51] = this.From1280(this.getResources(), R.drawable.card_51);
        this.gameCard[52] = this.From1280(this.getResources(), R.drawable.card_52);
        this.gameCard[53] = this.From1280(this.getResources(), R.drawable.card_53);
        this.gameCard[54] = this.From1280(this.getResources(), R.drawable.card_back);
        this.gameAvatar[0] = Utils.decode800(this.getResources(), R.drawable.avatar_0);
        this.gameAvatar[1] = Utils.decode800(this.getResources(), R.drawable.avatar_1);
        this.gameAvatar[2] = Utils.decode800(this.getResources(), R.drawable.avatar_2);
        this.gameAvatar[3] = Utils.decode800(this.getResources(), R.drawable.avatar_3);
        this.gameAvatar[4] = Utils.decode800(this.getResources(), R.drawable.avatar_4);
        this.gameAvatar[5] = Utils.decode800(this.getResources(), R.drawable.avatar_5);
        this.gameAvatar[6] = Utils.decode800(this.getResources(), R.drawable.avatar_6);
        this.gameAvatar[7] = Utils.decode800(this.getResources(), R.drawable.avatar_7);
        this.gameAvatar[8] = Utils.decode800(this.getResources(), R.drawable.avatar_8);
        this.gameAvatar[9] = Utils.decode800(this.getResources(), R.drawable.avatar_9);
        this.gameAvatar[10] = Utils.decode800(this.getResources(), R.drawable.avatar_10);
        this.gameAvatar[11] = Utils.decode800(this.getResources(), R.drawable.avatar_11);
        // nCardWidth and nCardHeight are measured from a face bitmap, and SHEIGHT copies that
        // height below. The back size measured from bitmap 54 is then replaced by scaled
        // constants, as are the side-seat sizes.
        this.nCardWidth = this.gameCard[1].getWidth();
        this.nCardHeight = this.gameCard[1].getHeight();
        this.nCardBackWidth = this.gameCard[54].getWidth();
        this.nCardbackHeight = this.gameCard[54].getHeight();
        this.nCardBackWidth = Utils.changePix_X(44);
        this.nCardbackHeight = Utils.changePix_Y(59);
        this.nCardWidthEW = Utils.changePix_X(60);
        this.nCardHeightEW = Utils.changePix_Y(80);
        this.nWidth = this.engine.screenWidth;
        this.nHeight = this.engine.screenHeight;
        this.SHEIGHT = this.nCardHeight;
        // The creation order fixes each button's index, and the touch handler and GetGameStatus
        // address buttons by that index. Buttons 9, 10 and 13 to 20 use the 800-based decoder, the
        // rest the 1280-based one.
        this.buttons = new BitButtonArray();
        this.buttons.NewButton1280(this.getResources(), R.drawable.table_btn_0, "");
        this.buttons.NewButton1280(this.getResources(), R.drawable.table_btn_1, "");
        this.buttons.NewButton1280(this.getResources(), R.drawable.table_btn_2, "");
        this.buttons.NewButton1280(this.getResources(), R.drawable.table_btn_3, "");
        this.buttons.NewButton1280(this.getResources(), R.drawable.table_btn_4, "");
        this.buttons.NewButton1280(this.getResources(), R.drawable.table_btn_5, "");
        this.buttons.NewButton1280(this.getResources(), R.drawable.table_btn_6, "");
        this.buttons.NewButton1280(this.getResources(), R.drawable.table_btn_7, "");
        this.buttons.NewButton1280(this.getResources(), R.drawable.table_btn_8, "");
        this.buttons.NewButton800(this.getResources(), R.drawable.table_btn_9, "");
        this.buttons.NewButton800(this.getResources(), R.drawable.table_btn_10, "");
        this.buttons.NewButton1280(this.getResources(), R.drawable.table_btn_11, "");
        this.buttons.NewButton1280(this.getResources(), R.drawable.table_btn_12, "");
        this.buttons.NewButton800(this.getResources(), R.drawable.table_btn_13, "");
        this.buttons.NewButton800(this.getResources(), R.drawable.table_btn_14, "");
        this.buttons.NewButton800(this.getResources(), R.drawable.table_btn_15, "");
        this.buttons.NewButton800(this.getResources(), R.drawable.table_btn_16, "");
        this.buttons.NewButton800(this.getResources(), R.drawable.table_btn_17, "");
        this.buttons.NewButton800(this.getResources(), R.drawable.table_btn_18, "");
        this.buttons.NewButton800(this.getResources(), R.drawable.table_btn_19, "");
        this.buttons.NewButton800(this.getResources(), R.drawable.table_btn_20, "");
        // buttons 11 and 12 share one spot, and exactly one is shown, matching the current sound
        // flag soundOn.
        this.buttons.GetButton(11).Visibled = false;
        this.buttons.GetButton(12).Visibled = false;
        if (this.engine.soundOn) {
            this.buttons.GetButton(11).Visibled = true;
        } else {
            this.buttons.GetButton(12).Visibled = true;
        }

        // pos centres two button widths plus a 30-unit gap. pos_y puts the action row 40 units
        // above the hand. Screens 800 wide or more lift it a further 40 scaled units; narrower
        // screens lift it 20 px and use a fixed 16 px nSelectHeight.
        int pos = (this.nWidth - this.buttons.GetButton(1).bitButton.getWidth() * 2 - Utils.changePix_X(30)) / 2;
        int pos_y = this.nHeight - this.SHEIGHT - Utils.changePix_Y(40);
        if (this.engine.screenWidth >= 800) {
            pos_y -= Utils.changePix_X(40);
            this.nSelectHeight = Utils.changePix_Y(20);
        } else {
            pos_y -= 20;
            this.nSelectHeight = 16;
        }

        // Button 4 is placed twice, and the second, horizontally centred position is the one that
        // stays.
        this.buttons.SetButtonPos(0, (this.nWidth - this.buttons.GetButton(0).bitButton.getWidth()) / 2, Utils.changePix_Y(420));
        this.buttons.SetButtonPos(1, pos, pos_y);
        this.buttons.SetButtonPos(2, pos + this.buttons.GetButton(1).bitButton.getWidth() + Utils.changePix_X(10), pos_y);
        this.buttons.SetButtonPos(3, pos + this.buttons.GetButton(1).bitButton.getWidth() + Utils.changePix_X(30), pos_y);
        this.buttons.SetButtonPos(4, pos + this.buttons.GetButton(1).bitButton.getWidth() * 3 + Utils.changePix_X(30), pos_y);
        this.buttons.SetButtonPos(4, (this.nWidth - this.buttons.GetButton(4).bitButton.getWidth()) / 2, pos_y);
        pos = (this.nWidth - this.buttons.GetButton(5).bitButton.getWidth() * 3 - Utils.changePix_X(20)) / 2;
        this.buttons.SetButtonPos(5, Utils.changePix_X(580), Utils.changePix_Y(0));
        this.buttons.SetButtonPos(7, pos - Utils.changePix_X(30), pos_y);
        this.buttons.SetButtonPos(6, pos + Utils.changePix_X(10) + this.buttons.GetButton(1).bitButton.getWidth() * 1, pos_y);
        this.buttons.SetButtonPos(8, this.nWidth - this.buttons.GetButton(8).bitButton.getWidth(), 0);
        // Buttons 9 and 10 sit side by side right of centre, 86 units below the middle of the
        // screen.
        this.buttons.SetButtonPos(9, this.nWidth / 2 + Utils.changePix_X(40), this.nHeight / 2 + Utils.changePix_Y(86));
        this.buttons.SetButtonPos(10, this.nWidth / 2 + Utils.changePix_X(106), this.nHeight / 2 + Utils.changePix_Y(86));
        // Buttons 11 and 12 share the spot just left of button 8 in the top-right corner, so only
        // one of them is shown at a time.
        this.buttons.SetButtonPos(11, this.nWidth - this.buttons.GetButton(8).bitButton.getWidth() - this.buttons.GetButton(11).bitButton.getWidth() - Utils.changePix_X(1), 0);
        this.buttons.SetButtonPos(12, this.nWidth - this.buttons.GetButton(8).bitButton.getWidth() - this.buttons.GetButton(11).bitButton.getWidth() - Utils.changePix_X(1), 0);
        // Buttons 13 to 18 form three pairs at the same two positions: the odd index on the left,
        // and the even index one button width plus 40 units to its right. The pairs overlap
        // exactly, so two visible pairs would stack on top of each other.
        this.buttons.SetButtonPos(13, (this.nWidth - this.buttons.GetButton(13).bitButton.getWidth() * 2 - Utils.changePix_X(40)) / 2, pos_y);
        this.buttons.SetButtonPos(14, (this.nWidth - this.buttons.GetButton(13).bitButton.getWidth() * 2 - Utils.changePix_X(40)) / 2 + Utils.changePix_X(40) + this.buttons.GetButton(13).bitButton.getWidth(), pos_y);
        this.buttons.SetButtonPos(15, (this.nWidth - this.buttons.GetButton(13).bitButton.getWidth() * 2 - Utils.changePix_X(40)) / 2, pos_y);
        this.buttons.SetButtonPos(16, (this.nWidth - this.buttons.GetButton(13).bitButton.getWidth() * 2 - Utils.changePix_X(40)) / 2 + Utils.changePix_X(40) + this.buttons.GetButton(13).bitButton.getWidth(), pos_y);
        this.buttons.SetButtonPos(17, (this.nWidth - this.buttons.GetButton(13).bitButton.getWidth() * 2 - Utils.changePix_X(40)) / 2, pos_y);
        this.buttons.SetButtonPos(18, (this.nWidth - this.buttons.GetButton(13).bitButton.getWidth() * 2 - Utils.changePix_X(40)) / 2 + Utils.changePix_X(40) + this.buttons.GetButton(13).bitButton.getWidth(), pos_y);
        this.buttons.SetButtonPos(19, (this.nWidth - this.buttons.GetButton(0).bitButton.getWidth()) / 2 + Utils.changePix_X(120), pos_y);
        this.buttons.SetButtonPos(20, (this.nWidth - this.buttons.GetButton(0).bitButton.getWidth()) / 2 + Utils.changePix_X(120), pos_y);
        if (this.resultwiny < 0) {
            this.resultwiny = 0;
        }

        // On screens 480 wide or less, button 8 is placed again and buttons 11 and 12 move 10
        // units left of it instead of 1.
        if (this.nWidth <= 480) {
            this.buttons.SetButtonPos(8, this.nWidth - this.buttons.GetButton(8).bitButton.getWidth(), 0);
            this.buttons.SetButtonPos(11, this.nWidth - this.buttons.GetButton(8).bitButton.getWidth() - this.buttons.GetButton(11).bitButton.getWidth() - Utils.changePix_X(10), 0);
            this.buttons.SetButtonPos(12, this.nWidth - this.buttons.GetButton(8).bitButton.getWidth() - this.buttons.GetButton(11).bitButton.getWidth() - Utils.changePix_X(10), 0);
        }

        // Everything up to button 10 starts hidden except 8. The constructor then shows button 0,
        // and GetGameStatus takes over visibility once a game exists.
        for (pos = 0; pos <= 10; ++pos) {
            this.buttons.GetButton(pos).Visibled = false;
        }

        this.buttons.GetButton(8).Visibled = true;

        for (pos = 13; pos <= 18; ++pos) {
            this.buttons.GetButton(pos).Visibled = false;
        }

    }

    /**
     * exactly 1280x720 uses decodeUnscaled. Every other size goes through decode1280x.
     */
    public Bitmap From1280(Resources r, int id) {
        return MelsaliaApplication.getInstance().screenWidth == 1280 && MelsaliaApplication.getInstance().screenHeight == 720 ? Utils.decodeUnscaled(r, id) : Utils.decode1280x(r, id);
    }

    /**
     * Maps a seat number to its player. Values other than 1 to 4 return SPlayer, so the result is
     * never null.
     */
    final OwnerPlayer getPlayerBySeat(int position) {
        OwnerPlayer player = null;
        switch (position) {
            case PN:
                player = NPlayer;
                break;
            case PS:
                player = SPlayer;
                break;
            case PW:
                player = WPlayer;
                break;
            case PE:
                player = EPlayer;
                break;
            default:
                player = SPlayer;
        }
        return player;
    }

    public void zhenrenyuyin(int x, int y, boolean is_bottom) {
    }

    /**
     * True when Card_1 ranks above Card_2: a higher Point, or an equal Point with a higher suit
     * code. Equal cards return false, so sorts that swap on true leave ties in place. Example:
     * Point 14 suit 0 against Point 13 suit 4 is true; Point 10 suit 1 against Point 10 suit 3 is
     * false.
     */
    public boolean BigCard(PointColor Card_1, PointColor Card_2) {
        if (Card_1.Point <= Card_2.Point) {
            if (Card_1.Point == Card_2.Point) {
                if (Card_1.Color > Card_2.Color) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }

    }

    /**
     * Exchange sort over Card[1..CardNum]. It swaps whenever the earlier card ranks higher, which
     * leaves the hand ascending by point and then by suit.
     */
    public void SortPlayer(OwnerPlayer player) {
        for (int i = 1; i < player.CardNum; ++i) {
            for (int j = i + 1; j <= player.CardNum; ++j) {
                if (this.BigCard(player.Card[i], player.Card[j])) {
                    this.SwapCard(player, i, j);
                }
            }
        }

    }

    public void SortSPlayer(int type) {
    }

    /**
     * Swaps by copying values through a temporary card, so the PointColor objects stay where they
     * are.
     */
    public void SwapCard(OwnerPlayer ownerPlayer, int i, int j) {
        PointColor temp = new PointColor();
        this.CopyCard(temp, ownerPlayer.Card[i]);
        this.CopyCard(ownerPlayer.Card[i], ownerPlayer.Card[j]);
        this.CopyCard(ownerPlayer.Card[j], temp);
    }

    public void SwapCard(PointColor[] cards, int i, int j) {
        PointColor temp = new PointColor();
        this.CopyCard(temp, cards[i]);
        this.CopyCard(cards[i], cards[j]);
        this.CopyCard(cards[j], temp);
    }

    /**
     * Turn order is PS, PE, PN, PW and back to PS. PW and any unknown value both return PS.
     */
    public int GetNextPlayer(int position) {
        int nextplayer = PS;
        switch (position) {
            case PN:
                nextplayer = PW;
                break;
            case PS:
                nextplayer = PE;
                break;
            case PW:
            default:
                break;
            case PE:
                nextplayer = PN;
        }

        return nextplayer;
    }

    /**
     * Sets tableRect to a 100x100 square at the origin and draws nothing.
     */
    public void DrawTable(Canvas canvas) {
        this.tableRect.left = 0;
        this.tableRect.top = 0;
        this.tableRect.right = 100;
        this.tableRect.bottom = 100;
    }

    /**
     * Draws the number as white text with its baseline 20 scaled units below y, so y marks roughly
     * the top of the text. DrawNum sends negative values here.
     */
    public void DrawShuzi(Canvas canvas, int num, int x, int y) {
        Paint p = new Paint();
        p.setTextSize(Utils.changePix_Y(22));
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
        canvas.drawText(Integer.toString(num), x, y + Utils.changePix_Y(20), p);
    }

    /**
     * Parses the engine's network snapshot, a flat char buffer read strictly in order from offset
     * 3. Every field advances pos, skipped ones included, so the reads must keep this sequence and
     * count to stay aligned with the layout the engine fills.
     */
    public void GetNetGameInfo() {
        char[] data = new char[1000];
        this.engine.netgetgameinfo(data);
        int pos = 3;

        // Three bytes for each seat 1 to 4: seated, flagA, and a face flag that sets the seat's
        // role to 6 or 0. The four blocks fill offsets 3 to 14, so gameStatus is read at offset
        // 15.
        for (int idx = 1; idx <= 4; ++idx) {
            OwnerPlayer player = this.getPlayerBySeat(idx);
            if (data[pos] == 1) {
                player.bSeated = true;
            } else {
                player.bSeated = false;
            }

            ++pos;
            if (data[pos] == 1) {
                player.bFlagA = true;
            } else {
                player.bFlagA = false;
            }

            ++pos;
            if (data[pos] == 1) {
                player.FaceId = 6;
                this.engine.nIdx[idx - 1] = 6;
                this.seatRoles[idx - 1] = 6;
            } else {
                player.FaceId = 0;
                this.engine.nIdx[idx - 1] = 0;
                this.seatRoles[idx - 1] = 0;
            }

            ++pos;
        }

        this.gameStatus = data[pos];
        ++pos;
        this.owner = data[pos];
        ++pos;
        this.roundCount = data[pos];
        ++pos;
        this.m_nWhoIsOnTurn = data[pos];
        ++pos;
        if (data[pos] == 1) {
            this.tributeDone = true;
        } else {
            this.tributeDone = false;
        }

        ++pos;

        int player_num;
        // Hands follow for seats 1 to 3 (north, south, west): a count, a dao flag, then that many
        // card codes decoded by toCard.
        for (player_num = 1; player_num <= 3; ++player_num) {
            OwnerPlayer player = this.getPlayerBySeat(player_num);
            if (player == null) {
                return;
            }

            player.CardNum = data[pos];
            ++pos;
            if (data[pos] == 1) {
                player.bDao = true;
            } else {
                player.bDao = false;
            }

            ++pos;

            for (int i = 1; i <= player.CardNum; ++i) {
                PointColor crd = this.toCard(data[pos]);
                this.CopyCard(player.Card[i], crd);
                ++pos;
            }
        }

        // The bottom block takes four bytes either way: a flag, then three codes, which are
        // skipped together when the flag is not 1.
        if (data[pos] == 1) {
            this.hasBottomCards = true;
            ++pos;

            for (player_num = 0; player_num < 3; ++player_num) {
                PointColor crd = this.toCard(data[pos]);
                this.CopyCard(this.bottomCards[player_num], crd);
                ++pos;
            }
        } else {
            this.hasBottomCards = false;
            ++pos;
            pos += 3;
        }

        // a value of 9 marks an empty seat slot
        for (player_num = 1; player_num <= 3; ++player_num) {
            char value = data[pos];
            ++pos;
            if (value != 9) {
                this.seatFlags[player_num] = true;
                this.seatValues[player_num] = value;
            } else {
                this.seatFlags[player_num] = false;
                this.seatValues[player_num] = 0;
            }
        }

        // Header values for the hand follow. The byte after passCount is skipped.
        this.dealerSeat = data[pos];
        ++pos;
        this.currentRound = data[pos];
        ++pos;
        this.tributeState = data[pos];
        ++pos;
        this.passCount = data[pos];
        ++pos;
        ++pos;
        this.trickCount = data[pos];
        ++pos;
        this.PlayTurn = data[pos];
        ++pos;
        this.leadSeat = data[pos];
        ++pos;

        // For each seat 1 to 3: a play flag where 1 means the seat played (Pass false), the number
        // of played cards, then their codes.
        for (player_num = 1; player_num <= 3; ++player_num) {
            OwnerPlayer player = this.getPlayerBySeat(player_num);
            if (data[pos] == 1) {
                player.Pass = false;
            } else {
                player.Pass = true;
            }

            ++pos;
            player.SendCardNum = data[pos];
            ++pos;

            for (int i = 1; i <= player.SendCardNum; ++i) {
                PointColor crd = this.toCard(data[pos]);
                this.CopyCard(player.PlayedCard[i], crd);
                ++pos;
            }
        }

        // 19 visibility bytes for buttons 0 to 18. The bytes for buttons 8 to 12 are consumed but
        // ignored, so the corner, dialog and sound buttons keep their local state, while 0 to 7
        // and 13 to 18 follow the buffer. The enabled block below applies the same mask.
        for (player_num = 0; player_num <= 18; ++player_num) {
            if ((player_num < 0 || player_num > 4) && (player_num < 5 || player_num > 7) && (player_num < 13 || player_num > 18)) {
                ++pos;
            } else {
                if (data[pos] == 1) {
                    this.buttons.GetButton(player_num).Visibled = true;
                } else {
                    this.buttons.GetButton(player_num).Visibled = false;
                }
                ++pos;
            }
        }

        for (player_num = 0; player_num <= 18; ++player_num) {
            if ((player_num < 0 || player_num > 4) && (player_num < 5 || player_num > 7) && (player_num < 13 || player_num > 18)) {
                ++pos;
            } else {
                if (data[pos] == 1) {
                    this.buttons.GetButton(player_num).Enabled = true;
                } else {
                    this.buttons.GetButton(player_num).Enabled = false;
                }
                ++pos;
            }
        }

        // Three 40-byte name fields end the buffer. They are read only to advance pos; the names
        // shown come from the engine's player objects below.
        char[] name = new char[40];

        for (player_num = 0; player_num < 40; ++player_num) {
            if (data[pos] == 0) {
                name[player_num] = ' ';
            } else {
                name[player_num] = data[pos];
            }

            ++pos;
        }

        for (player_num = 0; player_num < 40; ++player_num) {
            name[player_num] = data[pos];
            ++pos;
        }

        for (player_num = 0; player_num < 40; ++player_num) {
            name[player_num] = data[pos];
            ++pos;
        }

        this.SPlayer.Name = this.engine.player0.Name;
        this.EPlayer.Name = this.engine.player1.Name;
        this.WPlayer.Name = this.engine.player2.Name;
        // Only south, east and west scores are copied here, and south's current score is written
        // back to engine.selfCurrScore.
        int[] score = new int[10];
        this.engine.getgamepalyerscore(score);
        this.SPlayer.CurrScore = score[0];
        this.SPlayer.Score = score[1];
        this.EPlayer.CurrScore = score[2];
        this.EPlayer.Score = score[3];
        this.WPlayer.CurrScore = score[4];
        this.WPlayer.Score = score[5];
        this.engine.selfCurrScore = this.SPlayer.CurrScore;
    }

    /**
     * Main refresh. It copies status, turn, played cards, hands, buttons and scores from the
     * engine, then decides which of south's cards can be tapped. It is called after each engine
     * action, because playing, button handling and drawing all read these copies.
     */
    public void GetGameStatus() {
        char[] data = new char[100];
        this.engine.getgameinfo(data);
        // Info buffer: status, the bottom-visible flag and the seat on turn. The same buffer is
        // then reused for the play info.
        this.gameStatus = data[0];
        if (data[1] == 1) {
            this.bottomVisible = true;
        } else {
            this.bottomVisible = false;
        }

        this.m_nWhoIsOnTurn = data[2];
        TLog.v("1234", "gamestatus=" + Integer.toString(this.gameStatus) + "  m_nWhoIsOnTurn=" + Integer.toString(this.m_nWhoIsOnTurn));
        this.engine.getgameplayinfo(data);
        // Seat 1's pair is at bytes 20-21, seat 2's at 22-23, seat 3's at 24-25 and seat 4's at
        // 26-27. A seat without a played card still skips its two bytes, which keeps later seats
        // aligned.
        int pos = 20;

        // each seat uses two slots: a flag and the played card
        for (int idx = 1; idx <= 4; ++idx) {
            OwnerPlayer player = this.getPlayerBySeat(idx);
            if (data[pos] == 1) {
                Log.v("1234", "sendcardnum");
                player.SendCardNum = 1;
                ++pos;
                PointColor crd = this.toCard(data[pos]);
                this.CopyCard(player.PlayedCard[1], crd);
                ++pos;
            } else {
                Log.v("1234", "sendcardnum=0");
                player.SendCardNum = 0;
                pos += 2;
            }
        }

        // Hands are loaded before the enable pass below, which indexes Card and m_bCardEnable by
        // the fresh CardNum. RequestPlayerCard also resets every enable flag to true first.
        this.RequestPlayerCard();
        this.engine.getgamebuttoninfo(data);

        int idx;
        for (idx = 0; idx <= 9; ++idx) {
            if (data[idx] == 1) {
                this.buttons.GetButton(idx).Visibled = true;
            } else {
                this.buttons.GetButton(idx).Visibled = false;
            }
        }

        for (idx = 0; idx <= 9; ++idx) {
            if (data[idx + 19] == 1) {
                this.buttons.GetButton(idx).Enabled = true;
            } else {
                this.buttons.GetButton(idx).Enabled = false;
            }
        }

        // Same masking as the restore path in the constructor: the engine's visibility holds for
        // buttons 0 to 4 and 8, and button 4 turns into yourTurn.
        for (idx = 5; idx <= 10; ++idx) {
            if (idx == 8) {
                continue;
            }

            this.buttons.GetButton(idx).Visibled = false;
        }

        for (idx = 13; idx <= 20; ++idx) {
            this.buttons.GetButton(idx).Visibled = false;
        }

        this.buttons.GetButton(5).Visibled = false;
        this.yourTurn = this.buttons.GetButton(4).Visibled;
        this.buttons.GetButton(4).Visibled = false;
        int[] score = new int[10];
        this.engine.getgamepalyerscore(score);
        this.SPlayer.CurrScore = score[0];
        this.SPlayer.Score = score[1];
        this.EPlayer.CurrScore = score[2];
        this.EPlayer.Score = score[3];
        this.WPlayer.CurrScore = score[4];
        this.WPlayer.Score = score[5];
        this.NPlayer.CurrScore = score[6];
        this.NPlayer.Score = score[7];
        // On the player's turn each card is probed with engine.checkcorrect as a one-card play and
        // greyed out unless the probe returns 1. While button 3 shows, only score cards stay
        // enabled. Otherwise every card keeps the enabled flag RequestPlayerCard set. The probe
        // reuses data, which is harmless because the button bytes have already been read.
        if (this.yourTurn) {
            for (idx = 1; idx <= this.SPlayer.CardNum; ++idx) {
                data[0] = 1;
                data[1] = this.SPlayer.Card[idx].letter;
                if (this.engine.checkcorrect(data) != 1) {
                    this.SPlayer.m_bCardEnable[idx] = false;
                } else {
                    this.SPlayer.m_bCardEnable[idx] = true;
                }
            }
        } else if (this.buttons.GetButton(3).Visibled) {
            for (idx = 1; idx <= this.SPlayer.CardNum; ++idx) {
                if (!this.isScoreCard(this.SPlayer.Card[idx])) {
                    this.SPlayer.m_bCardEnable[idx] = false;
                } else {
                    this.SPlayer.m_bCardEnable[idx] = true;
                }
            }
        }

    }

    /**
     * Sorts cards[1..num]. order 0 sorts ascending and any other order descending. suit 1 first
     * sorts descending, then regroups the cards by how many of them share a point.
     */
    public void SortCardBy(PointColor[] cards, int num, int order, int suit) {
        if (suit == 1) {
            this.SortCardBy(cards, num, 1, 0);
            PointColor[] tmpCard = new PointColor[21];

            for (int i = 0; i < 21; ++i) {
                tmpCard[i] = new PointColor();
            }

            int count;
            int start;
            // A leading pair of jokers is copied first, and the scan then starts at slot 4,
            // comparing against slot 3. The jokers' points differ, so without this they would be
            // placed as singles.
            if (cards[1].Color == this.JK && cards[2].Color == this.JK) {
                this.CopyCard(tmpCard[1], cards[1]);
                this.CopyCard(tmpCard[2], cards[2]);
                start = 4;
                count = 2;
            } else {
                start = 2;
                count = 0;
            }

            // points held four times come first, then three, two and single cards
            for (int groupSize = 4; groupSize > 0; --groupSize) {
                // Runs of equal points are counted. When a run ends with exactly groupSize cards,
                // every card of that point is appended to tmpCard unless the point was already
                // placed. Example: descending 9 9 9 5 5 4 places 9 9 9 in the groupSize 3 pass, 5
                // 5 in the pairs pass and 4 in the singles pass.
                int point = cards[start - 1].Point;
                int same = 1;

                for (int k = start; k <= num; ++k) {
                    int cur = cards[k].Point;
                    if (cur == point) {
                        ++same;
                    } else {
                        if (same == groupSize) {
                            boolean taken = false;

                            for (int n = 1; n <= count; ++n) {
                                if (tmpCard[n].Point == point) {
                                    taken = true;
                                }
                            }

                            if (!taken) {
                                for (int n = 1; n <= num; ++n) {
                                    if (cards[n].Point == point) {
                                        ++count;
                                        // tmpCard has slots up to 20, so cards appended beyond
                                        // that are counted but not stored.
                                        if (count <= 20) {
                                            this.CopyCard(tmpCard[count], cards[n]);
                                        }
                                    }
                                }
                            }
                        }

                        point = cur;
                        same = 1;
                    }
                }

                // The final run has no following card to end it, so it is checked after the loop.
                if (same == groupSize) {
                    boolean taken = false;

                    for (int n = 1; n <= count; ++n) {
                        if (tmpCard[n].Point == point) {
                            taken = true;
                        }
                    }

                    if (!taken) {
                        for (int n = 1; n <= num; ++n) {
                            if (cards[n].Point == point) {
                                ++count;
                                if (count <= 20) {
                                    this.CopyCard(tmpCard[count], cards[n]);
                                }
                            }
                        }
                    }
                }
            }

            // The regrouped order is written back only when every card was placed. Otherwise the
            // cards keep the descending order from the first pass.
            if (count == num) {
                for (int j = 1; j <= num; ++j) {
                    this.CopyCard(cards[j], tmpCard[j]);
                }
            }
        } else if (order == 0) {
            // Ascending: swap when the earlier card ranks higher.
            for (int i = 1; i < num; ++i) {
                for (int j = i + 1; j <= num; ++j) {
                    if (this.BigCard(cards[i], cards[j])) {
                        this.SwapCard(cards, i, j);
                    }
                }
            }
        } else {
            // Descending: swap when the earlier card does not rank higher, which swaps equal cards
            // too.
            for (int i = 1; i < num; ++i) {
                for (int j = i + 1; j <= num; ++j) {
                    if (!this.BigCard(cards[i], cards[j])) {
                        this.SwapCard(cards, i, j);
                    }
                }
            }
        }

    }

    /**
     * Draws a card face at full size from gameCard[suit base + rank - 2]. The bases are BT 1, RT
     * 14, MH 27, FK 40 and JK 53. Point 14 counts as rank 1 and Point 16 as rank 2, and the jokers
     * 19 and 20 count as 1 and 2. Example: BT with Point 14 gives 1 + 1 - 2 = 0, FK with Point 13
     * gives 40 + 13 - 2 = 51, and joker Point 20 gives 53. An index outside 0..54 draws nothing.
     */
    public void DrawCard(Canvas canvas, PointColor icrd, int x, int y, boolean is_low) {
        int n;
        int k;
        if (icrd.Color == this.BT) {
            k = 1;
        } else if (icrd.Color == this.RT) {
            k = 14;
        } else if (icrd.Color == this.MH) {
            k = 27;
        } else if (icrd.Color == this.FK) {
            k = 40;
        } else {
            k = 0;
        }

        if (icrd.Color == this.JK) {
            k = 53;
        }

        // With rotation 3, MH cards use FK's image block and FK cards use MH's.
        if (this.rotation == 3) {
            if (icrd.Color == this.MH) {
                k = 40;
            } else if (icrd.Color == this.FK) {
                k = 27;
            }
        }

        if (icrd.Color == this.JK) {
            if (icrd.Point == 19) {
                n = 1;
            } else if (icrd.Point == 20) {
                n = 2;
            } else {
                n = icrd.Point;
            }
        } else if (icrd.Point == 14) {
            n = 1;
        } else if (icrd.Point == 16) {
            n = 2;
        } else {
            n = icrd.Point;
        }

        k += n - 2;
        if (k >= 0 && k <= 54) {
            canvas.drawBitmap(this.gameCard[k], x, y, null);
        }

    }

    /**
     * Places retP (i + 1) * iStep pixels from pStart along the straight line to pEnd, and returns
     * true once retP reaches or passes pEnd on either axis. Example: start (0, 0), end (30, 40),
     * length 50, iStep 5 and i = 1 give distance 10 and retP (6, 8), returning false; i = 9 gives
     * (30, 40) and true. If the two points coincide, len is 0, the ratios become NaN and the int
     * casts give 0, so retP equals pStart and the result is false.
     */
    public boolean EnabledMove(int iStep, Point2 pStart, Point2 pEnd, Point2 retP, int i) {
        double len = Math.sqrt((pStart.x - pEnd.x) * (pStart.x - pEnd.x) + (pStart.y - pEnd.y) * (pStart.y - pEnd.y));
        double lety = Math.abs(pStart.y - pEnd.y);
        double letx = Math.abs(pStart.x - pEnd.x);
        double index = (i + 1) * iStep;
        double dy = lety / len * index;
        double dx = index * (letx / len);
        retP.x = pStart.x < pEnd.x ? pStart.x + (int) dx : pStart.x - (int) dx;
        retP.y = pStart.y < pEnd.y ? pStart.y + (int) dy : pStart.y - (int) dy;
        if (pStart.x < pEnd.x) {
            if (retP.x >= pEnd.x) {
                return true;
            }
        } else if (pStart.x > pEnd.x && retP.x <= pEnd.x) {
            return true;
        }

        if (pStart.y < pEnd.y) {
            if (retP.y >= pEnd.y) {
                return true;
            }
        } else if (pStart.y > pEnd.y && retP.y <= pEnd.y) {
            return true;
        }

        return false;
    }

    /**
     * Draws each seat's played cards in place. It draws only when gameStatus is 0 or 2, the bottom
     * row is not shown and nwinstep is 0 or less, because onDraw moves these cards itself during
     * steps 1 to 9.
     */
    public void DrawPlayed(Canvas canvas) {
        int x = 0;
        int y = 0;
        int spRowY = Utils.changePix_Y(140);
        int pRowY;
        if (this.nWidth < 480) {
            pRowY = 80;
        } else {
            pRowY = spRowY;
        }

        int spBottomGap = Utils.changePix_X(25);
        int spCardGap = Utils.changePix_X(20);
        int pCardGap;
        if (this.nWidth <= 480) {
            spBottomGap = 20;
            pCardGap = 15;
        } else {
            pCardGap = spCardGap;
        }

        if (this.gameStatus != 2 || !this.bottomVisible) {
            if (this.gameStatus == 2 || this.gameStatus == 0) {
                if (this.nwinstep <= 0) {
                    // leadSeat is set to PS here, so the loop starts at PE and visits PE, PN, PW
                    // and PS. Seats that passed are skipped.
                    this.leadSeat = PS;
                    if (this.leadSeat > 0 && this.leadSeat <= 4) {
                        int playerNo = this.GetNextPlayer(this.leadSeat);

                        for (int i = 1; i <= 4; ++i) {
                            OwnerPlayer player = this.getPlayerBySeat(playerNo);
                            if (!player.Pass) {
                                switch (playerNo) {
                                    case PN:
                                        x = (this.nWidth - Utils.changePix_X(38)) / 2;
                                        y = Utils.changePix_Y(90);
                                        break;
                                    case PS:
                                        // South's row is centred: its width is SendCardNum gaps
                                        // plus one card width.
                                        x = (this.nWidth - player.SendCardNum * spBottomGap - this.nCardWidth) / 2;
                                        y = this.nHeight - this.SHEIGHT - Utils.changePix_Y(80) - Utils.changePix_Y(30);
                                        break;
                                    case PW:
                                        x = this.nCardBackWidth + Utils.changePix_X(15) + Utils.changePix_X(70);
                                        y = pRowY - Utils.changePix_Y(20);
                                        break;
                                    case PE:
                                        int right;
                                        // East's row is right-aligned against the card back. One
                                        // card leaves a single south-sized gap, and each extra
                                        // card moves the row one gap further left. Example at
                                        // width 480: three cards give right = 480 - nCardBackWidth
                                        // - 30.
                                        if (player.SendCardNum == 1) {
                                            right = this.nWidth - this.nCardBackWidth - spBottomGap;
                                        } else {
                                            right = this.nWidth - this.nCardBackWidth - (player.SendCardNum - 1) * pCardGap;
                                        }

                                        x = right - this.nCardWidthEW - Utils.changePix_X(60);
                                        y = pRowY - Utils.changePix_Y(20);
                                }

                                int idx;
                                if (playerNo == PS) {
                                    for (idx = 1; idx <= player.SendCardNum; ++idx) {
                                        this.DrawSmallCard(canvas, player.PlayedCard[idx], x + (idx - 1) * spBottomGap, y, true);
                                    }
                                } else {
                                    for (idx = 1; idx <= player.SendCardNum; ++idx) {
                                        if (this.gameStatus == 5) {
                                            this.DrawSmallCard(canvas, player.PlayedCard[idx], x + (idx - 1) * pCardGap, y + Utils.changePix_Y(30), true);
                                        } else {
                                            this.DrawSmallCard(canvas, player.PlayedCard[idx], x + (idx - 1) * pCardGap, y, true);
                                        }
                                    }
                                }
                            }

                            playerNo = this.GetNextPlayer(playerNo);
                        }

                    }
                }
            }
        }
    }

    /**
     * A variant of DrawPlayed with fixed scaled positions. West starts at x 114. East is
     * right-aligned to x 680 for one card, or to 700 minus 20 per extra card. South's row is
     * centred using 10 units per card. It does not check nwinstep.
     */
    public void DrawPlayed3D(Canvas canvas) {
        int x = 0;
        int y = 0;
        int spRowY = Utils.changePix_Y(140);
        int pRowY;
        if (this.nWidth < 480) {
            pRowY = 80;
        } else {
            pRowY = spRowY;
        }

        if (this.gameStatus != 2 || !this.bottomVisible) {
            if (this.gameStatus == 2 || this.gameStatus == 0) {
                int right = pRowY;
                this.leadSeat = PS;
                if (this.leadSeat > 0 && this.leadSeat <= 4) {
                    int playerNo = this.GetNextPlayer(this.leadSeat);

                    for (int i = 1; i <= 4; ++i) {
                        OwnerPlayer player = this.getPlayerBySeat(playerNo);
                        if (!player.Pass) {
                            switch (playerNo) {
                                case PN:
                                    x = (this.nWidth - Utils.changePix_X(38)) / 2;
                                    y = Utils.changePix_Y(80);
                                    break;
                                case PS:
                                    x = (this.nWidth - Utils.changePix_X(10) * player.SendCardNum - this.nCardWidth) / 2;
                                    y = this.nHeight - this.SHEIGHT - Utils.changePix_Y(80) - Utils.changePix_Y(30);
                                    break;
                                case PW:
                                    x = Utils.changePix_X(114);
                                    y = right - Utils.changePix_Y(20);
                                    break;
                                case PE:
                                    int offsetX;
                                    if (player.SendCardNum == 1) {
                                        offsetX = Utils.changePix_X(680);
                                    } else {
                                        offsetX = Utils.changePix_X(700) - Utils.changePix_X(20) * (player.SendCardNum - 1);
                                    }

                                    x = offsetX - this.nCardWidthEW;
                                    y = right - Utils.changePix_Y(20);
                            }

                            int idx;
                            if (playerNo == PS) {
                                for (idx = 1; idx <= player.SendCardNum; ++idx) {
                                    this.DrawSmallCard(canvas, player.PlayedCard[idx], x + (idx - 1) * Utils.changePix_X(25), y, true);
                                }
                            } else {
                                for (idx = 1; idx <= player.SendCardNum; ++idx) {
                                    if (this.gameStatus == 5) {
                                        this.DrawSmallCard(canvas, player.PlayedCard[idx], x + (idx - 1) * Utils.changePix_X(20), y + Utils.changePix_Y(30), true);
                                    } else {
                                        this.DrawSmallCard(canvas, player.PlayedCard[idx], x + (idx - 1) * Utils.changePix_X(20), y, true);
                                    }
                                }
                            }
                        }

                        playerNo = this.GetNextPlayer(playerNo);
                    }

                }
            }
        }
    }

    public void DrawDiZhu(Canvas canvas) {
    }

    /**
     * Uses the same index mapping as DrawCard but without the rotation swap, scaled into a 60x80
     * unit box. The source rectangle is gameCard[0]'s full size and is used for every face.
     */
    public void DrawSmallCard(Canvas canvas, PointColor icrd, int x, int y, boolean is_low) {
        int k3;
        if (icrd.Color == this.BT) {
            k3 = 1;
        } else if (icrd.Color == this.RT) {
            k3 = 14;
        } else if (icrd.Color == this.MH) {
            k3 = 27;
        } else if (icrd.Color == this.FK) {
            k3 = 40;
        } else {
            k3 = 0;
        }

        if (icrd.Color == this.JK) {
            k3 = 53;
        }

        int n;
        if (icrd.Color == this.JK) {
            if (icrd.Point == 19) {
                n = 1;
            } else if (icrd.Point == 20) {
                n = 2;
            } else {
                n = icrd.Point;
            }
        } else if (icrd.Point == 14) {
            n = 1;
        } else if (icrd.Point == 16) {
            n = 2;
        } else {
            n = icrd.Point;
        }

        int k = k3 + n - 2;
        if (k >= 0 && k <= 54) {
            Rect src = new Rect();
            src.set(0, 0, this.gameCard[0].getWidth(), this.gameCard[0].getHeight());
            Rect dst = new Rect();
            dst.set(x, y, x + Utils.changePix_X(60), y + Utils.changePix_Y(80));
            canvas.drawBitmap(this.gameCard[k], src, dst, null);
        }

    }

    /**
     * Uses the same mapping as DrawSmallCard, drawn into a 20x25 unit box from a fixed 55x72 unit
     * source rectangle. A null or recycled bitmap is skipped.
     */
    public void DrawSmallCardDp(Canvas canvas, PointColor icrd, int x, int y, boolean is_low) {
        int bias;
        if (icrd.Color == this.BT) {
            bias = 1;
        } else if (icrd.Color == this.RT) {
            bias = 14;
        } else if (icrd.Color == this.MH) {
            bias = 27;
        } else if (icrd.Color == this.FK) {
            bias = 40;
        } else {
            bias = 0;
        }

        if (icrd.Color == this.JK) {
            bias = 53;
        }

        int card_pos;
        if (icrd.Color == this.JK) {
            if (icrd.Point == 19) {
                card_pos = 1;
            } else if (icrd.Point == 20) {
                card_pos = 2;
            } else {
                card_pos = icrd.Point;
            }
        } else if (icrd.Point == 14) {
            card_pos = 1;
        } else if (icrd.Point == 16) {
            card_pos = 2;
        } else {
            card_pos = icrd.Point;
        }

        int idx = bias + card_pos - 2;
        if (idx >= 0 && idx <= 54) {
            Rect src = new Rect();
            src.set(0, 0, Utils.changePix_X(55), Utils.changePix_Y(72));
            Rect dst = new Rect();
            dst.set(x, y, x + Utils.changePix_X(20), y + Utils.changePix_Y(25));
            if (this.gameCard[idx] != null && !this.gameCard[idx].isRecycled()) {
                canvas.drawBitmap(this.gameCard[idx], src, dst, null);
            }

        }
    }

    /**
     * Score sheet for gameStatus 0: rows for south, east, north and west, each with the name, the
     * current-hand score and the total in columns 15, 140 and 250 units from the sheet's left
     * edge. offy lifts every row 155 units, so the first baseline lands 40 units below the sheet's
     * top (195 - 155).
     */
    public void DrawScore(Canvas canvas) {
        int offy = 0;
        if (this.gameStatus == 0) {
            offy = Utils.changePix_Y(-155);
            int x = (this.nWidth - this.gameChengji.getWidth()) / 2;
            int y = Utils.changePix_Y(150);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setTextSize(Utils.changePix_Y(22));
            p.setAntiAlias(true);
            p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            canvas.drawBitmap(this.gameChengji, x, y, null);
            canvas.drawText(this.RoleName[this.seatRoles[0]], x + Utils.changePix_X(15), y + Utils.changePix_Y(195) + offy, p);
            canvas.drawText(this.RoleName[this.seatRoles[1]], x + Utils.changePix_X(15), y + Utils.changePix_Y(235) + offy, p);
            canvas.drawText(this.RoleName[this.seatRoles[2]], x + Utils.changePix_X(15), y + Utils.changePix_Y(275) + offy, p);
            canvas.drawText(this.RoleName[this.seatRoles[3]], x + Utils.changePix_X(15), y + Utils.changePix_Y(310) + offy, p);
            canvas.drawText(Integer.toString(this.SPlayer.CurrScore), x + Utils.changePix_X(140), y + Utils.changePix_Y(195) + offy, p);
            canvas.drawText(Integer.toString(this.EPlayer.CurrScore), x + Utils.changePix_X(140), y + Utils.changePix_Y(235) + offy, p);
            canvas.drawText(Integer.toString(this.NPlayer.CurrScore), x + Utils.changePix_X(140), y + Utils.changePix_Y(275) + offy, p);
            canvas.drawText(Integer.toString(this.WPlayer.CurrScore), x + Utils.changePix_X(140), y + Utils.changePix_Y(310) + offy, p);
            canvas.drawText(Integer.toString(this.SPlayer.Score), x + Utils.changePix_X(250), y + Utils.changePix_Y(195) + offy, p);
            canvas.drawText(Integer.toString(this.EPlayer.Score), x + Utils.changePix_X(250), y + Utils.changePix_Y(235) + offy, p);
            canvas.drawText(Integer.toString(this.NPlayer.Score), x + Utils.changePix_X(250), y + Utils.changePix_Y(275) + offy, p);
            canvas.drawText(Integer.toString(this.WPlayer.Score), x + Utils.changePix_X(250), y + Utils.changePix_Y(310) + offy, p);
            if (this.scoreMessageSent) {
                this.engine.myHandler.sendEmptyMessage(21);
                this.scoreMessageSent = false;
            }
        }

    }

    /**
     * Lays out and draws the south hand and every seat's score cards. It also recomputes
     * nCardBetween, which GetSelect relies on for hit testing.
     */
    public void DrawPlayer(Canvas canvas) {
        // The spacing fills the width as if the hand held at least 5 cards, then is capped at 50
        // scaled units on screens 800 wide or more and at 40 px otherwise. Example: width 480,
        // card width 44, 13 cards gives (480 - 44) / 12 = 36 and left = (480 - 432 - 44) / 2 = 2.
        // With 3 cards, 436 / 4 = 109 is capped to 40 and left = (480 - 80 - 44) / 2 = 178.
        int n = this.SPlayer.CardNum;
        if (this.SPlayer.CardNum < 5) {
            n = 5;
        }

        this.nCardBetween = (this.nWidth - this.nCardWidth) / (n - 1);
        if (this.engine.screenWidth >= 800) {
            if (this.nCardBetween >= Utils.changePix_X(50)) {
                this.nCardBetween = Utils.changePix_X(50);
            }
        } else {
            if (this.nCardBetween >= 40) {
                this.nCardBetween = 40;
            }
        }

        int left = (this.nWidth - this.nCardBetween * (this.SPlayer.CardNum - 1) - this.nCardWidth) / 2;
        // In the scoring phase, south's score cards take the hand's place in the bottom row.
        if (this.gameStatus == 0 || this.gameStatus == 2 && this.bottomVisible) {
            left = (this.nWidth - this.nCardBetween * (this.SPlayer.ScoreCardNum - 1) - this.nCardWidth) / 2;

            for (n = 1; n <= this.SPlayer.ScoreCardNum; ++n) {
                this.DrawCard(canvas, this.SPlayer.ScoreCard[n], left + (n - 1) * this.nCardBetween, this.nHeight - this.SHEIGHT, true);
            }
        } else {
            for (n = 1; n <= this.SPlayer.CardNum; ++n) {
                // A card whose DrawCard flag is false leaves an empty slot. Selected cards are
                // drawn nSelectHeight higher, and disabled ones get the mask on top.
                if (this.SPlayer.DrawCard[n]) {
                    if (!this.SPlayer.PlayCard[n]) {
                        this.DrawCard(canvas, this.SPlayer.Card[n], left + this.nCardBetween * (n - 1), this.nHeight - this.SHEIGHT, true);
                        if (!this.SPlayer.m_bCardEnable[n]) {
                            canvas.drawBitmap(this.disabledMask, left + this.nCardBetween * (n - 1), this.nHeight - this.SHEIGHT, null);
                        }

                        // During a drag, the range between dragStart and dragEnd, in either order,
                        // is tinted with the same mask that marks disabled cards.
                        if (this.m_nSelectCardType == 2 && this.dragSelecting) {
                            int drawStart;
                            int drawEnd;
                            if (this.dragStart < this.dragEnd) {
                                drawEnd = this.dragStart;
                                drawStart = this.dragEnd;
                            } else {
                                drawEnd = this.dragEnd;
                                drawStart = this.dragStart;
                            }

                            if (drawStart - drawEnd >= 0 && n >= drawEnd && n <= drawStart) {
                                canvas.drawBitmap(this.disabledMask, left + this.nCardBetween * (n - 1), this.nHeight - this.SHEIGHT, null);
                            }
                        }
                    } else {
                        this.DrawCard(canvas, this.SPlayer.Card[n], left + this.nCardBetween * (n - 1), this.nHeight - this.SHEIGHT - this.nSelectHeight, true);
                        if (!this.SPlayer.m_bCardEnable[n]) {
                            canvas.drawBitmap(this.disabledMask, left + this.nCardBetween * (n - 1), this.nHeight - this.SHEIGHT - this.nSelectHeight, null);
                        }

                        if (this.m_nSelectCardType == 2 && this.dragSelecting) {
                            int drawStart;
                            int drawEnd;
                            if (this.dragStart < this.dragEnd) {
                                drawEnd = this.dragStart;
                                drawStart = this.dragEnd;
                            } else {
                                drawEnd = this.dragEnd;
                                drawStart = this.dragStart;
                            }

                            if (drawStart - drawEnd >= 0 && n >= drawEnd && n <= drawStart) {
                                canvas.drawBitmap(this.disabledMask, left + this.nCardBetween * (n - 1), this.nHeight - this.SHEIGHT - this.nSelectHeight, null);
                            }
                        }
                    }
                }
            }
        }

        // West's small score cards run in columns of 7 from the left, and east's mirror them from
        // the right. Example: west's 9th card sits in column (9 - 1) / 7 = 1, row (9 - 1) % 7 = 1.
        for (n = 1; n <= this.WPlayer.ScoreCardNum; ++n) {
            this.DrawSmallCardDp(canvas, this.WPlayer.ScoreCard[n], Utils.changePix_X(58) + Utils.changePix_X(20) * ((n - 1) / 7), Utils.changePix_Y(80) + Utils.changePix_Y(25) * ((n - 1) % 7), true);
        }

        for (n = 1; n <= this.EPlayer.ScoreCardNum; ++n) {
            this.DrawSmallCardDp(canvas, this.EPlayer.ScoreCard[n], Utils.changePix_X(710) - Utils.changePix_X(20) * ((n - 1) / 7), Utils.changePix_Y(80) + Utils.changePix_Y(25) * ((n - 1) % 7), true);
        }

        // South's score cards sit in one row starting 20 units right of x 450. North's do the same
        // from x 260 at the top.
        for (n = 1; n <= this.SPlayer.ScoreCardNum; ++n) {
            this.DrawSmallCardDp(canvas, this.SPlayer.ScoreCard[n], Utils.changePix_X(450) + Utils.changePix_X(20) * n, Utils.changePix_Y(270), true);
        }

        for (n = 1; n <= this.NPlayer.ScoreCardNum; ++n) {
            this.DrawSmallCardDp(canvas, this.NPlayer.ScoreCard[n], Utils.changePix_X(260) + Utils.changePix_X(20) * n, Utils.changePix_Y(80), true);
        }

    }

    public void DrawGame() {
    }

    /**
     * Tick handler; surfaceCreated schedules GameViewTimerTask every 10 ms. The engine poll runs
     * on every second tick. It reads the win step, advances the engine with ontimer, and on a
     * positive result refreshes from the engine and may play the card sound.
     */
    public void OnTimer() {
        this.timerTicks += 1;
        if (this.timerTicks >= 2) {
            this.timerTicks = 0;
            this.nwinstep = this.engine.getwinstep();
            int rs = this.engine.ontimer();

            if (rs > 0) {
                this.GetGameStatus();
                Log.v("1234", "ontimer ==1 result=" + Integer.toString(rs));
                // No sound plays while the bottom row shows. During the win animation the new sum
                // is recorded but stays silent, and a sum of 4 is reset to 0 so the first card of
                // the next trick counts as a change.
                if (rs > 0 && this.engine.soundOn && !this.bottomVisible) {
                    int sendCount = this.SPlayer.SendCardNum + this.EPlayer.SendCardNum + this.WPlayer.SendCardNum + this.NPlayer.SendCardNum;
                    if (sendCount != this.lastSendCount) {
                        this.lastSendCount = sendCount;
                        Log.v("12345", "lastsendcount=" + Integer.toString(this.lastSendCount));
                        if (sendCount != 0 && this.nwinstep == 0) {
                            MelsaliaApplication.getInstance().soundPool.play(5);
                        }
                    }

                    if (this.lastSendCount == 4 && this.nwinstep > 0) {
                        this.lastSendCount = 0;
                    }
                }
            }
        }

        // Animation types 3 and 4 advance one frame per tick and stop after 10 frames. Types 1 and
        // 2 below advance on every second tick and stop after 7 and 5 frames.
        if (this.engine.m_bDrawAni) {
            if (this.engine.m_nAniType == 3) {
                ++this.engine.m_nAniIdx;
                if (this.engine.m_nAniIdx >= 10) {
                    this.engine.m_bDrawAni = false;
                }
            } else if (this.engine.m_nAniType == 4) {
                ++this.engine.m_nAniIdx;
                if (this.engine.m_nAniIdx >= 10) {
                    this.engine.m_bDrawAni = false;
                }
            }
        }

        this.aniTicks += 1;
        if (this.aniTicks >= 2) {
            this.aniTicks = 0;
            if (this.engine.m_bDrawAni) {
                if (this.engine.m_nAniType == 1) {
                    ++this.engine.m_nAniIdx;
                    if (this.engine.m_nAniIdx >= 7) {
                        this.engine.m_bDrawAni = false;
                    }
                } else if (this.engine.m_nAniType == 2) {
                    ++this.engine.m_nAniIdx;
                    if (this.engine.m_nAniIdx >= 5) {
                        this.engine.m_bDrawAni = false;
                    }
                }
            }

            // m_nAlertIdx cycles 0 to 3 and nChengjiAni alternates between 0 and 1, each stepping
            // on every second tick.
            ++this.m_nAlertIdx;
            if (this.m_nAlertIdx >= 4) {
                this.m_nAlertIdx = 0;
            }
        }

        this.chengjiTicks += 1;
        if (this.chengjiTicks >= 2) {
            this.chengjiTicks = 0;
            ++this.nChengjiAni;
            if (this.nChengjiAni >= 2) {
                this.nChengjiAni = 0;
            }
        }

    }

    /**
     * Handles a tap at (x, y) on the south hand and returns true when the selection changed or a
     * drag began. Taps are ignored unless it is the player's turn or button 3 is showing.
     * twoStates 1 selects one card at a time, and any other value toggles a whole run of equal
     * points.
     */
    public boolean SelectCard(int x, int y, int twoStates) {
        int s = this.GetSelect(x, y);
        if (s == -1) {
            return false;
        } else if (!this.yourTurn && !this.buttons.GetButton(3).Visibled) {
            return false;
        } else if (s > 0 && s <= this.SPlayer.CardNum) {
            if (twoStates == 1) {
                char[] data;
                int soundidx;
                // While button 3 shows, only drawn score cards toggle, and the other selections
                // are not cleared. Any other card plays sound 6 and is refused.
                if (this.buttons.GetButton(3).Visibled) {
                    if (!this.SPlayer.DrawCard[s] || !this.isScoreCard(this.SPlayer.Card[s])) {
                        if (this.engine.soundOn) {
                            Log.v("12345", "pass1");
                            MelsaliaApplication.getInstance().soundPool.play(6);
                        }

                        return false;
                    }

                    this.SPlayer.ShowCard[s] = !this.SPlayer.ShowCard[s];
                    if (!this.SPlayer.ShowCard[s]) {
                        ++this.SPlayer.PlayCardNum;
                        this.SPlayer.PlayCard[s] = true;
                    } else {
                        --this.SPlayer.PlayCardNum;
                        this.SPlayer.PlayCard[s] = false;
                    }

                    return true;
                }

                // On the player's turn the engine must accept the card as a one-card play before
                // it can be selected.
                if (this.yourTurn) {
                    data = new char[100];
                    data[0] = 1;
                    data[1] = this.SPlayer.Card[s].letter;
                    soundidx = this.engine.checkcorrect(data);
                    Log.v("1234", "checkcorrect=" + Integer.toString(soundidx));
                    if (soundidx != 1) {
                        if (this.engine.soundOn) {
                            Log.v("12345", "pass1");
                            MelsaliaApplication.getInstance().soundPool.play(6);
                        }

                        return false;
                    }
                }

                // Drag mode records the start slot and snapshots ShowCard. The selection itself is
                // not changed here.
                if (this.m_nSelectCardType == 2) {
                    this.dragSelecting = true;
                    this.dragStart = s;
                    this.dragEnd = s;

                    for (soundidx = 0; soundidx < 21; ++soundidx) {
                        this.savedShowCards[soundidx] = this.SPlayer.ShowCard[soundidx];
                    }

                    return true;
                }

                // Tapping an unselected card clears the other selections first, so at most one
                // card is selected. Example: with card 3 selected, tapping 5 leaves only 5
                // selected, and tapping 5 again deselects it and returns PlayCardNum to 0.
                if (!this.SPlayer.PlayCard[s]) {
                    for (soundidx = 1; soundidx <= this.SPlayer.CardNum; ++soundidx) {
                        this.SPlayer.ShowCard[soundidx] = true;
                        this.SPlayer.PlayCard[soundidx] = false;
                    }

                    this.SPlayer.PlayCardNum = 0;
                }

                this.SPlayer.ShowCard[s] = !this.SPlayer.ShowCard[s];
                if (!this.SPlayer.ShowCard[s]) {
                    ++this.SPlayer.PlayCardNum;
                    this.SPlayer.PlayCard[s] = true;
                } else {
                    --this.SPlayer.PlayCardNum;
                    this.SPlayer.PlayCard[s] = false;
                }
            } else {
                // The toggle spreads left and right across neighbours with the same Point, and the
                // two jokers (19 and 20) count as one group. This relies on the hand being sorted
                // so equal points sit next to each other. PlayCard and PlayCardNum are then
                // rebuilt from ShowCard.
                this.SPlayer.ShowCard[s] = !this.SPlayer.ShowCard[s];

                int i;
                for (i = s - 1; i > 0 && (this.SPlayer.Card[i].Point == this.SPlayer.Card[s].Point || (this.SPlayer.Card[s].Point == 19 || this.SPlayer.Card[s].Point == 20) && (this.SPlayer.Card[i].Point == 19 || this.SPlayer.Card[i].Point == 20)); --i) {
                    this.SPlayer.ShowCard[i] = this.SPlayer.ShowCard[s];
                }

                for (i = s + 1; i <= this.SPlayer.CardNum && (this.SPlayer.Card[i].Point == this.SPlayer.Card[s].Point || (this.SPlayer.Card[s].Point == 19 || this.SPlayer.Card[s].Point == 20) && (this.SPlayer.Card[i].Point == 19 || this.SPlayer.Card[i].Point == 20)); ++i) {
                    this.SPlayer.ShowCard[i] = this.SPlayer.ShowCard[s];
                }

                this.SPlayer.PlayCardNum = 0;

                for (i = 1; i <= this.SPlayer.CardNum; ++i) {
                    this.SPlayer.PlayCard[i] = !this.SPlayer.ShowCard[i];
                    if (!this.SPlayer.ShowCard[i]) {
                        ++this.SPlayer.PlayCardNum;
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }


    /**
     * Maps a touch to a 1-based hand slot, or to -1 for a miss or a disabled card. The vertical
     * band runs from the top of a raised card to the bottom of the hand.
     */
    public int GetSelect(int x, int y) {
        if (y >= this.nHeight - this.SHEIGHT - this.nSelectHeight && y <= this.nHeight - this.SHEIGHT + this.nCardHeight) {
            int left = (this.nWidth - this.nCardBetween * (this.SPlayer.CardNum - 1) - this.nCardWidth) / 2;
            int right = left + this.nCardBetween * (this.SPlayer.CardNum - 1) + this.nCardWidth;
            if (x >= left && x <= right) {
                boolean ret = true;
                // slot from x. Example: nWidth 800, nCardBetween 40, nCardWidth 60, 13 cards
                // gives left = (800 - 480 - 60) / 2 = 130, so x = 215 maps to (215 - 130) / 40 + 1
                // = 3. Points past the last slot clamp to CardNum, which gives the rightmost card
                // its full width.
                int n = (x - left) / this.nCardBetween + 1;
                if (n > this.SPlayer.CardNum) {
                    n = this.SPlayer.CardNum;
                } else if (n <= 0) {
                    n = 1;
                }

                if (this.SPlayer.PlayCard[n]) {
                    // the lower strip of a raised card belongs to the nearest lowered card on its left
                    if (y > this.nHeight - this.SHEIGHT + this.nCardHeight - this.nSelectHeight) {
                        --n;
                        while (n > 0 && this.SPlayer.PlayCard[n]) {
                            --n;
                        }

                        // The touch misses if no lowered card exists to the left, or if x lies
                        // outside that card's own span.
                        if (n <= 0 || x >= left + (n - 1) * this.nCardBetween + this.nCardWidth || x <= left + (n - 1) * this.nCardBetween) {
                            ret = false;
                        }
                    }
                } else if (y < this.nHeight - this.SHEIGHT) {
                    // above a lowered card only a raised card on its left can be hit
                    --n;
                    while (n > 0 && !this.SPlayer.PlayCard[n]) {
                        --n;
                    }

                    if (n <= 0 || x >= left + (n - 1) * this.nCardBetween + this.nCardWidth) {
                        ret = false;
                    }
                }

                if (ret) {
                    // A hit on a disabled card reports -1, the same as a miss, so SelectCard
                    // ignores it without playing a sound.
                    if (n > 0 && n <= this.SPlayer.CardNum && !this.SPlayer.m_bCardEnable[n]) {
                        return -1;
                    } else {
                        return n;
                    }
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Draws one frame synchronously. It locks the surface canvas, calls onDraw while holding the
     * holder's monitor, and posts the canvas in finally. A failed lock yields null, which onDraw
     * ignores and the finally block skips.
     */
    public void myDraw() {
        Canvas c = null;

        try {
            c = this.getHolder().lockCanvas(null);

            synchronized (this.getHolder()) {
                this.onDraw(c);
            }
        } finally {
            if (c != null) {
                this.getHolder().unlockCanvasAndPost(c);
            }

        }

    }

    /**
     * Decides which cards score: suit BT with Point 12, RT with Point 14, MH with Point 10 and FK
     * with Point 11. It limits selection while button 3 shows and picks the cards that button 1
     * reveals.
     */
    private boolean isScoreCard(PointColor crd) {
        if (crd.Color == this.BT && crd.Point == 12) {
            return true;
        } else if (crd.Color == this.RT && crd.Point == 14) {
            return true;
        } else if (crd.Color == this.MH && crd.Point == 10) {
            return true;
        } else {
            return crd.Color == this.FK && crd.Point == 11;
        }
    }

    // card codes 1..54 run through four suits of 13 and then the two jokers
    private PointColor toCard(int code) {
        PointColor card = new PointColor();
        // Codes outside 1..54 return a new PointColor with its default fields. Examples: 13 is FK
        // with Point 0 raised to 13; 14 is MH with Point 1 raised to 14; 15 is MH with Point 2
        // raised to 16; 53 and 54 are jokers with Points 19 and 20. letter keeps the raw code,
        // which is the value the engine calls receive back.
        if (code > 0 && code <= 54) {
            card.letter = (char) code;
            switch ((code - 1) / 13) {
                case 0:
                    card.Color = this.FK;
                    break;
                case 1:
                    card.Color = this.MH;
                    break;
                case 2:
                    card.Color = this.RT;
                    break;
                case 3:
                    card.Color = this.BT;
                    break;
                case 4:
                    card.Color = this.JK;
                    break;
                default:
                    break;
            }

            card.Point = code % 13;
            if (card.Color == this.JK) {
                card.Point = card.Point == 1 ? 19 : 20;
            } else if (card.Point == 0) {
                card.Point = 13;
            } else if (card.Point == 1) {
                card.Point = 14;
            } else if (card.Point == 2) {
                card.Point = 16;
            }
        }

        return card;
    }

    /**
     * Loads each seat's hand from engine.getplayerinfo. Buffer: byte 0 is the hand count and byte
     * 1 the score-card count, then from byte 5 come the hand codes, the score-card codes, one draw
     * flag per hand card and four badge flags. Example: 13 cards and 2 score cards put the hand at
     * 5-17, the score cards at 18-19, the draw flags at 20-32 and the badges at 33-36.
     */
    public void RequestPlayerCard() {
        char[] data = new char[100];

        for (int n = 1; n <= 4; ++n) {
            this.engine.getplayerinfo(n, data);
            OwnerPlayer player = this.getPlayerBySeat(n);
            player.CardNum = data[0];
            player.ScoreCardNum = data[1];
            int pos = 5;

            int idx;
            PointColor crd;
            for (idx = 1; idx <= player.CardNum; ++idx) {
                crd = this.toCard(data[pos]);
                this.CopyCard(player.Card[idx], crd);
                ++pos;
            }

            for (idx = 1; idx <= player.ScoreCardNum; ++idx) {
                crd = this.toCard(data[pos]);
                this.CopyCard(player.ScoreCard[idx], crd);
                ++pos;
            }

            for (idx = 1; idx <= player.CardNum; ++idx) {
                if (data[pos] == 1) {
                    player.DrawCard[idx] = true;
                } else {
                    player.DrawCard[idx] = false;
                }

                // Every card is re-enabled here. GetGameStatus then applies the turn and
                // score-card limits.
                player.m_bCardEnable[idx] = true;
                ++pos;
            }

            Log.v("1234", "showcard");
            if (data[pos] == 1) {
                Log.v("1234", "showpig");
                player.ShowPig = true;
            } else {
                player.ShowPig = false;
            }

            ++pos;
            if (data[pos] == 1) {
                Log.v("1234", "ShowSheep");
                player.ShowSheep = true;
            } else {
                player.ShowSheep = false;
            }

            ++pos;
            if (data[pos] == 1) {
                Log.v("1234", "ShowDb");
                player.ShowDb = true;
            } else {
                player.ShowDb = false;
            }

            ++pos;
            if (data[pos] == 1) {
                Log.v("1234", "ShowHongTao");
                player.ShowHongTao = true;
            } else {
                player.ShowHongTao = false;
            }

            ++pos;
            Log.v("1234", "ShowCard End =" + Integer.toString(data[pos]));
        }

    }

    /**
     * Acts only in gameStatus 4 with south on turn. It hides buttons 5 to 7, copies the selection
     * into SendCard and marks a play as pending.
     */
    public void UserPlayCard() {
        if (this.gameStatus == 4 && this.m_nWhoIsOnTurn == PS) {
            this.buttons.GetButton(5).Visibled = false;
            this.buttons.GetButton(6).Visibled = false;
            this.buttons.GetButton(7).Visibled = false;

            for (int i = 1; i <= this.SPlayer.CardNum; ++i) {
                this.SPlayer.SendCard[i] = this.SPlayer.PlayCard[i];
            }

            this.cardPlayPending = true;
        }
    }

    /**
     * Touch dispatch. The gesture detector sees each event first, and a consumed fling ends the
     * handling. Up and move events go to OnMouseUp and OnMove. A down event is hit-tested against
     * the buttons and, failing that, against the hand, and button actions then run by index. Paths
     * that do not return early fall through to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            return true;
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            int pressx = (int) e.getX();
            int pressy = (int) e.getY();
            this.OnMouseUp(pressx, pressy);
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            int pressx = (int) e.getX();
            int pressy = (int) e.getY();
            this.OnMove(pressx, pressy);
        } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
            int bi = this.buttons.OnClick((int) e.getX(), (int) e.getY());
            Log.v("123", "idx =" + Integer.toString(bi));

            // A card tap redraws at once and returns true only in gameStatus 2.
            if (bi < 0 && this.SelectCard((int) e.getX(), (int) e.getY(), 1)) {
                this.myDraw();
                return this.gameStatus == 2;
            }
            char[] sendPack;
            // Buttons 9 and 10 are tested separately with their own hit tests, and a hit overrides
            // the array's result.
            if (this.buttons.GetButton(9).OnClick((int) e.getX(), (int) e.getY())) {
                bi = 9;
            } else if (this.buttons.GetButton(10).OnClick((int) e.getX(), (int) e.getY())) {
                bi = 10;
            }

            // Button 0 starts the next hand. Online it sends a packet starting with 'g'. Offline
            // it first checks whether the match is over.
            if (bi == 0) {
                this.buttons.GetButton(0).Visibled = false;
                // 聯網遊戲
                if (this.engine.loggedIn) {
                    sendPack = new char[this.engine.packetSize];

                    for (int iii = 0; iii < this.engine.packetSize; ++iii) {
                        sendPack[iii] = 0;
                    }

                    sendPack[0] = 'g';
                    this.engine.sendmsg(sendPack);
                    return true;
                // 單機遊戲
                } else {
                    String name;
                    boolean joined;
                    int r;
                    boolean winSound;
                    // Losers (a score of -1000 or lower) are checked first and set r to 1. Only
                    // when nobody lost are winners (1000 or more) checked, setting r to 2. Names
                    // are joined with the conjunction. winSound is true when south is not a loser,
                    // or, for r = 2, when south is a winner. Example: east at -1050 and south at
                    // 200 give r = 1, east's name alone, and sound 2.
                    if (this.SPlayer.Score <= -1000) {
                        name = "你";
                        joined = true;
                        r = 1;
                        winSound = false;
                    } else {
                        name = "";
                        joined = false;
                        r = 0;
                        winSound = true;
                    }

                    if (this.EPlayer.Score <= -1000) {
                        // East, west and north names use seatRoles entries 1, 3 and 2, the same
                        // entries onDraw shows beside those seats.
                        name = joined ? name + "和" + this.RoleName[this.seatRoles[1]] : this.RoleName[this.seatRoles[1]];
                        joined = true;
                        r = 1;
                    }

                    if (this.WPlayer.Score <= -1000) {
                        name = joined ? name + "和" + this.RoleName[this.seatRoles[3]] : this.RoleName[this.seatRoles[3]];
                        joined = true;
                        r = 1;
                    }

                    if (this.NPlayer.Score <= -1000) {
                        name = joined ? name + "和" + this.RoleName[this.seatRoles[2]] : this.RoleName[this.seatRoles[2]];
                        r = 1;
                    }

                    if (r == 0) {
                        boolean winnerJoined;
                        if (this.SPlayer.Score >= 1000) {
                            name = "你";
                            winnerJoined = true;
                            r = 2;
                            winSound = true;
                        } else {
                            winnerJoined = false;
                            winSound = false;
                        }

                        if (this.EPlayer.Score >= 1000) {
                            name = winnerJoined ? name + "和" + this.RoleName[this.seatRoles[1]] : this.RoleName[this.seatRoles[1]];
                            winnerJoined = true;
                            r = 2;
                        }

                        if (this.WPlayer.Score >= 1000) {
                            name = winnerJoined ? name + "和" + this.RoleName[this.seatRoles[3]] : this.RoleName[this.seatRoles[3]];
                            winnerJoined = true;
                            r = 2;
                        }

                        if (this.NPlayer.Score >= 1000) {
                            name = winnerJoined ? name + "和" + this.RoleName[this.seatRoles[2]] : this.RoleName[this.seatRoles[2]];
                            r = 2;
                        }
                    }

                    if (r == 1) {
                        name = name + "已經被拱成豬啦！";
                    } else if (r == 2) {
                        name = name + "分數超過1000，贏得了比賽！";
                    }

                    String message = name + "\n\n點擊確定按鈕重新開始遊戲";

                    // When the match is over, a dialog that cannot be cancelled shows the result,
                    // and its confirm button goes to NewGameClickListener.
                    if (r != 0) {
                        if (this.engine.soundOn) {
                            if (winSound) {
                                MelsaliaApplication.getInstance().soundPool.play(2);
                            } else {
                                MelsaliaApplication.getInstance().soundPool.play(3);
                            }
                        }

                        (new AlertDialog.Builder(this.engine.context)).setIcon(R.drawable.game_icon).setTitle("拱豬大戰").setMessage(message).setCancelable(false).setPositiveButton("確定", new NewGameClickListener(this)).show();
                    } else {
                        // Otherwise the next hand is dealt: the sound counter is reset, NewPlay
                        // clears the local flags, the engine deals with the package name, the
                        // state is re-read, message 21 is armed again, and message 22 goes to the
                        // engine handler.
                        this.lastSendCount = 0;
                        this.NewPlay();
                        if (this.engine.newplay(this.engine.context.getPackageName().toCharArray()) == 0) {
                            new Exception("something wrong").printStackTrace();
                        }

                        this.GetGameStatus();
                        Log.v("1234", "gamestauts=" + Integer.toString(this.gameStatus));
                        this.scoreMessageSent = true;
                        this.engine.myHandler.sendEmptyMessage(22);
                    }

                }
            }

            if (bi != 1) {
                // Button 5 is forwarded to the engine as button 8.
                if (bi == 5) {
                    this.engine.onbuttonclick(8);
                    this.GetGameStatus();
                } else if (bi >= 2 && bi <= 4) {
                    // Button 3 clears the selection before the engine handles it. Button 4 plays
                    // the single selected card. Buttons 2 and 3 are forwarded to the engine and
                    // the state is re-read.
                    if (bi == 3) {
                        for (int n = 1; n <= 20; ++n) {
                            this.SPlayer.ShowCard[n] = true;
                            this.SPlayer.PlayCard[n] = false;
                        }
                    }

                    if (bi == 4) {
                        this.playSelectedCards();
                    } else {
                        this.engine.onbuttonclick(bi);
                        this.GetGameStatus();
                    }
                } else if (bi == 6) {
                    // Passing is offered only while passCount is 2 or less. The selection is
                    // cleared and an empty play (count 0, flag 1) is checked. On acceptance the
                    // seat is marked as passed; online a packet of type 2 goes out, and offline
                    // the state is re-read.
                    if (this.passCount <= 2) {

                        int n;
                        for (n = 1; n <= 20; ++n) {
                            this.SPlayer.PlayCard[n] = false;
                            this.SPlayer.ShowCard[n] = true;
                        }

                        this.SPlayer.PlayCardNum = 0;
                        char[] sendCardPack = new char[100];
                        sendCardPack[0] = 0;
                        int sRtn;
                        if (this.engine.loggedIn) {
                            sRtn = this.engine.netcheckplaycard(sendCardPack, 1);
                            if (sRtn == 1) {
                                this.buttons.GetButton(5).Visibled = false;
                                this.buttons.GetButton(6).Visibled = false;
                                this.buttons.GetButton(7).Visibled = false;
                                this.SPlayer.Pass = true;
                                this.SPlayer.SendCardNum = 0;
                                sendPack = new char[this.engine.packetSize];

                                for (n = 0; n < this.engine.packetSize; ++n) {
                                    sendPack[n] = 0;
                                }

                                sendPack[0] = 2;
                                sendPack[3] = 0;
                                this.engine.sendmsg(sendPack);
                                return true;
                            }

                            for (n = 1; n <= 20; ++n) {
                                this.SPlayer.PlayCard[n] = false;
                                this.SPlayer.ShowCard[n] = true;
                            }

                            this.SPlayer.PlayCardNum = 0;
                        } else {
                            sRtn = this.engine.checkplaycard(sendCardPack, 1);
                            Log.v("123", "123play err type=" + Integer.toString(sRtn));
                            if (sRtn == 1) {
                                this.buttons.GetButton(5).Visibled = false;
                                this.buttons.GetButton(6).Visibled = false;
                                this.buttons.GetButton(7).Visibled = false;
                                this.SPlayer.Pass = true;
                                this.SPlayer.SendCardNum = 0;
                                this.GetGameStatus();
                            } else {
                                Log.v("123", "play err type=" + Integer.toString(sRtn));
                                for (n = 1; n <= 20; ++n) {
                                    this.SPlayer.PlayCard[n] = false;
                                    this.SPlayer.ShowCard[n] = true;
                                }

                                this.SPlayer.PlayCardNum = 0;
                            }
                        }
                    }
                } else if (bi == 7) {
                    // Button 7 clears the selection. Button 8 below asks for confirmation, and
                    // confirming goes to SaveClickListener.
                    for (int n = 1; n <= this.SPlayer.CardNum; ++n) {
                        this.SPlayer.PlayCard[n] = false;
                        this.SPlayer.ShowCard[n] = true;
                    }

                    this.SPlayer.PlayCardNum = 0;
                } else if (bi == 8) {
                    // 退出遊戲
                    (new AlertDialog.Builder(this.engine.context)).setIcon(R.drawable.game_icon).setTitle("拱豬大戰").setMessage("確定要退出遊戲嗎?").setNegativeButton("取消", new NoopClickListener(this)).setPositiveButton("確定", new SaveClickListener(this)).show();
                }

            } else {
                // 亮牌
                for (int i = 1; i <= this.SPlayer.CardNum; ++i) {
                    // Each selected score card is sent to engine.showcard as a one-card buffer.
                    // The state is re-read before PlayCard is cleared, and ShowCard is left
                    // unchanged.
                    if (this.SPlayer.PlayCard[i] && this.isScoreCard(this.SPlayer.Card[i])) {
                        sendPack = new char[100];
                        sendPack[0] = 1;
                        sendPack[1] = this.SPlayer.Card[i].letter;
                        this.engine.showcard(sendPack);
                    }
                }

                this.GetGameStatus();

                for (int nn = 1; nn <= this.SPlayer.CardNum; ++nn) {
                    this.SPlayer.PlayCard[nn] = false;
                }

                this.SPlayer.PlayCardNum = 0;
            }

            // Buttons 9 and 10 are hidden together whichever one was pressed.
            if (bi == 9 || bi == 10) {
                this.buttons.GetButton(9).Visibled = false;
                this.buttons.GetButton(10).Visibled = false;
            } else if (bi == 11) {
                this.engine.soundOn = false;
                this.buttons.GetButton(11).Visibled = false;
                this.buttons.GetButton(12).Visibled = true;
            } else if (bi == 12) {
                this.engine.soundOn = true;
                this.buttons.GetButton(12).Visibled = false;
                this.buttons.GetButton(11).Visibled = true;
                if (this.nType == 1) {
                    this.nType = 2;
                } else {
                    this.nType = 1;
                }

                this.SortSPlayer(this.nType);
            } else if (bi == 14 || bi == 16 || bi == 18) {
                for (int n = 13; n <= 18; ++n) {
                    this.buttons.GetButton(n).Visibled = false;
                }

                this.SPlayer.bDao = false;
                this.daoRequested = true;
                if (this.engine.loggedIn) {
                    sendPack = new char[this.engine.packetSize];

                    for (int n = 0; n < this.engine.packetSize; ++n) {
                        sendPack[n] = 0;
                    }

                    sendPack[0] = 6;
                    sendPack[3] = 0;
                    this.engine.sendmsg(sendPack);
                } else {
                    this.engine.pushdaopai(0);
                    this.GetGameStatus();
                }
            } else if (bi == 19) {
                // Button 19 saves the game and tells the handler with message 9.
                this.engine.save();
                this.engine.myHandler.sendEmptyMessage(9);
            } else if (bi == 20) {
                // Button 20 asks for a new seat. onDraw switches to the waiting screen, message
                // 111 shows the notice, then an 'f' packet and a 'p' packet with bytes 19 and 1
                // are sent in that order.
                this.redealing = true;
                Message msg = Message.obtain();
                msg.what = 111;
                msg.obj = "正在为您重新配桌...";
                this.engine.myHandler.sendMessage(msg);
                sendPack = new char[this.engine.packetSize];

                int n;
                for (n = 0; n < this.engine.packetSize; ++n) {
                    sendPack[n] = 0;
                }

                sendPack[0] = 'f';
                this.engine.sendmsg(sendPack);

                for (n = 0; n < this.engine.packetSize; ++n) {
                    sendPack[n] = 0;
                }

                sendPack[0] = 'p';
                sendPack[1] = 19;
                sendPack[2] = 1;
                this.engine.sendmsg(sendPack);
            }

        }
        // Events not returned earlier, every button press included, end in the superclass handler.
        return super.onTouchEvent(e);
    }

    /**
     * In gameStatus 2, moving a finger marks only the card under it. All 21 slots are cleared
     * first.
     */
    public int OnMove(int x, int y) {
        if (this.gameStatus == 2) {
            int select_idx = this.GetSelect(x, y);

            for (int i = 0; i < 21; ++i) {
                this.SPlayer.PlayCard[i] = false;
            }

            if (select_idx > 0 && select_idx <= this.SPlayer.CardNum) {
                this.SPlayer.PlayCard[select_idx] = true;
            }
        }
        return 0;
    }

    /**
     * In gameStatus 2, lifting a finger marks the card under it and hands off to
     * playSelectedCards, which applies its own count and turn checks.
     */
    public int OnMouseUp(int x, int y) {
        if (this.gameStatus == 2) {
            int select_idx = this.GetSelect(x, y);

            for (int i = 0; i < 21; ++i) {
                this.SPlayer.PlayCard[i] = false;
            }

            if (select_idx > 0 && select_idx <= this.SPlayer.CardNum) {
                this.SPlayer.PlayCard[select_idx] = true;
                playSelectedCards();
            }
        }

        return 0;
    }

    /**
     * Clears the four totals and PlayTurn; NewPlay then raises PlayTurn to 1.
     */
    public void NewGame() {
        this.SPlayer.Score = 0;
        this.WPlayer.Score = 0;
        this.EPlayer.Score = 0;
        this.NPlayer.Score = 0;
        this.PlayTurn = 0;
        this.NewPlay();
    }

    /**
     * Resets the per-hand view state: phase flags, south's selection, and the pass, played-count
     * and dao flags of south, east and west. Hands and scores are left for the next engine
     * refresh.
     */
    public void NewPlay() {
        this.hasBottomCards = false;
        this.gameEnded = false;
        this.waitingGive = false;
        this.m_bAskTimer = false;
        ++this.PlayTurn;
        this.tributeDone = false;
        this.daoRequested = false;
        this.roundEnding = false;
        this.cardPlayPending = false;
        this.seatFlags[3] = false;
        this.seatFlags[2] = false;
        this.seatFlags[1] = false;
        this.m_nWhoIsOnTurn = PS;
        this.EPlayer.Pass = false;
        this.WPlayer.Pass = false;
        this.SPlayer.Pass = false;
        this.EPlayer.SendCardNum = 0;
        this.WPlayer.SendCardNum = 0;
        this.SPlayer.SendCardNum = 0;
        this.EPlayer.bDao = false;
        this.WPlayer.bDao = false;
        this.SPlayer.bDao = false;

        for (int i = 1; i <= 20; ++i) {
            this.SPlayer.ShowCard[i] = true;
            this.SPlayer.PlayCard[i] = false;
        }
    }

    /**
     * With sound on, a seat that passed plays sound 6 and a seat that played cards plays sound 5.
     * Nothing plays while south, west and east together hold 54 or more cards, or for a seat
     * number outside 1 to 4.
     */
    public void PlaySound(int pos) {
        if (this.engine.soundOn) {
            if (this.SPlayer.CardNum + this.WPlayer.CardNum + this.EPlayer.CardNum >= 54) {
                return;
            }

            if (pos > 0 && pos <= 4) {
                if (!this.getPlayerBySeat(pos).Pass) {
                    if (this.getPlayerBySeat(pos).SendCardNum > 0) {
                        MelsaliaApplication.getInstance().soundPool.play(5);
                    }
                } else {
                    MelsaliaApplication.getInstance().soundPool.play(6);
                }
            }
        }

    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * An upward fling (negative velocity) covering more than 100 px plays the current selection
     * and ends any drag. With nothing selected, the fling is not consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int offsetY = (int) (e2.getY() - e1.getY());
        TLog.e("onFling", "dy=" + String.valueOf(offsetY));
        if (Math.abs(offsetY) > 100 && velocityY < 0) {
            boolean isSelected = false;
            for (int i = 1; i <= this.SPlayer.CardNum; i++) {
                if (SPlayer.PlayCard[i])
                    isSelected = true;
            }
            if (!isSelected)
                return false;
            playSelectedCards();
            dragSelecting = false;
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    /**
     * A new render thread and timer are created for each surface, because a finished Thread cannot
     * be started again and a cancelled Timer cannot take new tasks.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        TLog.v("123", "GameView::surfaceCreated");
        renderThread = new GameDrawThread(this.getHolder(), this);
        renderThread.setFlag(true);
        renderThread.start();
        this.gameTimer = new Timer();
        // Runs GameViewTimerTask every 10 ms, starting at once.
        this.gameTimer.schedule(new GameViewTimerTask(this), 0L, 10L);
    }

    /**
     * Stops the render thread and waits for it, retrying the join after an interrupt, so no frame
     * is drawn into a destroyed surface. It then cancels the timer and, when not logged in, saves
     * the game.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        TLog.v("123", "GameView::surfaceDestroyed");
        renderThread.setFlag(false);
        boolean waiting = true;

        while (waiting) {
            try {
                renderThread.join();
                waiting = false;
            } catch (InterruptedException ex) {
            }
        }

        this.gameTimer.cancel();
        if (!this.engine.loggedIn) {
            this.engine.save();
        }

    }

    /**
     * Releases the view from the engine before the bitmaps are recycled.
     */
    @Override
    protected void onDetachedFromWindow() {
        TLog.e("GameView", "onDetachedFromWindow");
        this.engine.releaseGameView();
        this.destroyBitmap();
        super.onDetachedFromWindow();
    }

    /**
     * Paints one frame in layers: background, score badges, the turn prompt, avatars, scores and
     * names, south's hand and all score cards, played cards, the score sheet, the buttons, and
     * finally the trick animation on top. A null canvas draws nothing.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        canvas.drawColor(Color.BLACK);
        Paint p;
        // While redealing, the frame shows only a notice. On screens 800 wide or more a splash
        // image is decoded and recycled within each frame.
        if (this.redealing) {
            if (this.nWidth >= 800) {
                Bitmap temp = Utils.decode800(this.getResources(), R.drawable.splash_bg);
                canvas.drawBitmap(temp, (this.nWidth - temp.getWidth()) / 2, (this.nHeight - temp.getHeight()) / 2, null);
                temp.recycle();
            }

            p = new Paint();
            p.setColor(Color.YELLOW);
            p.setTextSize(Utils.changePix_Y(22));
            p.setAntiAlias(true);
            canvas.drawText("正在重新分配座位，请稍后...", Utils.changePix_X(300), Utils.changePix_Y(430), p);
            return;
        }

        canvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, null);
        int sideAvatarY;
        // Side avatars start at y 50 or 60 depending on width, and for widths above 480 the scaled
        // value 100 replaces that.
        if (this.nWidth <= 480) {
            sideAvatarY = 50;
        } else {
            sideAvatarY = 60;
        }

        if (this.nWidth > 480) {
            sideAvatarY = Utils.changePix_Y(100);
        }

        // Badges for the pig, sheep, db and hongtao flags draw in that order. The rows for north,
        // south and east end at a fixed right edge and start count icon widths to its left; west
        // starts at x 0. Example: three icons 30 px wide for east start 90 px left of the scaled x
        // 800.
        for (int seat = 1; seat <= 4; ++seat) {
            OwnerPlayer player = this.getPlayerBySeat(seat);
            int iconCount;
            if (player.ShowPig) {
                iconCount = 1;
            } else {
                iconCount = 0;
            }

            if (player.ShowSheep) {
                ++iconCount;
            }

            if (player.ShowDb) {
                ++iconCount;
            }

            if (player.ShowHongTao) {
                ++iconCount;
            }

            int draw_x;
            int draw_y;
            switch (seat) {
                case PN:
                    draw_x = Utils.changePix_X(500) - this.scoreIconBitmaps[0].getWidth() * iconCount;
                    draw_y = Utils.changePix_Y(60);
                    break;
                case PS:
                    draw_x = Utils.changePix_X(800) - this.scoreIconBitmaps[0].getWidth() * iconCount;
                    draw_y = Utils.changePix_Y(300);
                    break;
                case PW:
                    draw_x = Utils.changePix_X(0);
                    draw_y = Utils.changePix_Y(230);
                    break;
                case PE:
                    draw_x = Utils.changePix_X(800) - this.scoreIconBitmaps[0].getWidth() * iconCount;
                    draw_y = Utils.changePix_Y(230);
                    break;
                default:
                    draw_x = 0;
                    draw_y = 0;
            }

            int icon_idx;
            if (player.ShowPig) {
                canvas.drawBitmap(this.scoreIconBitmaps[0], draw_x, draw_y, null);
                icon_idx = 1;
            } else {
                icon_idx = 0;
            }

            if (player.ShowSheep) {
                canvas.drawBitmap(this.scoreIconBitmaps[1], draw_x + this.scoreIconBitmaps[0].getWidth() * icon_idx, draw_y, null);
                ++icon_idx;
            }

            if (player.ShowDb) {
                canvas.drawBitmap(this.scoreIconBitmaps[2], draw_x + this.scoreIconBitmaps[0].getWidth() * icon_idx, draw_y, null);
                ++icon_idx;
            }

            if (player.ShowHongTao) {
                canvas.drawBitmap(this.scoreIconBitmaps[3], draw_x + this.scoreIconBitmaps[0].getWidth() * icon_idx, draw_y, null);
            }
        }

        if (this.yourTurn) {
            p = new Paint();
            p.setColor(Color.GRAY);
            p.setTextSize(Utils.changePix_Y(30));
            p.setAntiAlias(true);
            p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("輪到你出牌了", Utils.changePix_X(400), Utils.changePix_Y(300), p);
        }

        // Avatars show for every seat offline, but online only for seated players. South's avatar
        // sits at the bottom left, and above the hand on wider screens.
        if (!this.engine.show3DAvatars) {
            if (this.nWidth < 480) {
                if (!this.engine.loggedIn || this.SPlayer.bSeated) {
                    canvas.drawBitmap(this.gameAvatar[this.seatRoles[0]], 0.0F, this.nHeight - this.gameAvatar[0].getHeight(), null);
                }
            } else if (!this.engine.loggedIn || this.SPlayer.bSeated) {
                canvas.drawBitmap(this.gameAvatar[this.seatRoles[0]], 0.0F, this.nHeight - this.SHEIGHT - Utils.changePix_Y(60), null);
            }

            if (!this.engine.loggedIn || this.WPlayer.bSeated) {
                canvas.drawBitmap(this.gameAvatar[this.seatRoles[3]], 0.0F, sideAvatarY, null);
            }

            if (!this.engine.loggedIn || this.EPlayer.bSeated) {
                canvas.drawBitmap(this.gameAvatar[this.seatRoles[1]], this.nWidth - this.gameAvatar[0].getWidth(), sideAvatarY, null);
            }

            if (!this.engine.loggedIn || this.NPlayer.bSeated) {
                canvas.drawBitmap(this.gameAvatar[this.seatRoles[2]], Utils.changePix_X(450), Utils.changePix_Y(0), null);
            }
        }

        p = new Paint();
        p.setTextSize(Utils.changePix_Y(22));
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
        if (this.nWidth <= 480) {
            p.setTextSize(12.0F);
        }

        // Scores are drawn as text through DrawShuzi. Names, card backs and remaining card counts
        // are drawn only when not logged in.
        this.DrawShuzi(canvas, this.SPlayer.Score, Utils.changePix_X(63), this.nHeight - this.SHEIGHT - Utils.changePix_Y(25));
        if (!this.engine.loggedIn || this.EPlayer.bSeated) {
            this.DrawShuzi(canvas, this.EPlayer.Score, this.nWidth - Utils.changePix_X(45), this.gameAvatar[0].getHeight() + sideAvatarY + this.gameCard[54].getHeight() + Utils.changePix_Y(30));
        }

        if (!this.engine.loggedIn || this.WPlayer.bSeated) {
            this.DrawShuzi(canvas, this.WPlayer.Score, 0, this.gameAvatar[0].getHeight() + sideAvatarY + this.gameCard[54].getHeight() + Utils.changePix_Y(30));
        }

        if (!this.engine.loggedIn || this.NPlayer.bSeated) {
            this.DrawShuzi(canvas, this.NPlayer.Score, Utils.changePix_X(500), Utils.changePix_Y(40));
        }

        if (!this.engine.loggedIn) {
            canvas.drawText(this.RoleName[this.seatRoles[0]], Utils.changePix_X(63), this.nHeight - this.SHEIGHT - Utils.changePix_Y(28), p);
            canvas.drawText(this.RoleName[this.seatRoles[1]], Utils.changePix_X(750), this.gameAvatar[0].getHeight() + sideAvatarY + Utils.changePix_Y(22), p);
            canvas.drawText(this.RoleName[this.seatRoles[3]], 0.0F, this.gameAvatar[0].getHeight() + sideAvatarY + Utils.changePix_Y(22), p);
            canvas.drawText(this.RoleName[this.seatRoles[2]], Utils.changePix_X(500), Utils.changePix_Y(32), p);
            canvas.drawBitmap(this.gameCard[54], this.nWidth - this.gameCard[54].getWidth(), this.gameAvatar[0].getHeight() + sideAvatarY + Utils.changePix_Y(29), null);
            canvas.drawBitmap(this.gameCard[54], 0.0F, this.gameAvatar[0].getHeight() + sideAvatarY + Utils.changePix_Y(29), null);
            canvas.drawBitmap(this.gameCard[54], Utils.changePix_X(500), Utils.changePix_Y(62), null);
            // Card counts are drawn over the back images with digit bitmaps through DrawNum.
            this.DrawNum(canvas, this.NPlayer.CardNum, Utils.changePix_X(500) + Utils.changePix_X(20), Utils.changePix_Y(62));
            this.DrawNum(canvas, this.EPlayer.CardNum, this.nWidth - Utils.changePix_X(48), this.gameAvatar[0].getHeight() + sideAvatarY + Utils.changePix_Y(30));
            this.DrawNum(canvas, this.WPlayer.CardNum, Utils.changePix_X(18), sideAvatarY + this.gameAvatar[0].getHeight() + Utils.changePix_Y(30));
        }

        this.DrawPlayer(canvas);
        this.DrawPlayed(canvas);
        this.DrawScore(canvas);
        // Buttons 19 and 20 are hidden on every frame before the button array is drawn.
        this.buttons.GetButton(19).Visibled = false;
        this.buttons.GetButton(20).Visibled = false;
        this.buttons.Draw(canvas);

        // played cards fly toward the seat that won the trick
        if (this.nwinstep > 0 && this.nwinstep < 10) {
            // The winner's seat from engine.getmaxplayer indexes seatPositions, so it must be 1 to
            // 4. Each seat's cards start roughly where DrawPlayed puts them (west is 70 units
            // further left) and move toward that target.
            int winner = this.engine.getmaxplayer();
            Log.e("123", "step=" + Integer.toString(this.nwinstep) + " whowin=" + Integer.toString(winner));
            int spRowY = Utils.changePix_Y(140);
            int y;
            if (this.nWidth < 480) {
                y = 80;
            } else {
                y = spRowY;
            }

            int spBottomGap = Utils.changePix_X(25);
            int spCardGap = Utils.changePix_X(20);
            int pCardGap;
            if (this.nWidth <= 480) {
                spBottomGap = 20;
                pCardGap = 15;
            } else {
                pCardGap = spCardGap;
            }

            int draw_x = 0;
            int draw_y = 0;

            for (int seat = 1; seat <= 4; ++seat) {
                OwnerPlayer player = this.getPlayerBySeat(seat);
                int lx;
                switch (seat) {
                    case PN:
                        draw_x = (this.nWidth - Utils.changePix_X(38)) / 2;
                        draw_y = Utils.changePix_Y(90);
                        break;
                    case PS:
                        draw_x = (this.nWidth - player.SendCardNum * spBottomGap - this.nCardWidth) / 2;
                        draw_y = this.nHeight - this.SHEIGHT - Utils.changePix_Y(80) - Utils.changePix_Y(30);
                        break;
                    case PW:
                        draw_x = Utils.changePix_X(15) + this.nCardBackWidth;
                        draw_y = y - Utils.changePix_Y(20);
                        break;
                    case PE:
                        if (player.SendCardNum == 1) {
                            lx = this.nWidth - this.nCardBackWidth - spBottomGap;
                        } else {
                            lx = this.nWidth - this.nCardBackWidth - (player.SendCardNum - 1) * pCardGap;
                        }

                        draw_x = lx - this.nCardWidthEW;
                        draw_y = y - Utils.changePix_Y(20);
                        break;
                    default:
                        break;
                }

                Point2 pOrigin = new Point2();
                Point2 pAim = new Point2();
                Point2 pTar = new Point2();
                pAim.x = this.seatPositions[winner].x;
                pAim.y = this.seatPositions[winner].y;
                pOrigin.x = draw_x;
                pOrigin.y = draw_y;
                // The step is a tenth of the larger axis distance, and EnabledMove advances
                // (nwinstep + 1) steps. Example: origin (100, 100) and target (350, 480) give
                // steps of 25 and 38, so 38 is used, and at step 1 the cards are 76 px along the
                // line.
                int stepX = Math.abs((pAim.x - pOrigin.x) / 10);
                int iStep = Math.abs((pAim.y - pOrigin.y) / 10);
                if (stepX >= iStep) {
                    iStep = stepX;
                }

                this.EnabledMove(iStep, pOrigin, pAim, pTar, this.nwinstep);
                draw_x = pTar.x;
                draw_y = pTar.y;
                Log.e("123", "x=" + Integer.toString(draw_x) + " y=" + Integer.toString(draw_y) + " player.SendCardNum" + Integer.toString(player.SendCardNum));
                // Unlike DrawPlayed, the pass flag is not checked here. A seat with no played
                // cards simply draws nothing.
                if (seat == PS) {
                    for (lx = 1; lx <= player.SendCardNum; ++lx) {
                        this.DrawSmallCard(canvas, player.PlayedCard[lx], draw_x + (lx - 1) * spBottomGap, draw_y, true);
                    }
                } else {
                    for (lx = 1; lx <= player.SendCardNum; ++lx) {
                        if (this.gameStatus == 5) {
                            this.DrawSmallCard(canvas, player.PlayedCard[lx], draw_x + (lx - 1) * pCardGap, draw_y + Utils.changePix_Y(30), true);
                        } else {
                            this.DrawSmallCard(canvas, player.PlayedCard[lx], draw_x + (lx - 1) * pCardGap, draw_y, true);
                        }
                    }
                }
            }
        }

    }

}
