/*
 * A TCP client for the peer's configuration service, with default port 4700 and a default connect
 * timeout of 100 ms. connect returns an open Socket, or null when the connection fails. main is an
 * interactive tool: it prints the server greeting up to "OK", forwards stdin lines, and after each
 * END line prints the replies until "LF".
 */
package com.ha.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Scanner;

/**
 * 
 * 描述：socket通讯客户端
 *
 */
public class Client {
	/** 默认端口号 */
	private static final int SERVER_PORT = 4700;
	/** 连接地址 */
	private SocketAddress socketAddress = null;
	/** 服务器ip地址 */
	private String address;
	/** port */
	private int port;
	
	/**
	 * 构造函数注入ip地址
	 * @param address
	 */
	public Client(String address) {
		this(address, SERVER_PORT);
	}
	
	/**
	 * 构造函数注入ip与port地址
	 * @param address
	 * @param port
	 */
	public Client(String address, int port) {
		this.address = address;
		this.port = port;
	}
	
	public Socket connect() {
		// Socket.connect timeouts are in milliseconds, so the default wait is 100 ms.
		return connect(100);
	}
	
	public Socket connect(int timeout) {
		Socket socket = null;
		try {
			socket = new Socket();
			InetSocketAddress inetSocketAddress = null;
			try {
				inetSocketAddress = new InetSocketAddress(address, port);
			} catch (IllegalArgumentException e) {
				// Thrown for ports outside 0–65535; the caller gets no socket and an unchecked
				// exception.
				throw new IllegalArgumentException("端口信息错误");
			}
			
			if (inetSocketAddress.isUnresolved()) {
				// Only a trace is printed here; the connect below then throws
				// UnknownHostException, and the method returns null.
				new Exception("主机名信息错误").printStackTrace();
			}
			
			socketAddress = inetSocketAddress;
			// 设置超时链接时间
			socket.connect(socketAddress, timeout);
		} catch (IOException e) {
			socket = null;
			e.printStackTrace();
		}
		return socket;
	}
	


	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("Usage:  <address> [<port>] [<timeout>]");
			System.exit(-1);
		}
		// 返回注入的ip地址
		String address = args[0];
		// Zero marks "not given", so passing port 0 or timeout 0 explicitly also selects the
		// defaults.
		int port = 0;
		int timeout = 0;
		if (args.length == 2) {
			port = Integer.valueOf(args[1]);
		}
		if (args.length == 3) {
			port = Integer.valueOf(args[1]);
			timeout = Integer.valueOf(args[2]);
		}
		Client client =null;
		// 获取client对象
		if (port != 0) {
			client = new Client(address, port);
		} else {
			client = new Client(address);
		}
		Socket socket = null;
		// 获取点对点链接
		if (timeout != 0) {
			socket = client.connect(timeout);
		} else {
			socket = client.connect();
		}
		if (socket == null) {
			System.exit(-1);
		}
		// 获取server端的输出信息
		try {
			InputStream inputStream = socket.getInputStream();
			Scanner scanner = new Scanner(inputStream, "UTF-8");
			String line;
			while (scanner.hasNextLine()) {
				line = scanner.nextLine();
				System.out.println(line);
				// Stops after the greeting so that the following stdin loop starts in step with
				// the server.
				if ("OK".equals(line)) {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 向server端输出信息
		try {
			OutputStream outputStream = socket.getOutputStream();
			PrintWriter out = new PrintWriter(outputStream, true);
			Scanner scanner = new Scanner(System.in, "UTF-8");
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				// Each line sent is echoed to stderr, keeping it apart from the server output
				// printed to stdout.
				System.err.println(line);
				// 发送client输入的信息
				out.println(line);
				// END之后server端才有反馈
				if (!"END".equals(line)) {
					continue;
				}
				// 接受server端的反馈
				try {
					InputStream inputStream = socket.getInputStream();
					Scanner replyScanner = new Scanner(inputStream, "UTF-8");
					String reply;
					while (replyScanner.hasNext()) {
						reply = replyScanner.nextLine();
						// "LF" marks the end of a reply. The same token is sent back at the end to
						// close the session.
						if ("LF".equals(reply)) {
							break ;
						}
						System.out.println(reply);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
			}
			// 发送结束标识
			out.println("LF");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
