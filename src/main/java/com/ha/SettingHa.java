/*
 * Builds and writes the network, hosts, drbd and heartbeat files for either node of a failover
 * pair. The input data is a comma-separated list of JSON objects without brackets, one per network
 * card; each method wraps it in "[" and "]" and reads keys such as netName, mainIp and stanIp.
 * createSettingFile drives the steps. It fills each template under the haServer directory by
 * swapping single placeholder characters, and it reads the current hosts file for the two host
 * names before overwriting it. Every path is prefixed with ROOT, so the whole tree can be moved by
 * setting the ha.root system property.
 */
package com.ha;

import com.ha.file.Read;
import com.ha.file.Write;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 
 * 描述：创建ha中需要的配置文件<br>
 * 1，设置系统网络信息（文本文件/etc/network/interfaces）<br>
 * 2，设置心跳线hosts（文本文件/etc/hosts）<br>
 * 3，设置drbd（文本文件/etc/drbd.conf）<br>
 * 4，设置ha（文本文件/etc/heartbeat/ha.cf）<br>
 * 5，设置resources（文本文件/etc/heartbeat/haresources）<br>
 *
 */
public class SettingHa {
	
	/** 系统路径的根目录（系统属性ha.root，默认为空） */
	static final String ROOT = System.getProperty("ha.root", "");
	/**--------------------------ServerFile---------------------------*/
	private static final String DRBD_CONF = ROOT + "/etc/drbd.conf";// 主备
	/**
	 * Read by getMainStandbyName before it is rewritten, so it must always end with the main and
	 * standby lines.
	 */
	private static final String HOSTS = ROOT + "/etc/hosts";// 主备
	/**
	 * Both ha.cf constants resolve to the same path; the node type only picks which of the two
	 * generated texts is written there.
	 */
	private static final String HA_CF_M = ROOT + "/etc/heartbeat/ha.cf";// 主机
	private static final String HA_CF_S = ROOT + "/etc/heartbeat/ha.cf";// 备机
	private static final String HARESOURCES = ROOT + "/etc/heartbeat/haresources";// 主备
	private static final String DRBD_CONF_TEMP = ROOT + "/usr/local/haServer/drbd.conf";// 主备
	private static final String HOSTS_TEMP = ROOT + "/usr/local/haServer/hosts";// 主备
	private static final String HA_CF_TEMP = ROOT + "/usr/local/haServer/heartbeat/ha.cf";// 主备
	private static final String HARESOURCES_TEMP = ROOT + "/usr/local/haServer/heartbeat/haresources";// 主备
	private static final String INTERFACES = ROOT + "/etc/network/interfaces";
	
	/**
	 * 
	 * 描述：打印hosts中的主备节点主机名
	 * @param args
	 */
	public static void main(String[] args) {
		Map<String, String> mainStandbyName = getMainStandbyName();
		System.out.println(mainStandbyName);
	}
	
	/**
	 * 
	 * 描述：创建配置文件
	 * @param hostType 0为主机 1为备机
	 * @param data json数据
	 * @return
	 */
	public static boolean createSettingFile(int hostType, String data) {
		/** ---------------------------------------------模板文件------------------------------------------ */
		File drbdTempFile = new File(DRBD_CONF_TEMP);
		File hostTempFile = new File(HOSTS_TEMP);
		File haTempFile = new File(HA_CF_TEMP);
		File haresourcesTempFile = new File(HARESOURCES_TEMP);
		/** ---------------------------------------------内容------------------------------------------ */
		String drbd = null;
		String host = null;
		String haresourceString = null;
		String interfaces = null;
		// The interfaces file is written first, from every entry in the data, before any
		// heartbeat-specific parsing.
		interfaces = createInterfaces(data, hostType);
		Write.write(INTERFACES, interfaces);
		// 获取心跳线的json数据
		JSONObject dataObject = SettingHa.getHaMessage(data);
		// 将主备节点的主机名也加入数据
		Map<String, String> mainStandbyName = getMainStandbyName();
		// The host names are read from the hosts file as it was before this call, and are merged
		// into the heartbeat entry for the templates below.
		dataObject.accumulateAll(mainStandbyName);
		//　drbd.conf是属性文件，在/etc文件夹下
		drbd = SettingHa.createDrbdFile(drbdTempFile, dataObject);
		host = SettingHa.createHostsFile(hostTempFile, dataObject);
		String[] haString = SettingHa.createHaFile(haTempFile, dataObject);
		// The raw data string is passed, not dataObject, because haresources needs a virtual IP
		// for every card, not only the heartbeat link.
		haresourceString = SettingHa.createHaresourcesFile(haresourcesTempFile, mainStandbyName.get("mainHostName"), data);
		Write.write(DRBD_CONF, drbd);
		// 服务器文件hosts
		Write.write(HOSTS, host);
		// 服务器文件haresources
		Write.write(HARESOURCES, haresourceString);
		switch (hostType) {
		case 0:	//主机
			Write.write(HA_CF_M, haString[0]);
			break;
		case 1:	//备机
			Write.write(HA_CF_S, haString[1]);
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * 
	 * 描述：创建drbd
	 * @param readFile
	 * @param data
	 * @return
	 */
	public static String createDrbdFile(File readFile, JSONObject data) {
		// 读取到字符串
		String drbdStr = Read.read(readFile);
		// replaceAll takes regexes, so each placeholder is escaped. In the replacement strings,
		// '$' and '\' keep their special meaning, so values must not contain them.
		drbdStr = drbdStr
				// & 替换为主节点主机名
				.replaceAll("\\&", data.getString("mainHostName"))
				// ? 替换为备节点主机名
				.replaceAll("\\?", data.getString("stanHostName"))
				// % 替换为主节点ip
				.replaceAll("\\%", data.getString("mainIp"))
				// | 替换为备节点ip
				.replaceAll("\\|", data.getString("stanIp"));
		return drbdStr;
	}
	
	/**
	 * 
	 * 描述：创建hosts
	 * @param readFile
	 * @param data
	 * @return
	 */
	public static String createHostsFile(File readFile, JSONObject data) {
		// 读取到字符串
		String hostsStr = Read.read(readFile);
		// The two entries are appended last, which keeps the last-two-lines rule that
		// getMainStandbyName depends on.
		hostsStr += data.get("mainIp") + " " + data.get("mainHostName") + "\n"
				+ data.get("stanIp") + " " + data.get("stanHostName") + "\n";
		return hostsStr;
	}
	
	/**
	 * 
	 * 描述：创建ha.cf
	 * @param readFile
	 * @param data
	 * @return 主机与备机的ha.cf内容
	 */
	public static String[] createHaFile(File readFile, JSONObject data) {
		// 读取到字符串
		String haStr = Read.read(readFile);
		// 主机
		String masterHaString = haStr
				// \ 替换为网卡名
				.replaceAll("\\\\", data.getString("netName"))
				// % 替换为对端ip
				.replaceAll("\\%", data.getString("stanIp"))
				// & 替换为主节点主机名
				.replaceAll("\\&", data.getString("mainHostName"))
				// ? 替换为备节点主机名
				.replaceAll("\\?", data.getString("stanHostName"))
				// | 替换为网关
				.replaceAll("\\|", data.getString("mainGateIp"));
		// 备机
		String standbyHaString = haStr
				// \ 替换为网卡名
				.replaceAll("\\\\", data.getString("netName"))
				// % 替换为对端ip
				.replaceAll("\\%", data.getString("mainIp"))
				// & 替换为主节点主机名
				.replaceAll("\\&", data.getString("mainHostName"))
				// ? 替换为备节点主机名
				.replaceAll("\\?", data.getString("stanHostName"))
				// | 替换为网关
				.replaceAll("\\|", data.getString("stanGateIp"));
		// Index 0 is the main node's text, pointing at the standby's IP and the main gateway;
		// index 1 mirrors it for the standby.
		return new String[] {masterHaString, standbyHaString};
	}
	
	/**
	 * 
	 * 描述：创建haresources
	 * @param readFile
	 * @param hostName
	 * @param data
	 * @return
	 */
	public static String createHaresourcesFile(File readFile, String hostName, String data) {
		// 读取到字符串
		String haresourcesStr = Read.read(readFile);
		// 拼接虚拟ip
		JSONArray jsonArray = JSONArray.fromObject("[" + data + "]");
		StringBuilder haIP = new StringBuilder("IPaddr::");
		for (int i = 0; i < jsonArray.size(); i ++) {
			JSONObject object = jsonArray.getJSONObject(i);
			// Entries are joined by single spaces. Two cards eth0 and eth1 with virtual IPs A and
			// B give "IPaddr::A/24/eth0:0 IPaddr::B/24/eth1:0". The /24 prefix and the ":0" alias
			// are fixed.
			haIP.append(i > 0 ? " IPaddr::" : "");
			haIP.append(object.getString("mainHaIp"));
			haIP.append("/24/" + object.getString("netName") + ":0");
		}
		haresourcesStr = haresourcesStr
				// & 替换为主节点主机名
				.replaceAll("\\&", hostName)
				// % 替换为虚拟ip
				.replaceAll("\\%", haIP.toString());
		return haresourcesStr;
	}
	
	/**
	 * 获取心跳线信息的json
	 * @param data
	 * @return 
	 */
	public static JSONObject getHaMessage(String data) {
		// An empty string returns null. So do data where no entry has mainLink true, in which case
		// the caller's accumulateAll then fails.
		if (data.isEmpty()) {
			System.err.println("Data is null");
			return null;
		}
		JSONObject linkJsonObject = null;
		JSONArray jsonArray = JSONArray.fromObject("[" + data + "]");
		for (int i = 0; i < jsonArray.size(); i ++) {
			JSONObject object = jsonArray.getJSONObject(i);
			// Only the first entry marked mainLink is used as the heartbeat link; later ones are
			// ignored.
			if (object.getBoolean("mainLink")) {
				linkJsonObject = object;
				break;
			}
		}
		return linkJsonObject;
	}

	/**
	 * 
	 * 描述：创建interfaces
	 * @param jsonData
	 * @param hostType  0为主机  1为备机
	 * @return
	 */
	public static String createInterfaces(String jsonData, Integer hostType) {
		StringBuilder inter = new StringBuilder("# The loopback network interface\n" 
												+ "auto lo\n" 
												+ "iface lo inet loopback\n\n");
		JSONArray datas = JSONArray.fromObject("[" + jsonData + "]");
		// Host type 0 uses the main* keys and 1 the stan* keys; any other value yields only the
		// loopback stanza.
		switch (hostType) {
		case 0:
			for (int i = 0; i < datas.size(); i ++) {
				JSONObject object = datas.getJSONObject(i);
				inter.append("auto " + object.getString("netName") + "\n");
				inter.append("iface " + object.getString("netName") +" inet static\n");
				inter.append("address " + object.getString("mainIp") + "\n");
				inter.append("netmask " + object.getString("mainMask") + "\n");
				inter.append("gateway " + object.getString("mainGateIp") + "\n");
				inter.append("\n");
			}
			break;
		case 1:
			for (int i = 0; i < datas.size(); i ++) {
				JSONObject object = datas.getJSONObject(i);
				inter.append("auto " + object.getString("netName") + "\n");
				inter.append("iface " + object.getString("netName") +" inet static\n");
				inter.append("address " + object.getString("stanIp") + "\n");
				inter.append("netmask " + object.getString("stanMask") + "\n");
				inter.append("gateway " + object.getString("stanGateIp") + "\n");
				inter.append("\n");
			}
			break;

		default:
			break;
		}
		return inter.toString();
	}

	/**
	 * 获取在hosts中的主备节点主机名
	 * @return
	 */
	public static Map<String, String> getMainStandbyName() {
		BufferedReader reader = null;	// 文件读取流
		List<String> result = new ArrayList<String>();
		try {
			reader = new BufferedReader(new FileReader(new File(HOSTS)));
			String tempStr = null;
			try {
				while ((tempStr = reader.readLine()) != null) {
					// Blank lines are skipped, so trailing empty lines do not shift which lines
					// count as last.
					if (!tempStr.trim().isEmpty()) {
						result.add(tempStr);
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Map<String, String> dataMap = new HashMap<String, String>();
		// 最后两行分别为主节点与备节点
		String[] mainStrings = result.get(result.size() - 2).split(" ");
		String[] stanStrings = result.get(result.size() - 1).split(" ");
		// Lines must separate IP and name with exactly one space: "ip  name" splits into ["ip",
		// "", "name"] and yields an empty name.
		dataMap.put("mainHostName", mainStrings[1].trim());
		dataMap.put("stanHostName", stanStrings[1].trim());
		return dataMap;
	}

}
