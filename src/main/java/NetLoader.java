/*
 * Fetches from the game portal over HTTP: the lines of a menu or a page, or the bytes of a map.
 * The request data (Game.onlineTextParams or Game.onlineDataParams, "name=value" pairs) goes as
 * the body of a POST; the answer counts only with status 200.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetLoader {
	/** The answer's lines (UTF-8, without line ends), or null when the request fails. */
	public static String[] fetchLines(String url, String params) {
		byte[] data = fetchBytes(url, params);
		if (data == null) {
			return null;
		}
		String[] all = Game.split(Game.utf8(data), '\n');
		Vector lines = new Vector();
		for (int i = 0; i < all.length; i++) {
			String line = all[i];
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			// the empty piece after the last line end is no line
			if (i < all.length - 1 || line.length() > 0) {
				lines.addElement(line);
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** The answer's bytes, or null when the request fails or its status is not 200. */
	public static byte[] fetchBytes(String url, String params) {
		HttpConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpConnection) Connector.open(url);
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.openOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			in = conn.openInputStream();
			return Game.readAll(in);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}
}
