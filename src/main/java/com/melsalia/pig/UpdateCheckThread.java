/*
 * Fetches an XML update descriptor from DdzConst.URL on its own thread, fills an UpdateInfo from
 * the known tags and stores it on the activity before telling the activity's updateHandler what it
 * found. The pull parser walks every event but acts only on start tags, reading the text of each
 * known tag and skipping the rest. The handler gets 0 when the version exceeds the activity's
 * versionCode and 3 when shownewapp is 1, and both can be sent. It gets 1 for any exception from
 * connecting through parsing.
 */
package com.melsalia.pig;

import android.os.Message;
import android.util.Xml;

import com.melsalia.appconst.DdzConst;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UpdateCheckThread extends Thread {
	final PigActivity activity;

	UpdateCheckThread(PigActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(DdzConst.URL).openConnection();
			conn.setConnectTimeout(5000);
			InputStream in = conn.getInputStream();
			UpdateInfo info = new UpdateInfo();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("version".equals(name)) {
					// A version that is not a number throws NumberFormatException, which the catch
					// below turns into message 1.
					info.setVersion(Integer.parseInt(parser.nextText().trim()));
				} else if ("url".equals(name)) {
					info.setUrl(parser.nextText().trim());
				} else if ("description".equals(name)) {
					info.setDescription(parser.nextText());
				} else if ("shownewapp".equals(name)) {
					info.shownewapp = Integer.parseInt(parser.nextText().trim());
				} else if ("newapp_url".equals(name)) {
					info.newapp_url = parser.nextText().trim();
				} else if ("newapp_description".equals(name)) {
					info.newapp_description = parser.nextText();
				}
			}
			in.close();
			// Set before any message is sent, so the handler finds it when it handles 0 or 3.
			activity.updateInfo = info;
			if (info.getVersion() > activity.versionCode) {
				activity.updateHandler.sendEmptyMessage(0);
			}
			if (info.shownewapp == 1) {
				activity.updateHandler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 1;
			activity.updateHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}
}
