package com.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ha.file.Read;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class OperationHaTest {
	/** 两块网卡，心跳线为第二块 */
	static final String DATA = "{\"netName\":\"eth0\",\"mainIp\":\"10.0.0.1\",\"mainMask\":\"255.255.255.0\",\"mainGateIp\":\"10.0.0.254\","
			+ "\"stanIp\":\"10.0.0.2\",\"stanMask\":\"255.255.0.0\",\"stanGateIp\":\"10.0.0.253\",\"mainHaIp\":\"10.0.0.100\",\"mainLink\":false},"
			+ "{\"netName\":\"eth1\",\"mainIp\":\"10.0.1.1\",\"mainMask\":\"255.255.255.0\",\"mainGateIp\":\"10.0.1.254\","
			+ "\"stanIp\":\"10.0.1.2\",\"stanMask\":\"255.255.0.0\",\"stanGateIp\":\"10.0.1.253\",\"mainHaIp\":\"10.0.1.100\",\"mainLink\":true}";
	/**
	 * If ha.root is unset, new File(null) throws NullPointerException while the class loads.
	 */
	static final String ROOT_A = System.getProperty("ha.root");
	/**
	 * A sibling directory: ha.root=/tmp/x/root-a gives /tmp/x/root-b.
	 */
	static final String ROOT_B = new File(ROOT_A).getParent() + "/root-b";
	static final String HOSTNAME = OperationHa.execute("hostname").trim();

	/**
	 * 描述：按README的方式布置替身根目录，hosts中的%s为本机hostname
	 */
	public static void layOut(String root, String hosts) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("bash", "-c", "mkdir -p $R/etc/network $R/etc/heartbeat $R/usr/local"
				+ " && cp -r stubs/. $R/ && cp -r haServer $R/usr/local/ && printf \"$H\" \"$(hostname)\" > $R/etc/hosts");
		builder.environment().put("R", root);
		builder.environment().put("H", hosts);
		// A nonzero shell exit fails the setup, and inheritIO shows the shell's errors.
		assertEquals(0, builder.inheritIO().start().waitFor());
	}

	@BeforeClass
	public static void layOutRoots() throws Exception {
		layOut(ROOT_A, "10.0.0.1 %s\n10.0.0.2 standby-node\n");
		layOut(ROOT_B, "10.0.0.1 main-node\n10.0.0.2 %s\n");
	}

	@Test
	public void runsTheNodeCommands() {
		// Commands 0 to 2 return the stub output verbatim, including its trailing newline.
		assertEquals("heartbeat: " + HOSTNAME + " is now standby\n", OperationHa.operation(new String[] {"0"}));
		assertEquals("drbd: r0 started, " + HOSTNAME + " is primary\n", OperationHa.operation(new String[] {"1"}));
		assertEquals("drbd: r0 sync progress 100%\n", OperationHa.operation(new String[] {"2"}));
	}

	@Test
	public void readsTheNodeNamesFromHosts() {
		// The expected names come from ROOT_A's hosts file: the first line gives the main name and
		// the second gives the standby name.
		assertEquals(HOSTNAME, SettingHa.getMainStandbyName().get("mainHostName"));
		assertEquals("standby-node", SettingHa.getMainStandbyName().get("stanHostName"));
	}

	@Test
	public void pushesTheSettingsAndWritesBothNodes() throws Exception {
		// 备机未启动，或答复OK后断开：失败
		assertNull(OperationHa.operation(new String[] {"3", "127.0.0.1", DATA}));
		// A fake peer on the default port answers OK and then closes, and the call must still
		// return null, so the greeting alone does not count as success.
		try (ServerSocket peer = new ServerSocket(4700)) {
			new Thread(() -> {
				try (Socket socket = peer.accept()) {
					new PrintWriter(socket.getOutputStream(), true).println("OK");
				} catch (IOException e) {
				}
			}).start();
			assertNull(OperationHa.operation(new String[] {"3", "127.0.0.1", DATA}));
		}
		// 备机：独立进程中的Servers，使用自己的根目录和Client的默认端口
		Process standby = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dha.root=" + ROOT_B,
				"-cp", "target/classes:target/lib/*", "com.ha.service.Servers").start();
		try {
			BufferedReader err = new BufferedReader(new InputStreamReader(standby.getErrorStream()));
			// Waits for the "Port:" line on stderr before connecting. If the peer dies first,
			// readLine returns null and the test fails instead of hanging.
			while (!err.readLine().startsWith("Port:")) {
			}
			// Command 3 without an address or data returns null.
			assertNull(OperationHa.operation(new String[] {"3"}));
			assertEquals("success", OperationHa.operation(new String[] {"3", "127.0.0.1", DATA}));
		} finally {
			// Killing the peer in finally frees its port for later runs.
			standby.destroy();
		}
		String[][] nodes = {{ROOT_A, HOSTNAME, "standby-node", "10.0.1.2", "10.0.0.1"},
				{ROOT_B, "main-node", HOSTNAME, "10.0.1.1", "10.0.0.2"}};
		for (String[] node : nodes) {
			assertTrue(read(node[0], "/etc/heartbeat/ha.cf").contains("ucast eth1 " + node[3] + "\n"));
			assertTrue(read(node[0], "/etc/network/interfaces").contains("address " + node[4] + "\n"));
			assertTrue(read(node[0], "/etc/drbd.conf").contains("on " + node[1] + " {"));
			// Both nodes map the eth1 addresses to the names. On B, "main-node" comes from B's own
			// hosts file.
			assertTrue(read(node[0], "/etc/hosts").endsWith("10.0.1.1 " + node[1] + "\n10.0.1.2 " + node[2] + "\n"));
			assertTrue(read(node[0], "/etc/heartbeat/haresources").startsWith(node[1] + " IPaddr::"));
		}
	}

	private static String read(String root, String path) {
		return Read.read(new File(root + path));
	}
}
