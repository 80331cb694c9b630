/*
 * Part of the replacement server for the app's web services (see ReplacementServer): reads its
 * data files, which lie beside the classes under data/.
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A data file holds one record a line, its fields split by "|" and trimmed; blank lines and lines
 * starting with "#" are left out. Files are read on every request, so they stay small.
 */
final class DataFile {

	private DataFile() {
	}

	static List<String[]> rows(String name) {
		InputStream in = ReplacementServer.class.getResourceAsStream("data/" + name);
		if (in == null) {
			throw new IllegalStateException("No data file " + name);
		}
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\\|", -1);
				for (int i = 0; i < fields.length; i++) {
					fields[i] = fields[i].trim();
				}
				rows.add(fields);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}

	/**
	 * The first row whose first field is this key (ignoring case), or null.
	 */
	static String[] row(String name, String key) {
		for (String[] row : rows(name)) {
			if (row[0].equalsIgnoreCase(key)) {
				return row;
			}
		}
		return null;
	}
}
