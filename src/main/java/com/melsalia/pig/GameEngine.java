/*
 * Wraps a native game library loaded at class initialization, and handles network login,
 * registration, a raw socket connection, a per-second tick and stored credentials. Login and
 * registration pack strings into zeroed char buffers at fixed offsets, pass them to native calls
 * and then start background Runnables built with this engine. Results reach the UI through the
 * Handler given to the constructor, with codes such as 102 and 103. GetMessage cuts the incoming
 * stream into packets of packetSize chars and carries any partial packet over to the next call in
 * pendingBuffer.
 */
package com.melsalia.pig;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.melsalia.utils.TLog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;

public class GameEngine {
	public int m_nAniType = 1;

	public int m_nAniIdx = 0;

	public boolean m_bDrawAni = false;

	boolean[] flags;
	// 游戏界面
	public int screenWidth = 800;
	public int screenHeight = 480;

	char[] cardBuf;
	char[] nameBuf;
	int[] scoreBuf;
	String infoText;
	// 用于处理多线程消息的Handler
	public Handler myHandler;

	String errorMsg;

	OwnerPlayer player0;
	OwnerPlayer player1;
	OwnerPlayer player2;
	OwnerPlayer player3;
	
	// 输入/输出缓冲区及聊天缓冲区
	char[] inBuffer;
	char[] outBuffer;
	char[] pendingBuffer;
	char[] msgBuffer;
	/**
	 * Number of leftover chars in pendingBuffer from the last GetMessage call; it stays below
	 * packetSize.
	 */
	int pendingLen = 0;
	int loginStep = 2;
	/**
	 * Length of every packet that GetMessage splits out and of each heartbeat that OnTimer sends.
	 */
	int packetSize = 129;
	/**
	 * Replaced by char 1 of any type-2 packet.
	 */
	int dataType = 34;

	int netState = 0;
	int counterTotal = 0;
	
	int waitCount = 0;
	String noteText;
	boolean regDialogShown = false;
	boolean regStarted = false;
	boolean regConnecting = true;	
	boolean retryAllowed = true;
	boolean reconnectAllowed = true;
	// 循环计时器
	int tickCount = 0;
	boolean autoPlay = true;
	boolean sendRunning = false;
	boolean recvRunning = false;
	boolean msgReceived = false;
	boolean msgSent = false;
	int sentCount = 0;
	int receivedCount = 0;

	boolean loggedIn = false;
	int resetCount = 0;

	// 界面与网络线程共用的状态
	boolean atTable = false;
	boolean inGameView = false;
	boolean inRoom = false;
	boolean continueSaved = false;
	boolean soundOn = true;
	boolean sitRequested = false;
	boolean tableRequested = false;
	boolean netInfoChanged = false;
	boolean leavingTable = false;
	boolean tableReady = false;
	boolean leftTable = false;
	boolean show3DAvatars = false;
	boolean notifyOnDisconnect = true;
	int roomCount = 0;
	int onlineCount = 0;
	int[] chatIds = new int[4];
	int[] chatTimers = new int[4];
	int recvTotal = 0;
	int loginResult = 0;
	String loginName = "";
	String loginPassword = "";
	int selfCurrScore = 0;

	public int[] nIdx;
	/**
	 * ConnectGameSvr runs readTask, LoginGame runs loginTask and QuickReg runs reconnectTask, each
	 * on a new thread.
	 */
	private Runnable readTask = new ReceiveRunnable(this);
	private Runnable loginTask = new SocketReceiveTask(this);
	private Runnable reconnectTask = new QuickRegRunnable(this);
	// 房间信息数组
	String[] rooms;
	Timer timer;
	boolean loginDialogShown=false;
	boolean netGameConnected=false;
	boolean serverConnecting=false;
	boolean roomEntered=false;
	boolean gameStarted=false;
	boolean netGameReady=false;
	boolean logoutRequested=false;
	
	int[] countdowns;
	int[] playerTimers;
	int[] counters;
	String[] names;
	ProgressDialog progressDialog;
	Context context;
	
	static {
        // Every native method below binds to this library, so class initialization fails with
        // UnsatisfiedLinkError if the library cannot load.
        System.loadLibrary("pigjni");
	}

	/**
	 * Screen size is taken from the application singleton, replacing the 800x480 defaults; the
	 * socket buffers are allocated only in ConnectGameSvr, so GetMessage must not run before a
	 * successful connect.
	 */
	public GameEngine(Context context, Handler handler1) {
		this.context = context;
		myHandler = handler1;	
		screenWidth = MelsaliaApplication.getInstance().screenWidth;
		screenHeight = MelsaliaApplication.getInstance().screenHeight;

		nIdx = new int[4];
		
		
		countdowns = new int[4];
		playerTimers = new int[4];
		playerTimers[0] = playerTimers[1] = playerTimers[2] = playerTimers[3] = 0;
		countdowns[0] = countdowns[1] = countdowns[2] = countdowns[3] = 0;

		player0 = new OwnerPlayer();
		player1 = new OwnerPlayer();
		player2 = new OwnerPlayer();
		player3 = new OwnerPlayer();

		flags = new boolean[3]; 
		flags[2] = flags[1] = flags[0] = false;
		cardBuf = new char[10000];
		nameBuf = new char[2000];
		scoreBuf = new int[100];
		
		TLog.v("123", "start");
			rooms = new String[10];
			for (int i = 0; i < 10; i++) {
				rooms[i] = "房间" + Integer.toString(i + 1);
			}
			names = new String[12];
			names[0] = "小静";
			names[1] = "兔兔";
			names[2] = "甜甜";
			names[3] = "阿花";
			names[4] = "阿梅";
			names[5] = "胡小美";
			names[6] = "小白";
			names[7] = "滑板小子";
			names[8] = "小金";
			names[9] = "怪叔叔";
			names[10] = "阿酷";
			names[11] = "Boy";
			counters = new int[10];

	}

	public native int newplay(char[] buf);
	
	public native int newgame(char[] buf);

	public native int getplayerid(char[] buf);

	public native int getplayerinfo(int index, char[] buf);

	public native int ontimer();

	public native int checkplaycard(char[] buf, int len);

	public native int setgamerull(int rule);

	public native int getgameaskscoreinfo(char[] buf);

	public native int pushaskscore(int score);

	public native int getgameplayinfo(char[] buf);

	public native int getdaopaiinfo(char[] buf);

	public native int pushdaopai(int value);

	public native int getgamebuttoninfo(char[] buf);

	public native int onbuttonclick(int button);

	public native int getgameinfo(char[] buf);

	public native int loadgame();

	public native int savegame(char[] buf);

	public native int netgetgameinfo(char[] buf);

	public native int netgetgamestatus(char[] buf);

	public native int showcard(char[] buf);

	public native int hintgivecard(char[] buf);

	public native int netcheckplaycard(char[] buf, int len);

	public native int haverec();

	public native int getwinstep();

	public native int getmaxplayer();

	public native String getplayername(int index);

	public native int getgamepalyerscore(int[] scores);

	public native int connectsvr(char[] buf);

	public native int quickreg(char[] buf);

	public native int recvregmsg(char[] buf);

	public native int recvmsg(char[] buf);

	public native int disconnectsvr();

	public native int sendmsg(char[] buf);

	public native int getmsgbuf(char[] buf);

	public native int getroominfo(char[] buf);

	public native int getonline(int[] counts);

	public native String getroomname(int index);

	public native int recvreginfomsg(char[] buf);

	public native int quickreginfo(char[] buf);

	public native int checkcorrect(char[] buf);

	public native int closegu();

	public native String getmessage();

	public native String getteststring();

	public native int initgu();

	public native int ontime();
	
	/**
	 * 连接游戏服务器
	 */
	public void ConnectGameSvr() {
		// Becomes false only when the connect or stream setup throws, and only then is the read
		// thread skipped.
		boolean connected = true;
		try {
			this.socket = new Socket();
			InetSocketAddress address = new InetSocketAddress("stats.gamevendor.example",8001);
			// A connect that takes longer than 3000 ms throws a timeout, which is an IOException
			// and is handled below.
			this.socket.connect(address, 3000);

			// In and out buffers hold 8192 chars plus one packet, pendingBuffer holds the leftover
			// of less than one packet, and msgBuffer holds the 120 text chars of a type-1 packet.
			inBuffer = new char[8192 + packetSize];
			outBuffer = new char[8192 + packetSize];
			pendingBuffer = new char[packetSize];
			msgBuffer = new char[120];
			this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), "gbk"));
			// Autoflush acts only on println, printf and format, so the write below still needs
			// its explicit flush.
			this.writer = new PrintWriter(this.socket.getOutputStream(), true);
			char[] buf = new char[12];
			for (int i = 0; i < 12; ++i) {
				buf[i] = 0;
			}

			// The 12-char opening message is all zero except chars 2 and 10; writing 0 to chars 1
			// and 3 leaves them unchanged.
			buf[1] = 0;
			buf[2] = 1;
			buf[3] = 0;
			buf[10] = 3;

			this.writer.write(buf, 0, 12);
			this.writer.flush();
			this.lastMessage = String.valueOf(buf);
		} catch (IOException ex) {
			TLog.v("123", "socket异常了");
			// Closing releases the socket after a failed connect; an error while closing is
			// ignored.
			try {
				this.socket.close();
			} catch (IOException closeEx) {
			}
			connected = false;
		}

		if (connected) {
			TLog.v("123", "连接上了");
			this.thread = new Thread(this.readTask);
			this.thread.start();
		}
        
    }
	
	/**
	 * 处理从服务器获取的消息
	 * @param cmd 新收到的数据
	 * @param len 新收到数据的长度
	 */
	public void GetMessage(char[] cmd, int len) {		
		// An empty call returns before pendingLen changes, so a held fragment waits for the next
		// data.
		if(len==0)
			return;
		
		int i;
		// 将上次剩余的不完整数据与新数据拼接
		for(i=0; i <pendingLen; i++) {
			inBuffer[i] = pendingBuffer[i]; 
		}
		for(i=0; i<len; i++) {
			inBuffer[i + pendingLen] = cmd[i];
		}
		// Leftover chars come first, so a packet split across two reads is joined again, and len
		// now counts both parts.
		len += pendingLen;
		
		// With packetSize 129, 100 leftover chars plus 300 new chars make len 400: three packets
		// (387 chars) are handled and the last 13 chars move to pendingBuffer.
		if(len%packetSize!=0) {
			pendingLen = len%packetSize;
			for(i=0; i<len%packetSize; i++) {
				pendingBuffer[i] = inBuffer[len/packetSize*packetSize+i];
			}
		} else {
			pendingLen = 0;
		}
		
		// 将各个数据报文找出来，分别处理
		for(i=0; i<len/packetSize; i++) {
			char[] actionBuf = new char[packetSize];
			for(int j=0; j<packetSize; j++) {
				actionBuf[j] = inBuffer[i*packetSize+j];
			}
			TLog.v("123", Integer.toString(actionBuf[0]));
			switch(actionBuf[0]) {
			// Type 1 carries 120 text chars after the type char; zero chars become spaces (0x20),
			// and message 102 tells the handler that msgBuffer is filled.
			case 1: // 消息
				for(int j=0;j<120;j++) {
					if(actionBuf[j+1]!=0) {
						msgBuffer[j] = actionBuf[j+1];
					} else {
						msgBuffer[j] = 0x20;
					}
				}
				myHandler.sendEmptyMessage(102);
				break;
			case 2://接收游戏的数据类型
				dataType = actionBuf[1];
				break;
			}
		}		
	}

	/**
	 * Returns 1 and starts the per-second timer and the login thread only when connectsvr returns
	 * 1, and otherwise returns 0; the credentials are saved and the session flags reset even when
	 * connecting fails.
	 */
	public int LoginGame(String username, String password) {
		this.save(username);
		this.savepwd(password);
		this.netState = 0;


		for(int i = 0; i < 10; ++i) {
			this.counters[i] = 0;
		}

		this.counterTotal = 0;
		this.gameStarted = false;
		this.roomEntered = false;
		this.logoutRequested = false;
		this.loggedIn = true;
		this.serverConnecting = true;
		this.netGameConnected = false;
		this.loginDialogShown = false;
		char[] nameChars = new char[20];
		char[] pwdChars = new char[20];
			for(int i = 0; i < 20; ++i) {
				nameChars[i] = 0;
				pwdChars[i] = 0;
			}

		// Longer values are cut to 20 chars and shorter ones stay zero-padded, so a name "abc"
		// fills chars 0-2 and leaves 3-19 at 0.
		username.getChars(0, Math.min(username.length(), 20), nameChars, 0);
		password.getChars(0, Math.min(password.length(), 20), pwdChars, 0);
		char[] loginBuf = new char[1000];

		for(int i = 0; i < 1000; ++i) {
			loginBuf[i] = 0;
		}

		// 用户名从第0位开始，密码从第20位开始
		int i;
		// Both arrays hold exactly 20 chars, so the name fills chars 0-19 and the password fills
		// 20-39 without overlap.
		for(i = 0; i < nameChars.length; ++i) {
			loginBuf[i] = nameChars[i];
		}

		for(i = 0; i < pwdChars.length; ++i) {
			loginBuf[i + 20] = pwdChars[i];
		}

		this.resetCount = 0;
		i = connectsvr(loginBuf);
		if(i == 1) {
			TLog.v("123", "result=" + Integer.toString(i) + " buf2=" + Integer.toString(loginBuf[0]));
			// A new Timer is created on each successful login, and OnTimerTask is scheduled at
			// once and then every 1000 ms.
			this.timer = new Timer();
			this.timer.schedule(new OnTimerTask(this), 0L, 1000L);
			Thread loginThread = new Thread(this.loginTask);
			loginThread.start();
			return 1;
		} else {
			return 0;
		}
    }

	/**
	 * 快速注册
	 * @return 连接服务器成功返回1，否则返回0
	 */
	public int QuickReg() {
		// Sends a zeroed 100-char buffer to the native quickreg; on failure the handler gets
		// message 103 with errorMsg as its object.
		char[] buf = new char[100];
		int i;
	
		for (i = 0; i < 100; i++) {
			buf[i] = 0;
		}
		resetCount =0;
		Log.v("123", "quickreg start");
		int result = quickreg(buf);
		Log.v("123", "quickreg end");
		if (result == 1) {
			Log.v("123", "快速注册连接服务器成功");
			new Thread(reconnectTask).start();
			return 1;
		} else {
			Log.v("123","快速注册连接服务器失败");
			this.errorMsg = "连接到服务器失败，可能是网络故障或者服务器维护";
			Message msg = Message.obtain();
			msg.what = 103;
			msg.obj = errorMsg;
			
			myHandler.sendMessage(msg);
			return 0;		
		}
	}
	
	

	/**
	 * 正常注册
	 * @param userName 用户名
	 * @param password 密码
	 * @param isDefaultEnough 写入注册信息第62位的标志
	 * @return 总是返回0
	 */
    public int NormalRegInfo(String userName, String password, boolean isDefaultEnough) {
        
        // 从外部获得的信息是Java类型，要转换成C类型
		char[] buf2 = new char[100];
		// Name chars past index 19 and password chars past index 11 are dropped, so the name fills
		// 0-19 and the password 20-31; every other slot stays 0.
		char[] nameBuf = userName.toCharArray();
		char[] passBuf = password.toCharArray();
		for (int i = 0; i < nameBuf.length; i++) {
			if (i <= 19)
				buf2[i] = nameBuf[i];
		}
		for (int i = 0; i < passBuf.length; i++) {
			if (i <= 11)
				buf2[i + 20] = passBuf[i];
		}

		// Char 62 holds the ASCII digit '1' or '0', not the value 1 or 0.
		if (isDefaultEnough) {
			buf2[62] = 0x31;
		} else {
			buf2[62] = 0x30;
		}
		this.resetCount = 0;
		
        // The registration thread gets the packed buffer together with the original strings, and
        // its outcome is not reflected in this return value.
        NormalRegRunnable regRunnable = new NormalRegRunnable(this, buf2, userName, password);
        new Thread(regRunnable).start();
        
		return 0;
	}

	/**
	 * 每秒调用一次：登录后每60次发送一次心跳，并递减倒计时
	 */
	public void OnTimer() {	
		int i;
		if(loggedIn) {
		tickCount++;
		
		if(tickCount>=60) {
			tickCount = 0;
			
			// A heartbeat is a zeroed packet whose char 0 is 'h', sent through the native sendmsg,
			// not through the Java socket.
			char[] bufferH = new char[packetSize];
			for(i=0;i<packetSize;i++) {
				bufferH[i] = 0;
			}
			bufferH[0] = 'h';
			
			sendmsg(bufferH);
		}
		
		// Only countdowns 0 to 2 are decremented, and each stops at 0.
		for(i=0; i<3; i++) {
			if(countdowns[i]>0) {
				countdowns[i]--;
			}
		}
		}
		
	}


	/**
	 * 更新游戏时调用的方法
	 */
	public void UpdateGame() {
		// Builds and shows a dialog on the stored context; each button's listener gets this
		// engine.
		new AlertDialog.Builder(this.context)
				.setIcon(R.drawable.dialog_alert)
				.setTitle(R.string.dialog_alert_title)
				.setMessage("游戏现在已经有了更新内容，是否进行升级？")
				.setNegativeButton("取消", new CancelUpdateListener(this))
				.setPositiveButton("升级", new UpdateOpenListener(this)).show();

    }

	public void setGameView(GameView pv) {
        gameView = pv;
    }

    public void releaseGameView() {

        gameView = null;
    }


    
    /**
     * 开始网络对战游戏
     */
    public void startNetGame() {
        
        // Records an analytics event, then fills both login fields from the saved files before
        // showing the dialog.
        MobclickAgent.onEvent(this.context," netgame");
        this.netGameReady = false;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View loginView = inflater.inflate(R.layout.dialog_login, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		// Log in uses the fields of loginView, quick registration goes through
		// QuickRegClickListener, and the button labelled 注册 uses ExitClickListener.
		AlertDialog dialog = builder.setTitle("游戏登录").setView(loginView)
				.setPositiveButton("登录", new LoginClickListener(this, loginView))
				.setNegativeButton("快速注册", new QuickRegClickListener(this))
				.setNeutralButton("注册", new ExitClickListener(this)).create();
		EditText userText = loginView.findViewById(R.id.etv_username);
		EditText pwdText = loginView.findViewById(R.id.etv_password);

		this.load(userText);
		this.loadpwd(pwdText);
		dialog.show();
	}
    
    public void save() {
    	
    	// The local game is saved only when not logged in.
    	if(loggedIn)
    		return;

        char[] cardData;
        cardData = new char[10];
		for (int i = 0; i < 4; i++) {
			// The cast keeps only the low 16 bits of each index; chars 4-9 stay 0.
			cardData[i] = (char) (nIdx[i]);
		}
        savegame(cardData);
    }
    
    /**
     * Overwrites the private file with the name's bytes in the default charset, and write errors
     * are ignored.
     */
    public void save(String name) {
		try {
			FileOutputStream outStream = context.openFileOutput("ddzuser.txt",
					Context.MODE_PRIVATE);
			outStream.write(name.getBytes());
			outStream.close();
		} catch (IOException localIOException) {
		}
	}

	/**
	 * Reads the whole file in 1 KB chunks and decodes it with the default charset, matching save;
	 * if the file is missing, the field keeps its text and the stack trace is printed.
	 */
	public void load(EditText et) {
		FileInputStream inStream = null;
		try {
			inStream = context.openFileInput("ddzuser.txt");
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			et.setText(outStream.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
	}
	/**
	 * Same as save(String), but for ddzpwd.txt.
	 */
	public void savepwd(String pwd) {
		try {
			FileOutputStream outStream2 = context.openFileOutput("ddzpwd.txt",
					Context.MODE_PRIVATE);
			outStream2.write(pwd.getBytes());
			outStream2.close();
		} catch (IOException localIOException) {
		}
	}

	public void loadpwd(EditText et) {
		FileInputStream inStream2 = null;
		try {
			inStream2 = context.openFileInput("ddzpwd.txt");
			ByteArrayOutputStream outStream2 = new ByteArrayOutputStream();
			byte[] buffer2 = new byte[1024];
			int len2 = 0;
			while ((len2 = inStream2.read(buffer2)) != -1) {
				outStream2.write(buffer2, 0, len2);
			}
			outStream2.close();
			inStream2.close();
			et.setText(outStream2.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
	}



	Socket socket;
	BufferedReader reader = null;
	PrintWriter writer = null;
	/**
	 * Holds the handshake after a successful ConnectGameSvr.
	 */
	String lastMessage = "未收到数据";
	Thread thread = null;
    /**
     * Null until setGameView is called and again after releaseGameView.
     */
    GameView gameView = null;

}
