/*
 * Starts Servers inside this JVM on a fixed port, then talks to it with a raw socket and through
 * Client. The server greets with OK, reads command lines until END, sends the command's output and
 * closes. The roots from OperationHaTest are laid out first, because the commands read the stub
 * tree.
 */
package com.ha.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ha.OperationHaTest;
import com.ha.client.Client;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServersTest {
	/**
	 * Differs from the port used in OperationHaTest, so the two suites never collide.
	 */
	private static final int PORT = 4711;

	@BeforeClass
	public static void startServers() throws Exception {
		OperationHaTest.layOutRoots();
		Thread servers = new Thread(() -> Servers.main(new String[] {String.valueOf(PORT)}));
		// A daemon thread, so Servers' blocking main does not keep the JVM alive after the tests.
		servers.setDaemon(true);
		servers.start();
		// Polls every 100 ms and gives up after 52 failed connects, about five seconds, rethrowing
		// the last error.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", PORT).close();
				break;
			} catch (java.io.IOException e) {
				if (i > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void answersOkThenTheOperationAndCloses() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", PORT)) {
			// A stalled server makes the reads time out instead of hanging the test.
			socket.setSoTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			assertEquals("OK", in.readLine());
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println("2");
			out.println("END");
			assertEquals("drbd: r0 sync progress 100%", in.readLine());
			// The output already ends in a newline, so the reply adds an empty line. Then null
			// shows the server closed the socket.
			assertEquals("", in.readLine());
			assertNull(in.readLine());
		}
	}

	@Test(timeout = 10000)
	public void clientPrintsTheAnswer() {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Client reads its commands from stdin and prints to stdout, so both are swapped and
		// restored in finally.
		System.setIn(new ByteArrayInputStream("2\nEND\n".getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			Client.main(new String[] {"127.0.0.1", String.valueOf(PORT), "1000"});
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// Client prints the greeting and the output line but not the trailing empty line.
		assertEquals("OK\ndrbd: r0 sync progress 100%\n", printed.toString());
	}
}
