/*
 * Checks SettingHa's text builders directly with OperationHaTest.DATA and the haServer templates,
 * read relative to the working directory. No socket or root tree is involved. Each builder returns
 * text for the main node and for the standby node, or text for a chosen role, built from matching
 * fields in DATA.
 */
package com.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.sf.json.JSONObject;

import org.junit.Test;

public class SettingHaTest {

	@Test
	public void haFileUsesTheLinkCardForEachRole() {
		// Only the eth1 card has mainLink true. The host names are added because the ha.cf text
		// lists both nodes.
		JSONObject link = SettingHa.getHaMessage(OperationHaTest.DATA);
		link.put("mainHostName", "m");
		link.put("stanHostName", "s");
		String[] ha = SettingHa.createHaFile(new File("haServer/heartbeat/ha.cf"), link);
		assertTrue(ha[0].contains("ucast eth1 10.0.1.2\n") && ha[0].contains("ping 10.0.1.254\n"));
		assertTrue(ha[1].contains("ucast eth1 10.0.1.1\n") && ha[1].contains("ping 10.0.1.253\n"));
		assertTrue(ha[0].contains("node m\nnode s\n") && ha[1].contains("node m\nnode s\n"));
	}

	@Test
	public void haresourcesHasOneResourceForEachCard() {
		assertEquals("m IPaddr::10.0.0.100/24/eth0:0 IPaddr::10.0.1.100/24/eth1:0\n",
				SettingHa.createHaresourcesFile(new File("haServer/heartbeat/haresources"), "m", OperationHaTest.DATA));
	}

	@Test
	public void interfacesTakeTheRolesOwnValues() {
		// Role 0 takes the main fields and role 1 the stan fields. endsWith allows any text the
		// template adds first.
		assertTrue(SettingHa.createInterfaces(OperationHaTest.DATA, 0).endsWith("auto eth0\niface eth0 inet static\n"
				+ "address 10.0.0.1\nnetmask 255.255.255.0\ngateway 10.0.0.254\n\n"
				+ "auto eth1\niface eth1 inet static\naddress 10.0.1.1\nnetmask 255.255.255.0\ngateway 10.0.1.254\n\n"));
		assertTrue(SettingHa.createInterfaces(OperationHaTest.DATA, 1).endsWith("auto eth0\niface eth0 inet static\n"
				+ "address 10.0.0.2\nnetmask 255.255.0.0\ngateway 10.0.0.253\n\n"
				+ "auto eth1\niface eth1 inet static\naddress 10.0.1.2\nnetmask 255.255.0.0\ngateway 10.0.1.253\n\n"));
	}
}
