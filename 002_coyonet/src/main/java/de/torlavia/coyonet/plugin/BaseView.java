/*
 * Paints one BaseElement as a Swing component at the element's size. The constructor copies size,
 * style, background and tooltip from the element once, and picks border and opacity from the
 * style. paintComponent then uses that fixed style to choose one of four drawing routines, or
 * fills the background for None. Each routine takes its colors from the element's com mode, work
 * mode and state through the utils, and draws a red cross when com mode is 0 and the element is
 * not responding.
 */
package de.torlavia.coyonet.plugin;

import com.avenyo.client.spi.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.EtchedBorder;

class BaseView extends JComponent {

	static final long serialVersionUID = 1L;
	final Utils utils;

	final BaseElement base;
	/**
	 * Set only in the constructor, at the origin with the element's size at that time, so every
	 * shape is drawn in that box even if the component is resized later.
	 */
	private Rectangle clip;
	/**
	 * Read once, so a style change on the element after construction does not change how this view
	 * paints.
	 */
	private BaseElement.ElementStyle elementStyle;
	/**
	 * Only StateAreaRectangle sets this to true; isOpaque returns it, so Swing treats only that
	 * style as covering its whole area.
	 */
	private boolean opaque;
	private Color backgroundColor;

	BaseView(Utils utils, de.torlavia.coyonet.plugin.BaseElement base) {
		this.utils = utils;

		this.base = base;
		this.setSize(base.getSize());
		this.clip = new Rectangle(0, 0, base.getSize().width,
				base.getSize().height);
		this.elementStyle = base.getStyle();
		this.backgroundColor = base.getBackground();
		this.opaque = false;

		this.setToolTipText(base.getTooltip());

		// The three border styles fall through with no border set here and stay non-opaque.
		switch (this.elementStyle) {
		case StateAreaRectangle:
			this.opaque = true;
			this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			break;
		case None:
			this.setBorder(base.getBorder());
			break;
		}
	}

	@Override
	public boolean isOptimizedDrawingEnabled() {
		return true;
	}

	@Override
	public boolean isOpaque() {
		return opaque;
	}

	@Override
	public void paintComponent(Graphics g) {
		// Refreshed on each paint, so tooltip changes on the element show up after the next
		// repaint.
		this.setToolTipText(base.getTooltip());

		switch (this.elementStyle) {
		case StateBorderRectangle:
			this.drawStandardElement(g);
			break;
		case StateBorderRectangleRounded:
			this.drawRoundedRectangleElement(g);
			break;
		case StateBorderEllipse:
			this.drawEllipseElement(g);
			break;
		case StateAreaRectangle:
			this.drawStateArea(g);
			break;
		case None:
			// Without a background color, None paints nothing and the component stays transparent.
			if (backgroundColor != null) {
				g.setColor(backgroundColor);
				g.fillRect(clip.x, clip.y, clip.width, clip.height);
			}
			break;
		}
	}

	/**
	 * Com modes 1 and 2 give white. Any other com mode uses the work mode: 0 and unknown modes
	 * give the utils color, 3 gives it one step darker, 1 two steps darker, and 2 a fixed RGB
	 * value parsed from a hex string.
	 */
	private Color getElementColor() {
		Color elementColor;
		switch (base.getComMode()) {
		case 1:
			elementColor = Color.WHITE;
			break;
		case 2:
			elementColor = Color.WHITE;
			break;
		default:
			// Color depends on the work mode.
			switch (base.getWorkMode()) {
			case 0:
				elementColor = utils.getElementColor();
				break;
			case 1:
				elementColor = utils.getElementColor().darker().darker();
				break;
			case 2:
				elementColor = new Color(
						Integer.parseInt("1e90ff", 16));
				break;
			case 3:
				elementColor = utils.getElementColor().darker();
				break;
			default:
				elementColor = utils.getElementColor();
				break;
			}
		}
		return elementColor;
	}

	/**
	 * Only work mode 1 differs; brighter() on pure black yields a very dark gray rather than a
	 * visibly lighter line.
	 */
	private Color getLineColor() {
		Color lineColor;
		switch (base.getWorkMode()) {
		case 0:
			lineColor = Color.black;
			break;
		case 1:
			lineColor = Color.black.brighter();
			break;
		case 2:
			lineColor = Color.black;
			break;
		case 3:
			lineColor = Color.black;
			break;
		default:
			lineColor = Color.black;
		}
		return lineColor;
	}

	/**
	 * Com mode 1 gives a white ring; every other com mode shows the utils color for the element's
	 * current state.
	 */
	private Color getStateBorderColor() {
		Color stateBorderColor;
		switch (base.getComMode()) {
		case 1:
			stateBorderColor = Color.WHITE;
			break;
		case 2:
			stateBorderColor = utils.getStateColor(base.getState());
			break;
		default:
			stateBorderColor = utils.getStateColor(base.getState());
			break;
		}
		return stateBorderColor;
	}

	public void drawStandardElement(Graphics g) {
		Color stateBorderColor = getStateBorderColor();
		Color elementColor = getElementColor();
		Color lineColor = getLineColor();

		// Ring thickness. For a 40x30 clip the outer outline is at 0,0 size 39x29, the state fill
		// at 1,1 size 38x28, the inner outline at 3,3 size 33x23, and the body at 4,4 size 32x22.
		int width = 2;
		g.setColor(lineColor);
		g.drawRect(clip.x, clip.y, clip.width - 1, clip.height - 1);
		g.setColor(stateBorderColor);
		g.fillRect(clip.x + 1, clip.y + 1, clip.width - 2, clip.height - 2);
		g.setColor(lineColor);
		g.drawRect(clip.x + 1 + width, clip.y + 1 + width, clip.width - 3 - 2
				* width, clip.height - 3 - 2 * width);
		g.setColor(elementColor);
		g.fillRect(clip.x + 2 + width, clip.y + 2 + width, clip.width - 4 - 2
				* width, clip.height - 4 - 2 * width);

		// For a 40x30 clip the cross runs between the corners 4,4 and 36,26. This stroke and hint
		// are set on the passed graphics, not on a copy.
		if (base.getComMode() == 0
				&& base.isNotResponding()) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(Color.RED);
			int x1 = clip.x + 2 + width, y1 = clip.y + 2 + width, x2 = clip.x
					+ clip.width - 4, y2 = clip.y + clip.height - 2 - width;
			g2d.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_MITER, 1.0f));
			g2d.drawLine(x1, y1, x2, y2);
			g2d.drawLine(x1, y2, x2, y1);
		}
	}

	public void drawRoundedRectangleElement(Graphics g) {
		Color stateBorderColor = getStateBorderColor();
		Color elementColor = getElementColor();
		Color lineColor = getLineColor();
		Graphics2D g2d = (Graphics2D) g;
		int width = 2;
		// Each inner shape gets a smaller arc to follow its inset: 16, 15, 12 and 11.
		int arcOuter = 16;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(lineColor);
		g.drawRoundRect(clip.x, clip.y, clip.width - 1, clip.height - 1,
				arcOuter, arcOuter);
		g.setColor(stateBorderColor);
		g.fillRoundRect(clip.x + 1, clip.y + 1, clip.width - 2, clip.height - 2,
				arcOuter - 1, arcOuter - 1);
		g.setColor(lineColor);
		g.drawRoundRect(clip.x + 1 + width, clip.y + 1 + width, clip.width - 3
				- 2 * width, clip.height - 3 - 2 * width, arcOuter - width - 2,
				arcOuter - width - 2);
		g.setColor(elementColor);

		g.fillRoundRect(clip.x + 2 + width, clip.y + 2 + width, clip.width - 4
				- 2 * width, clip.height - 4 - 2 * width, arcOuter - width - 3,
				arcOuter - width - 3);

		if (base.getComMode() == 0
				&& base.isNotResponding()) {
			g2d.setColor(Color.RED);
			// The ends sit further in than in the square version; for a 40x30 clip the cross runs
			// from 7,7 to 33,23.
			int x1 = (clip.x + 2 + width) + width + 1, y1 = (clip.y + 2 + width) + width + 1, x2 = (clip.x
					+ clip.width - 4) - width - 1, y2 = (clip.y + clip.height - 2)
					- 2 * width - 1;
			g2d.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_MITER, 1.0f));
			g2d.drawLine(x1, y1, x2, y2);
			g2d.drawLine(x1, y2, x2, y1);
		}
	}

	/**
	 * Uses the same bounding boxes as drawStandardElement, drawn as ovals, so the 40x30 example
	 * gives the same box sizes.
	 */
	public void drawEllipseElement(Graphics g) {
		Color stateBorderColor = getStateBorderColor();
		Color elementColor = getElementColor();
		Color lineColor = getLineColor();
		Graphics2D g2d = (Graphics2D) g;
		int width = 2;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(lineColor);
		g2d.drawOval(clip.x, clip.y, clip.width - 1, clip.height - 1);
		g2d.setColor(stateBorderColor);
		g2d.fillOval(clip.x + 1, clip.y + 1, clip.width - 2, clip.height - 2);
		g2d.setColor(lineColor);
		g2d.drawOval(clip.x + 1 + width, clip.y + 1 + width, clip.width - 3 - 2
				* width, clip.height - 3 - 2 * width);
		g2d.setColor(elementColor);
		g2d.fillOval(clip.x + 2 + width, clip.y + 2 + width, clip.width - 4 - 2
				* width, clip.height - 4 - 2 * width);

		if (base.getComMode() == 0
				&& base.isNotResponding()) {
			g2d.setColor(Color.RED);
			int x1 = clip.x + 2 + width, y1 = clip.y + 2 + width, x2 = clip.x
					+ clip.width - 4, y2 = clip.y + clip.height - 2 - width;
			g2d.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_MITER, 1.0f));
			g2d.drawLine(x1, y1, x2, y2);
			g2d.drawLine(x1, y2, x2, y1);
		}
	}

	/**
	 * Shows the state color as a flat fill with no inner ring or body color.
	 */
	public void drawStateArea(Graphics g) {
		Color elementColor = getStateBorderColor();
		Color lineColor = getLineColor();

		// Any positive com mode swaps the black line for the element color, so modes 1 and 2 get a
		// white outline.
		if (base.getComMode() > 0) {
			lineColor = getElementColor();
		}

		g.setColor(lineColor);
		g.drawRect(clip.x, clip.y, clip.width - 1, clip.height - 1);
		g.setColor(elementColor);
		g.fillRect(clip.x + 1, clip.y + 1, clip.width - 2, clip.height - 2);

		if (base.getComMode() == 0
				&& base.isNotResponding()) {
			int width = 2;
			// a copy, so the stroke and the hint do not reach the border painted next
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(Color.RED);
			int x1 = clip.x + 2 + width, y1 = clip.y + 2 + width, x2 = clip.x
					+ clip.width - 4, y2 = clip.y + clip.height - 2 - width;
			g2d.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_MITER, 1.0f));
			g2d.drawLine(x1, y1, x2, y2);
			g2d.drawLine(x1, y2, x2, y1);
			// Releases the copy; the caller's graphics keep their own stroke and hints.
			g2d.dispose();
		}
	}
}
