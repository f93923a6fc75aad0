/*
 * Writes a string to a file, replacing its contents; main reads a configuration file, swaps the
 * characters &, ?, % and | for fixed values and saves the result as a .bak file.
 */
package com.ha.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Write {

	public static void main(String[] args) {
		String content = Read.read(new File("D:/etc/drbd.conf"));
		// Each character is backslash-escaped because replaceAll treats its first argument as a
		// regular expression.
		content = content.replaceAll("\\&", "masterFort")
				.replaceAll("\\?", "standyFort").replaceAll("\\%", "1.1.1.1")
				.replaceAll("\\|", "1.1.1.2");
		Write.write("D:/etc/drbd.conf.bak", content);
	}

	public static void write(String filePath, String content) {
		File file = new File(filePath);
		try {
			FileWriter writer = new FileWriter(file);
			writer.write(content, 0, content.length());
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
