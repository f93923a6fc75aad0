/*
 * Listens on a TCP port and hands each accepted connection to a new ThreadServer thread; main
 * picks the port and loops forever, printing a running connection count before each accept.
 */
package com.ha.service;

import com.ha.common.ThreadServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Servers {
	private static final int SERVER_PORT = 4700;
	private ServerSocket serverSocket = null;

	public Servers() {
		this(SERVER_PORT);
	}

	public Servers(int port) {
		try {
			this.serverSocket = new ServerSocket(port);
			System.err.println("Servers starting......");
			System.err.println("Port:" + port);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Socket accept() {
		Socket socket = null;
		try {
			socket = serverSocket.accept();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null if accept throws.
		return socket;
	}

	public static void main(String[] args) {
		int port = 0;
		if (args.length > 0) {
			port = Integer.valueOf(args[0]);
		}
		Servers s = null;
		// A missing argument and an argument of 0 both fall back to port 4700.
		if (0 != port) {
			s = new Servers(port);
		} else {
			s = new Servers();
		}
		int count = 0;
		while (true) {
			System.err.println(count);
			// 会阻塞线程 等待一个客户端的链接
			Socket socket = s.accept();
			new Thread(new ThreadServer(socket)).start();
			count++;
		}
	}
}
