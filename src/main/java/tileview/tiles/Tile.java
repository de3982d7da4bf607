package tileview.tiles;

/**
 * One tile of a detail level, handed to a BitmapProvider: its row and column in the level's grid
 * and the level's data, a file-path pattern filled with column, then row.
 */
public class Tile {

	private final int row;
	private final int column;
	private final Object data;

	public Tile(int row, int column, Object data) {
		this.row = row;
		this.column = column;
		this.data = data;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public Object getData() {
		return data;
	}
}
