/*
 * Holds one SVG shape per diary entry type, each drawn inside a 20-by-20 box and built once when
 * the class loads.
 */
package uk.co.ixvotro;

import javafx.scene.shape.SVGPath;

/**
 * Shapes of the diary's entry-type icons (placeholders: a distinct plain shape per type).
 */
final class DiaryIcons {
	/**
	 * Each shape is a single node, and a JavaFX node can have only one parent at a time.
	 */
	static final SVGPath afflictionGraphic = svg("M10 0 L20 20 L0 20 Z");
	static final SVGPath groundworkGraphic = svg("M0 10 L20 10 L20 20 L0 20 Z");
	/**
	 * The arc ends just past where it starts, since an SVG arc whose ends coincide draws nothing;
	 * this gives a full circle.
	 */
	static final SVGPath husbandryGraphic = svg("M10 0 A10 10 0 1 0 10.01 0 Z");
	static final SVGPath journalGraphic = svg("M3 0 L17 0 L17 20 L3 20 Z");
	static final SVGPath purchaseGraphic = svg("M10 0 L20 10 L10 20 L0 10 Z");
	static final SVGPath saleGraphic = svg("M0 0 L20 0 L10 20 Z");
	static final SVGPath weatherGraphic = svg("M10 0 L13 7 L20 10 L13 13 L10 20 L7 13 L0 10 L7 7 Z");
	/**
	 * The inner square runs the opposite way round, so the default non-zero fill leaves it as a
	 * hole.
	 */
	static final SVGPath wildlifeGraphic = svg("M0 0 L20 0 L20 20 L0 20 Z M5 5 L5 15 L15 15 L15 5 Z");

	private DiaryIcons() {
	}

	private static SVGPath svg(final String content) {
		final SVGPath path = new SVGPath();
		path.setContent(content);
		return path;
	}
}
