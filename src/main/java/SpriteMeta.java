/*
 * Loads sprite metadata from spritemeta.asi in the constructor and maps sprite names to rows of
 * frameData. The file gives a sprite count and a name count as single bytes, the names, then per
 * sprite a name and seven values that Sprite reads as image index, frame count, frame delay, x and
 * y offset, width and height. findSprite scans linearly and returns row 0 for an unknown name, so
 * a missing name draws the first sprite's frames.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class SpriteMeta {

	final int findSprite(String k) {
		for (int i = 0; i <= spriteCount - 1; i++) {
			if (spriteNames[i].equals(k)) {
				return i; // Found a match
			}
		}
		return 0; // No image found with matching property key
	}

	SpriteMeta() {
		loadMeta();
	}
	int[][] frameData;
	String[] names;
	String[] spriteNames;
	int spriteCount;
	int nameCount;

	private void loadMeta() {
		try {
			int b;
			String s;
			Chickens.stream = new DataInputStream(getClass().getResourceAsStream("spritemeta.asi"));
			spriteCount = Chickens.stream.read();
			frameData = new int[spriteCount][7];
			spriteNames = new String[spriteCount];
			nameCount = Chickens.stream.read();
			names = new String[nameCount];
			for (int i = 0; i <= nameCount - 1; i++) {
				s = "";
				b = Chickens.stream.read();
				for (int j = 0; j <= b - 1; j++) {
					s = s + (char) Chickens.stream.read();
				}
				names[i] = s;
			}
			for (int i = 0; i <= spriteCount - 1; i++) {
				s = "";
				b = Chickens.stream.read();
				for (int j = 0; j <= b - 1; j++) {
					s = s + (char) Chickens.stream.read();
				}
				spriteNames[i] = s;
				frameData[i][0] = Chickens.stream.read();
				frameData[i][1] = Chickens.stream.read();
				frameData[i][2] = Chickens.stream.readInt();
				frameData[i][3] = Chickens.stream.readInt();
				frameData[i][4] = Chickens.stream.readInt();
				frameData[i][5] = Chickens.stream.read();
				frameData[i][6] = Chickens.stream.read();
			}
			Chickens.stream.close();
		} catch (IOException e) {
		}
	}
}
