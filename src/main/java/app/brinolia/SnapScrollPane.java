/*
 * A horizontal ScrollPane whose only widget is an internal Table of items. act() watches for a
 * pan, drag or fling to finish and then snaps the scroll so that one item is centred. addItem,
 * setItemSpacing and setWidth shape the table's cells, and changes apply to existing and later
 * cells alike.
 */
package app.brinolia;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class SnapScrollPane extends ScrollPane {
	private float	snapOffset	= -1;
	/**
	 * Set on every frame with motion and cleared on the first still frame, so the snap runs once
	 * per gesture.
	 */
	private boolean	wasScrolling	= false;
	private float	snapRange	= 1000;
	private Table table = new Table();

	public SnapScrollPane() {
		// The pane is built with no widget, and the table is attached after the field initialiser
		// has created it.
		super(null);

		table.defaults().space(50);
		setWidget(table);
	}

	private void snapToNearestItem() {
		float widgetWidth = getWidth();
		float scrollPosition = getScrollX();
		float scrollMaxX = getMaxX();
		// Scrolls resting exactly at either end are left unsnapped.
		if (scrollPosition >= scrollMaxX || scrollPosition <= 0) return;

		Array<Actor> children = this.table.getChildren();
		if (children.size > 0) {
			float currentItemPos = 0;
			float currentItemWidth = 0;
			// first item whose middle lies beyond the scroll position gets centred
			for (Actor actor : children) {
				currentItemPos = actor.getX();
				currentItemWidth = actor.getWidth();
				if (scrollPosition < currentItemPos + currentItemWidth * 0.5) break;
			}
			float currentMiddle = currentItemPos + currentItemWidth * 0.5f;
			float widgetmiddle = widgetWidth * 0.5f;
			// With 400-wide items spaced 50 apart at x 0, 450 and 900 and scrollX 500, the item at
			// 450 is chosen. Its middle is 650, so an 800-wide pane scrolls to 250, clamped to
			// 0..maxX. If no middle lies beyond scrollX, the last item is used.
			float newPosition = currentMiddle - widgetmiddle;

			setScrollX(MathUtils.clamp(newPosition, 0, scrollMaxX));
		}
	}

	public void addItem(Actor item) {
		// Cells stretch to the table's height, and their width comes from the defaults set in
		// setWidth.
		this.table.add(item).expandY().fillY();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (wasScrolling && !isPanning() && !isDragging() && !isFlinging()) {
			wasScrolling = false;

			snapToNearestItem();
		} else if (isPanning() || isDragging() || isFlinging()) {
			wasScrolling = true;
		}
	}

	public void setItemSpacing(float pad) {

		if (this.table != null) {

			this.table.defaults().space(pad);

			for (Cell cell : this.table.getCells()) {
				cell.space(pad);
			}

			// invalidate makes the new spacing take effect on the next layout.
			this.table.invalidate();
		}

	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		// Field initialisers run after the super constructor, so table may still be null here if
		// the superclass calls setWidth. Defaults cover cells added later. The loop updates the
		// cells that already exist.
		if (this.table != null) {
			// Every cell becomes as wide as the pane, so exactly one item fills the view when
			// snapped.
			this.table.defaults().width(width);
			for (Cell cell : this.table.getCells()) {

				cell.width(width);
			}

			this.table.invalidate();
		}
	}
}
