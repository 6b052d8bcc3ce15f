package com.privavio.vb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The court's positions in rotation order.
 */
public class PlayingPositions {
	private ArrayList<DataPosition> positions = new ArrayList<DataPosition>();

	/**
	 * The live list, in rotation order; callers may clear it to start a new layout.
	 */
	public ArrayList<DataPosition> getPositions() {
		return positions;
	}

	/**
	 * Adds at the end of the rotation. Returns false, adding nothing, when a position already
	 * holds that row and column.
	 */
	public boolean addPosition(DataPosition position) {
		for (DataPosition dp : positions) {
			if (dp.getRow() == position.getRow() && dp.getCol() == position.getCol()) {
				return false;
			}
		}
		// owner is set only on a position that is accepted.
		position.owner = this;
		positions.add(position);
		return true;
	}

	public void deleteLast() {
		// Does nothing on an empty list.
		if (positions.size() > 0) {
			positions.remove(positions.size() - 1);
		}
	}

	/**
	 * One list per row, rows top to bottom (lowest row first), each left to right (lowest column
	 * first). Every list holds at least one position.
	 */
	public ArrayList<ArrayList<DataPosition>> positionsByRow() {
		// A copy is sorted, so the rotation order in positions is kept.
		ArrayList<DataPosition> sorted = new ArrayList<DataPosition>(positions);
		Collections.sort(sorted, new Comparator<DataPosition>() {
			@Override
			public int compare(DataPosition lhs, DataPosition rhs) {
				if (lhs.getRow() != rhs.getRow()) {
					// Ordering by subtraction relies on rows and columns being far from int
					// overflow.
					return lhs.getRow() - rhs.getRow();
				}
				return lhs.getCol() - rhs.getCol();
			}
		});
		ArrayList<ArrayList<DataPosition>> rows = new ArrayList<ArrayList<DataPosition>>();
		ArrayList<DataPosition> current = null;
		for (DataPosition dp : sorted) {
			// Sorting puts equal rows together, so a new list starts whenever the row changes. For
			// example, (1,2), (0,1), (1,0) give [[(0,1)], [(1,0), (1,2)]]. No positions give an
			// empty result.
			if (current == null || current.get(0).getRow() != dp.getRow()) {
				current = new ArrayList<DataPosition>();
				rows.add(current);
			}
			current.add(dp);
		}
		return rows;
	}
}
