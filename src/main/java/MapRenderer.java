/*
 * Loads a tile map and its solidity flags from resources, then draws the area around the camera
 * through two off-screen images. prepare must run first to set the map name, the margin and the
 * screen-sized buffer. loadMap then reads the .atmf map and the .awf flags, fills tileIds and
 * blocked in row-major order, works out each tile's pixel offset in the tileset and creates the
 * padded mapBuffer. render copies mapBuffer into screenBuffer only when the shared camera is
 * dirty, rebuilding tiles first if it has moved, and paints the actors above it on every call.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MapRenderer {

    /**
     * Tile id per map cell, indexed cols * row + col, so cols * rows must not exceed 2000.
     */
    byte[] tileIds = new byte[2000];
    int[] tileX;
    int[] tileY;
    /**
     * One flag per tile id, read from the .awf file; an id at or past its length counts as not
     * solid.
     */
    boolean[] solid;
    int tileCount;
    /**
     * Same indexing as tileIds; true where the cell's tile id is flagged solid.
     */
    boolean[] blocked = new boolean[2000];
    String[] spawnNames;
    int[][] spawnPositions;
    int widthPx;
    int heightPx;
    byte cols;
    byte rows;
    int tileSize;
    byte defaultTile;
    String mapName;
    StringBuffer tilesetName;
    Image mapBuffer;
    Image tileset;
    Image screenBuffer;
    Graphics bufferGraphics;
    Graphics screenGraphics;
    /**
     * Extra pixel shift applied when mapBuffer is copied to the screen; loadMap resets it to (0,
     * 0).
     */
    Point offset;
    int viewCols;
    int viewRows;
    /**
     * Number of tiles of padding kept on each side of the screen in mapBuffer.
     */
    int margin;
    int personsFlag;
    int tilesetWidth;
    int tilesetHeight;
    int tilesPerRow;
    int tilesPerColumn;
    int marginPx;

    /**
     * Linear search for the tag; the position is returned as a new Point, and an unknown tag gives
     * (50, 50).
     */
    final Point findSpawn(String spawnTag) {
        for (int index = 0; index < this.spawnNames.length; ++index) {
            if (this.spawnNames[index].equals(spawnTag)) {
                return new Point(this.spawnPositions[index][0], this.spawnPositions[index][1]);
            }
        }
        return new Point(50, 50);
    }

    /**
     * Must precede loadMap, which needs mapName and margin.
     */
    final void prepare(String mapId) {
        this.mapName = mapId;
        this.margin = 8;
        this.screenBuffer = Image.createImage(Chickens.screenWidth, Chickens.screenHeight);
        this.screenGraphics = this.screenBuffer.getGraphics();
    }

    /**
     * For example, a 64x32 tileset with tileSize 16 gives 4 tiles per row and 2 per column, so 8
     * tiles.
     */
    private void loadTileset(String tilesetId) {
        try {
            this.tileset = Image.createImage("/images/" + tilesetId + ".png");
        } catch (IOException ex) {
        }
        this.tilesetWidth = this.tileset.getWidth();
        this.tilesetHeight = this.tileset.getHeight();
        this.tilesPerRow = this.tilesetWidth / this.tileSize;
        this.tilesPerColumn = this.tilesetHeight / this.tileSize;
        this.tileCount = (this.tilesetWidth / this.tileSize) * (this.tilesetHeight / this.tileSize);
        this.tileX = new int[this.tileCount];
        this.tileY = new int[this.tileCount];
        for (int index = 0; index <= this.tileCount - 1; ++index) {
            this.tileX[index] = this.tileOffset(index, 1);
            this.tileY[index] = this.tileOffset(index, 0);
        }
    }

    // Pixel offset of a tile inside the tileset image; axis 1 gives x, otherwise y.
    private int tileOffset(int tileIdx, int axis) {
        int counter = 0;
        for (int row = 0; row < this.tilesPerColumn; ++row) {
            for (int col = 0; col < this.tilesPerRow; ++col) {
                if (counter == tileIdx) {
                    return (axis == 1) ? col * this.tileSize : row * this.tileSize;
                }
                ++counter;
            }
        }
        return 0;
    }

    private boolean isSolid(int tileId) {
        for (int index = 0; index < this.solid.length; ++index) {
            if (this.solid[index] && index == tileId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The header holds four bytes (cols, rows, default tile id, tile size) and then 8 name bytes.
     */
    final void loadMap() {
        try {
            Chickens.stream = new DataInputStream(this.getClass().getResourceAsStream("/maps/" + this.mapName + ".atmf"));
            this.cols = (byte) Chickens.stream.read();
            this.rows = (byte) Chickens.stream.read();
            this.defaultTile = (byte) Chickens.stream.read();
            this.tileSize = (byte) Chickens.stream.read();
            this.tilesetName = new StringBuffer();
            for (int index = 0; index < 8; ++index) {
                char ch;
                // Every 'x' is skipped, wherever it appears in the 8 bytes, so names pad with 'x'.
                if ((ch = (char) Chickens.stream.read()) != 'x') {
                    this.tilesetName.append(ch);
                }
            }
            this.widthPx = this.cols * this.tileSize;
            this.heightPx = this.rows * this.tileSize;
            // Every cell starts as the default tile and unblocked before the sparse entries
            // overwrite some of them.
            for (int col = 0; col < this.cols; ++col) {
                for (int row = 0; row < this.rows; ++row) {
                    this.tileIds[this.cols * row + col] = this.defaultTile;
                    this.blocked[this.cols * row + col] = false;
                }
            }
            // Entries are (col, row, id) byte triples. At the end of the stream read returns -1,
            // which stops the loop, and so does a col byte of 0xFF.
            while (true) {
                byte col = (byte) Chickens.stream.read();
                byte row = (byte) Chickens.stream.read();
                if (col == -1) {
                    break;
                }
                byte id = (byte) Chickens.stream.read();
                this.tileIds[this.cols * row + col] = id;
            }
            Chickens.stream.close();
            Chickens.stream = new DataInputStream(this.getClass().getResourceAsStream("/maps/" + this.tilesetName + ".awf"));
            // Sizes the flag table from the bytes available, one boolean per tile id.
            this.solid = new boolean[Chickens.stream.available()];
            for (int index = 0; index < this.solid.length; ++index) {
                this.solid[index] = Chickens.stream.readBoolean();
            }
            for (int i = 0; i < this.cols * this.rows; ++i) {
                if (this.isSolid(this.tileIds[i])) {
                    this.blocked[i] = true;
                }
            }
            Chickens.stream.close();
            Chickens.stream = null;
        } catch (EOFException ex) {}
        catch (IOException ex) {}
        catch (Exception ex) {}
        this.loadTileset(this.tilesetName.toString());
        this.offset = new Point(0, 0);
        this.viewCols = Chickens.screenWidth / this.tileSize;
        this.viewRows = Chickens.screenHeight / this.tileSize;
        // Pads the screen by margin tiles on each side. A 176x208 screen with tileSize 16 and
        // margin 8 gives a 432x464 buffer.
        this.mapBuffer = Image.createImage(Chickens.screenWidth + this.tileSize * this.margin * 2, Chickens.screenHeight + this.tileSize * this.margin * 2);
        this.bufferGraphics = this.mapBuffer.getGraphics();
    }

    private void drawVisibleTiles() {
        // Start cells are clamped up to margin so that start - margin, the first drawn cell, is
        // never negative.
        int startCol = Math.abs(Chickens.camera.viewPos.x / this.tileSize);
        int startRow = Math.abs(Chickens.camera.viewPos.y / this.tileSize);
        if (startCol - this.margin < 0) {
            startCol = this.margin;
        }
        if (startRow - this.margin < 0) {
            startRow = this.margin;
        }
        // Draws margin + 3 cells beyond the view, capped at the map edge.
        int endCol = startCol + this.viewCols + this.margin + 3;
        int endRow = startRow + this.viewRows + this.margin + 3;
        if (endCol > this.cols) {
            endCol = this.cols;
        }
        if (endRow > this.rows) {
            endRow = this.rows;
        }
        int countA = 0;
        int countB = 0;
        for (int col = startCol - this.margin; col < endCol; ++col) {
            for (int row = startRow - this.margin; row < endRow; ++row) {
                int offX = this.tileX[this.tileIds[this.cols * row + col]];
                int offY = this.tileY[this.tileIds[this.cols * row + col]];
                // Buffer x = col * tileSize - (viewPos.x - tileSize * margin). With tileSize 16,
                // margin 8 and viewPos.x 160, col 10 lands at 128, the edge of the left padding.
                this.bufferGraphics.setClip(
                    col * this.tileSize - (Chickens.camera.viewPos.x - this.tileSize * this.margin),
                    row * this.tileSize - (Chickens.camera.viewPos.y - this.tileSize * this.margin),
                    this.tileSize, this.tileSize);
                // Non-default cells first get the tileset's top-left tile drawn beneath them as a
                // backdrop, clipped to the cell.
                if (this.tileIds[this.cols * row + col] != this.defaultTile) {
                    this.bufferGraphics.drawImage(this.tileset,
                        col * this.tileSize - (Chickens.camera.viewPos.x - this.tileSize * this.margin),
                        row * this.tileSize - (Chickens.camera.viewPos.y - this.tileSize * this.margin),
                        0);
                }
                // Shifting the whole tileset by the tile's offset shows just that tile through the
                // cell clip.
                this.bufferGraphics.drawImage(this.tileset,
                    col * this.tileSize - (Chickens.camera.viewPos.x - this.tileSize * this.margin) - offX,
                    row * this.tileSize - (Chickens.camera.viewPos.y - this.tileSize * this.margin) - offY,
                    0);
            }
        }
    }

    final void render(Graphics graphics) {
        // The buffers are redrawn only after the camera moves, and tiles are rebuilt only when
        // moved is also set.
        if (Chickens.camera.dirty) {
            if (Chickens.camera.moved) {
                this.drawVisibleTiles();
                Chickens.camera.moved = false;
            }
            // The negative shift cuts off the left and top padding, leaving offset.x and offset.y
            // as the only extra scroll.
            this.screenGraphics.drawImage(this.mapBuffer,
                -(this.tileSize * this.margin + this.offset.x),
                -(this.tileSize * this.margin + this.offset.y),
                0);
            Chickens.camera.dirty = false;
        }
        // Blitted on every call, even when the camera has not changed, so actors always draw over
        // a current map.
        graphics.drawImage(this.screenBuffer, 0, 0, 0);
        Chickens.actors.paint(graphics);
    }
}
