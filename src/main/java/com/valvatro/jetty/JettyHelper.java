/*
 * Runs one Jetty server bound to the loopback address on PORT and streams locked videos, undoing
 * the lock's shift as the bytes are sent. start() is synchronized and returns at once if a server
 * already exists. server and isRunning are set only after newServer.start() succeeds, so a failed
 * start leaves both unset and can be tried again.
 */
package com.valvatro.jetty;

import android.webkit.MimeTypeMap;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Local server that streams a locked video to the player: GET /?video=PATH answers
 * with PATH.lck, its first 1024 bytes shifted back by 1.
 */
public class JettyHelper {

	public static final int PORT = 15802;

	/**
	 * Volatile so that threads other than the one that called start() read the current value.
	 */
	public static volatile boolean isRunning = false;

	private static Server server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		Server newServer = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		newServer.setHandler(new VideoHandler());
		newServer.start();
		server = newServer;
		isRunning = true;
	}

	static class VideoHandler extends AbstractHandler {

		@Override
		public void handle(String target, Request baseRequest, HttpServletRequest request,
				HttpServletResponse response) throws IOException {
			baseRequest.setHandled(true);
			String path = request.getParameter("video"); //$NON-NLS-1$
			File lockedFile = new File(path + ".lck"); //$NON-NLS-1$
			if (path == null || !lockedFile.isFile()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// The MIME type comes from the text after the last dot: /sdcard/clip.mp4 gives mp4 and
			// so video/mp4.
			String extension = path.toLowerCase().substring(path.lastIndexOf('.') + 1);
			response.setContentType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
			response.setContentLengthLong(lockedFile.length());

			InputStream in = new FileInputStream(lockedFile);
			OutputStream out = response.getOutputStream();
			try {
				byte[] dataArray = new byte[1024];
				long offset = 0;
				int count = in.read(dataArray);
				while (count != -1) {
					// only the first 1024 bytes are shifted when locked
					for (int i = 0; i < count && offset + i < 1024; i++) {
						dataArray[i] = (byte) (dataArray[i] - 1);
					}
					out.write(dataArray, 0, count);
					// offset counts the bytes already sent, so only positions below 1024 overall
					// are shifted. With reads of 600 then 1024 bytes, all 600 are shifted, then
					// only the first 424 of the second read.
					offset += count;
					count = in.read(dataArray);
				}
			} finally {
				in.close();
			}
		}
	}
}
