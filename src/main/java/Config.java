/*
 * Reads key=value text resources into a case-insensitive table that the game queries through
 * getProperty. Both loaders read the resource one byte at a time into buffer, and each '\n' ends a
 * line that is trimmed, skipped if shorter than three characters or lacking '=', and split at its
 * first '='. loadProperties stores the pair while loadAndRemove deletes that key, so a file can be
 * loaded and later unloaded. The shared Chickens.stream is closed and set back to null after each
 * read.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class Config {

	public Config() {
		loadProperties("menu.txt");
	}

	public final void loadAndRemove(String filename) {
		try {
			Chickens.stream = new DataInputStream(getClass().getResourceAsStream(filename));
			byte[] b = new byte[1];
			boolean done = false;
			boolean endReached = false;
			buffer = new StringBuffer();
			if (Chickens.stream == null) {
				endReached = true;
			}
			while (!done) {
				if (!endReached) {
					if (Chickens.stream.read(b) != -1) {
						// Text after the final '\n' is never parsed, so a last line without a
						// newline is dropped.
						if (b[0] == '\n') { // Ready to construct line...
							line = buffer.toString().trim();
							if (line.length() > 2) {
								if (line.indexOf('=') != -1) {
									key = line.substring(0, line.indexOf('=')).trim().toLowerCase();
									value = line.substring(line.indexOf('=') + 1).trim();
									removeProperty(key);
								}
							}
							buffer.setLength(0); // Clear buffer and construct fresh line
						} else {
							// Each byte becomes one char, so only single-byte text decodes as
							// written.
							buffer.append((char) b[0]);
						}
					} else {
						endReached = true;
					}
				} else {
					buffer = null;
					done = true;
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				Chickens.stream.close();
			} catch (IOException e1) {
			}
		}
		Chickens.stream = null;
	}

	public final void loadProperties(String filename) {
		try {
			Chickens.stream = new DataInputStream(getClass().getResourceAsStream(filename));
			byte[] b = new byte[1];
			boolean done = false;
			boolean endReached = false;
			buffer = new StringBuffer();
			if (Chickens.stream == null) {
				endReached = true;
			}
			while (!done) {
				if (!endReached) {
					if (Chickens.stream.read(b) != -1) {
						if (b[0] == '\n') { // Ready to construct line...
							line = buffer.toString().trim();
							if (line.length() > 2) {
								if (line.indexOf('=') != -1) {
									key = line.substring(0, line.indexOf('=')).trim().toLowerCase();
									value = line.substring(line.indexOf('=') + 1).trim();
									setProperty(key, value);
								}
							}
							buffer.setLength(0); // Clear buffer and construct fresh line
						} else {
							buffer.append((char) b[0]);
						}
					} else {
						endReached = true;
					}
				} else {
					buffer = null;
					done = true;
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				Chickens.stream.close();
			} catch (IOException e1) {
			}
		}
		Chickens.stream = null;
	}

	public final void setProperty(String key, String val) {
		// A repeated key keeps the last value loaded.
		values.put(key.toLowerCase(), val);
	}

	public final void removeProperty(String key) {
		values.remove(key.toLowerCase());
	}

	public final String getProperty(String key) {
		// A missing key returns ItemHandler.messages[26]; callers compare against that value to
		// detect absence.
		String keyValue = (String) values.get(key.toLowerCase());
		if (keyValue != null) {
			return keyValue;
		} else {
			return ItemHandler.messages[26];
		}
	}
	private Hashtable values = new Hashtable();
	String line;
	String key;
	String value;
	StringBuffer buffer;
}
