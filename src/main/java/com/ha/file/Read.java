/*
 * Reads a whole text file into one string, with each line ending in a newline; main prints one
 * configuration file this way.
 */
package com.ha.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Read {

	public static void main(String[] args) {
		System.out.println(Read.read(new File("D:/etc/drbd.conf")));
	}

	public static String read(File file) {
		// A directory or missing path gives null rather than an empty string, so null means the
		// target was not a regular file.
		if (!file.isFile()) {
			System.err.println("The goal is not to a file ");
			return null;
		}
		BufferedReader reader = null;
		StringBuilder result = new StringBuilder();
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempStr = null;
			try {
				while ((tempStr = reader.readLine()) != null) {
					result.append(tempStr + "\n");
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return result.toString();
	}
}
