/*
 * Holds one player's state for a card game: counters, flags and fixed-size card arrays, plus a
 * next reference to another player. The constructor sizes every array and fills each object array,
 * so no slot is null.
 */
package com.melsalia.pig;

public class OwnerPlayer{
	public String Name;
	public int FaceId;
	public int Supper;
	public int Score;
	public int CurrScore;
	
	public int CardNum;
	public int ScoreCardNum;
	public int OverCardNum;
	public int PlayCardNum;
	public int SendedCardNum;
	public int GiveCardNum;
	
	
	public boolean Pass;
	public int PlayType;     //ALL REFUSE LAST
	public int JoinType;	//参加或拒绝
	public int HandOutNum;
	public int QuitNum; 	//任逃数
	public boolean Alert;
	public boolean AskMore;
	public boolean FightOwner;
	public boolean ShowPig;
	public boolean ShowSheep;
	public boolean ShowDb;
	public boolean ShowHongTao;
	public int	m_nLastType; 	//最后出牌类型
	public int m_nPassCount;	//过牌数
	public int BestNum;
	public boolean bDao;
	public boolean bSelectDao;
	public int SendCardNum;
	public int PlayNum;
	public int ThreeType;
	
	public PointColor[] Card;        //手中牌
	public PointColor[] ScoreCard;
	public PointColor[] OverCard;
	public PointColor[] PlayedCard; //出过牌
	public PointColor[] SendedCard; //最后送出的牌
	boolean bFlagA = false;
	boolean bSeated = false;
	public PointColor[] GiveCard;
	public boolean[] ShowPlayedCard;
	public String m_sName;
	public boolean[] m_bCardEnable;

	public boolean[] ShowCard;  //是否显示
	public boolean[] DrawCard;	//是否画倒下牌
	public boolean[] PlayCard;
	public int[] Pair;
	public int[] Three;
	public int[] Bomb;
	
	public EmptyHolder[] Single;
	public boolean[] Joker;
	public PlaceholderHolder[] SingleLine;
	public PlaceholderHolder[] PairLine;
	public PlaceholderHolder[] ThreeLine;
	public int PlayMin;
	public boolean[] SendCard;
	/**
	 * Left null by the constructor.
	 */
	public OwnerPlayer next;
	public int leftnum;
	
	public int BigType;	//大小猪
	
	public int SingleNum;
	public int PairNum;
	public int ThreeNum;
	public int BombNum;
	
	public int  SingleLineNum;
	public int PairLineNum;
	public int ThreeLineNum;
	
	/**
	 * Each card array has 21 slots, and each PointColor slot is its own new object, so callers can
	 * write into a slot without allocating it or checking for null.
	 */
	public OwnerPlayer()
	{
		ScoreCardNum=0;
		ShowPig=false;
		ShowSheep=false;
		ShowDb=false;
		ShowHongTao=false;
		bFlagA = false;
		bSeated = false;
		Card=new PointColor[21];
		ScoreCard = new PointColor[21];
		OverCard = new PointColor[21];
		PlayedCard=new PointColor[21];
		SendedCard=new PointColor[21];
		GiveCard=new PointColor[21];
		ShowPlayedCard = new boolean[21];
		m_bCardEnable=new boolean[21];
		// Score starts at 100 and CurrScore at 0. Other int fields keep Java's default of 0, and
		// Name and m_sName stay null.
		Score=100;
		CurrScore=0;
		for(int i=0;i<21;i++)
		{
			Card[i]=new PointColor();
			OverCard[i] = new PointColor();
			PlayedCard[i]=new PointColor();
			SendedCard[i]=new PointColor();
			GiveCard[i]=new PointColor();
			ScoreCard[i] = new PointColor();
			// m_bCardEnable starts all true; ShowPlayedCard, ShowCard, DrawCard, PlayCard,
			// SendCard and Joker start all false.
			m_bCardEnable[i]=true;
		}
		
		ShowCard=new boolean[21];
		DrawCard=new boolean[21];
		PlayCard=new boolean[21];
		// Pair, Three and Bomb hold 11, 7 and 6 int slots.
		Pair=new int[11];
		Three=new int[7];
		Bomb=new int[6];
		
		Single=new EmptyHolder[21];
		for(int i=0;i<21;i++)
		{
			Single[i]=new EmptyHolder();
		}
		
		Joker=new boolean[3];
		
		// SingleLine has 5 slots, while PairLine and ThreeLine have 4 each. The loop fills the
		// first four of all three, and the fifth SingleLine slot is filled after it.
		SingleLine=new PlaceholderHolder[5];
		PairLine=new PlaceholderHolder[4];
		ThreeLine=new PlaceholderHolder[4];
		for(int i=0;i<4;i++)
		{
			SingleLine[i]=new PlaceholderHolder();
			PairLine[i]=new PlaceholderHolder();
			ThreeLine[i]=new PlaceholderHolder();
		}
		SingleLine[4]=new PlaceholderHolder();
		SendCard=new boolean[21];
	}
}
