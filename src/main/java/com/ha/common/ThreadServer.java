/*
 * Handles one client connection on its own thread. It greets the client with "OK", then collects
 * each incoming line as an argument until an "END" line arrives. It passes those arguments to
 * OperationHa.operation and writes the returned message back. The writer and socket are closed in
 * the finally block whether or not END arrived.
 */
package com.ha.common;

import com.ha.OperationHa;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ThreadServer implements Runnable {
	private Socket socket = null;
	private PrintWriter out = null;
	/**
	 * Arguments are kept in arrival order; toArray with a three-slot array leaves the unused slots
	 * null when fewer than three lines arrive.
	 */
	private List<String> option = new ArrayList<String>(3);

	public ThreadServer(Socket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		dataAction();
	}

	public void dataAction() {
		try {
			out = new PrintWriter(socket.getOutputStream(), true);
			out.println("OK");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Scanner scanner = null;
		// collect lines until "END", then run the operation and reply with its result
		try {
			String line;
			InputStream inputStream = socket.getInputStream();
			String message;
			scanner = new Scanner(inputStream, "UTF-8");
			while (scanner.hasNext()) {
				line = scanner.nextLine();
				if (line.equals("END")) {
					message = OperationHa.operation(option
							.toArray(new String[3]));
					out.println(message);
					out.flush();
					break;
				} else {
					option.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
