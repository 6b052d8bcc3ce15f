package com.privavio.vb;

/**
 * One spot on the court. The base player is the one rotated through the spot; a repositioned
 * (repo) player, when set, stands there instead, and getPlayer gives that one. isFront and isBack
 * follow the block flag; left, center and right compare the column with the other active
 * positions of the same row in the PlayingPositions holding this one.
 */
public class DataPosition {
	private final boolean isAllowedToBlock;
	private final boolean isActive;
	private boolean isServer;
	private final int row;
	private final int col;
	/**
	 * A spot starts with a placeholder, so an unfilled spot still has a player object.
	 */
	private DataPlayer basePlayer = new DataPlayer();
	private DataPlayer repoPlayer = null;
	PlayingPositions owner = null;

	public DataPosition(boolean allowedToBlock, boolean active, boolean server, int row, int col) {
		isAllowedToBlock = allowedToBlock;
		isActive = active;
		isServer = server;
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public boolean getIsAllowedToBlock() {
		return isAllowedToBlock;
	}

	public boolean getIsActive() {
		return isActive;
	}

	public boolean getIsServer() {
		return isServer;
	}

	public void setIsServer(boolean server) {
		isServer = server;
	}

	public DataPlayer getBasePlayer() {
		return basePlayer;
	}

	public void setPlayer(DataPlayer player) {
		basePlayer = player;
	}

	/**
	 * null clears the repositioned player, so the base player is back in the spot.
	 */
	public void setRepoPlayer(DataPlayer player) {
		repoPlayer = player;
	}

	public DataPlayer getPlayer() {
		// While a repositioned player is set, it stands in the spot in place of the base player.
		return repoPlayer != null ? repoPlayer : basePlayer;
	}

	public boolean isFront() {
		return isAllowedToBlock;
	}

	public boolean isBack() {
		return !isAllowedToBlock;
	}

	/**
	 * No other active position of this row lies further left (a lower column).
	 */
	public boolean isLeft() {
		return countInRow(-1) == 0;
	}

	/**
	 * No other active position of this row lies further right (a higher column).
	 */
	public boolean isRight() {
		return countInRow(1) == 0;
	}

	public boolean isCenter() {
		return !isLeft() && !isRight();
	}

	/**
	 * Counts the other active positions in this row on one side: -1 left, 1 right.
	 */
	private int countInRow(int side) {
		int count = 0;
		// Without an owner, no neighbours are counted, so the position is both left and right and
		// never center.
		if (owner == null) {
			return count;
		}
		for (DataPosition dp : owner.getPositions()) {
			// Only active positions in the same row count. A column 0 against this one's column 2
			// gives signum -1, a neighbour on the left.
			if (dp != this && dp.getIsActive() && dp.getRow() == row && Integer.signum(dp.getCol() - col) == side) {
				count++;
			}
		}
		return count;
	}
}
