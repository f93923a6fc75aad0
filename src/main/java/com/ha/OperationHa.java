/*
 * Runs heartbeat and disk-sync scripts for a two-node failover pair, and sends new configuration
 * from the main node to the standby. operation(String[]) finds the node's role by comparing the
 * local hostname with the main host name in the hosts file, then calls operation(Integer, ...).
 * Types 0–2 run fixed scripts through execute. For type 3, the main node sends the data to its
 * peer over a socket and writes its own files only after the peer answers.
 */
package com.ha;

import com.ha.client.Client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Map;

/**
 * 
 * 描述：主要用于操作ha用的方法
 *
 */
public class OperationHa {
	
	/** 主备节点降级   任意一节点都可以操作 */
	private static final String STANDBY = SettingHa.ROOT + "/etc/init.d/heartbeat standby";
	/** 在主节点上启动drbd */
	private static final String DRBD_START = SettingHa.ROOT + "/usr/local/command.sh drbdstart";
	/** 查看磁盘同步进度 */
	private static final String DISK_PROGRESS = SettingHa.ROOT + "/usr/local/command.sh diskprogress";
	
	/** 操作类型在参数中的位置 */
	private static final int OPERATION_TYPE_INDEX = 0;
	
	public static void main(String[] args) {
		System.out.println(operation(args));
	}
	
	/**
	 * 
	 * 描述：解析参数并执行对应操作
	 * @param option 操作类型、请求地址、请求内容
	 * @return 执行结果
	 */
	public static String operation(String[] option) {
		String message = null;
		// option操作类型
		Integer operationType = Integer.valueOf(option[OPERATION_TYPE_INDEX]);
		// 隶属于主机还是备机
		Integer mainStandbyType = -1;
		// hosts中的主备节点名称
		Map<String, String> mainStandbyName = SettingHa.getMainStandbyName();
		// 执行命令  获取该节点名称  并与主节点名称比较    
		// 如果相同则为主机 否则为备机  
		if (mainStandbyName.get("mainHostName").equals(execute("hostname").trim())) {
			mainStandbyType = 0;
		} else {
			mainStandbyType = 1;
		}
		// 请求地址
		String address = null;
		if (option.length > 1) {
			address = option[1];
		}
		// 请求内容
		String data = null;
		if (option.length > 2) {
			data = option[2];
		}
		if (mainStandbyType != -1 && address != null && data != null) {
			message = operation(operationType, mainStandbyType, address, data);
		} else {
			message = operation(operationType, mainStandbyType, null, null);
		}
		// 返回输出值
		return message;
	}
	
	/**
	 * 
	 * 描述：执行指定类型的操作
	 * @param optionsType 操作类型
	 * @param mainStandbyType 0为主机 1为备机
	 * @param address 请求地址
	 * @param data 请求内容
	 * @return 执行结果
	 */
	public static String operation(Integer optionsType, Integer mainStandbyType, String address, String data) {
		String message = "success";
		switch (optionsType) {
		case 0:
			// 0为降级 即 standby
			message = execute(STANDBY);
			break;
		case 1:
			// 1为drbdStart
			message = execute(DRBD_START);
			break;
		case 2:
			// 2为diskProgress
			message = execute(DISK_PROGRESS);
			break;
		case 3:
			// 3为同步并创建配置文件
			if (mainStandbyType == 0) {	//主机
				if (address == null) {
					System.err.println("request address error");
					return null;
				}
				Client client = new Client(address);
				// 备机未答复success时为失败
				message = null;
				try (Socket socket = client.connect()) {
					if (socket == null) {
						return null;
					}
					// 获取输入流  读取从另一台服务器输出流传过来的数据
					BufferedReader bReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// 节点的输出流   将操作发送至另一节点
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
					// 读取返回值 
					String tempStr = bReader.readLine();
					// The peer must greet with "OK" first; the four lines below follow in order,
					// and END closes the request.
					if (tempStr != null && "OK".equals(tempStr.trim())) {
						// 操作类型
						out.println(optionsType);
						// 操作节点地址
						out.println(address);
						// 操作数据
						out.println(data);
						// 结束标示
						out.println("END");
						out.flush();
						if ("success".equals(bReader.readLine())) {
							// 创建配置文件
							SettingHa.createSettingFile(mainStandbyType, data);
							message = "success";
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {	// 备机
				// No peer is contacted here, and the result stays "success" whatever
				// createSettingFile returns.
				SettingHa.createSettingFile(mainStandbyType, data);
			}
			break;
		// Unknown type codes run nothing and return "success".
		default:
			break;
		}
		return message;
	}
	
	/**
	 * 
	 * 描述：执行指令
	 * @param command
	 * @return 指令输出
	 */
	public static String execute(String command) {
		// 返回结果
		StringBuilder messBuilder = new StringBuilder();
		Runtime runtime = Runtime.getRuntime();
		try {
			// Runtime.exec splits the command on whitespace and runs it without a shell. Only
			// standard output is kept, one "\n" per line, and after an IOException the text read
			// so far, possibly empty, is returned.
			Process process = runtime.exec(command);
			// 获得输入流
			BufferedReader bReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String tempStr = null;
			while ((tempStr = bReader.readLine()) != null) {
				messBuilder.append(tempStr + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return messBuilder.toString();
	}
	
}
