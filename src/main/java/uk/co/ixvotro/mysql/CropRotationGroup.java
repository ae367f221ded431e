/*
 * Holds one crop rotation group row: its name, its description and the key of the group that
 * follows it, with the key, time stamps and comments kept by Entry. Each public constructor hands
 * on to the private one, which passes the comment list to Entry; Entry keeps its own copy, so
 * adding a comment means building a new group. columns gives the stored columns in table order,
 * and Entry's Json output reads them from there.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.ixvotro.spi.IComment;
import uk.co.ixvotro.spi.ICropRotationGroup;

final class CropRotationGroup extends Entry implements ICropRotationGroup {
	private final String name;
	private final String description;
	private final int subsequentCropGroupId;

	CropRotationGroup(int id, String name, String description, int subsequentCropGroupId,
			LocalDateTime lastUpdated, LocalDateTime created) {
		// A group built this way starts with no comments.
		this(id, name, description, subsequentCropGroupId, lastUpdated, created, List.of());
	}

	CropRotationGroup(int id, String name, String description, int subsequentCropGroupId,
			LocalDateTime lastUpdated, LocalDateTime created, Comment firstComment) {
		this(id, name, description, subsequentCropGroupId, lastUpdated, created, List.of(firstComment));
	}

	/**
	 * Keeps the key, fields and time stamps of previous and adds extraComment after its comments,
	 * which gives a new object; previous stays as it was.
	 */
	CropRotationGroup(CropRotationGroup previous, Comment extraComment) {
		this(previous.getId(), previous.name, previous.description, previous.subsequentCropGroupId,
				previous.getLastUpdated(), previous.getCreated(), plus(previous, extraComment));
	}

	private CropRotationGroup(int id, String name, String description, int subsequentCropGroupId,
			LocalDateTime lastUpdated, LocalDateTime created, List<IComment> comments) {
		super(id, lastUpdated, created, comments);
		this.name = name;
		this.description = description;
		this.subsequentCropGroupId = subsequentCropGroupId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	String table() {
		return "croprotationgroup";
	}

	@Override
	Map<String, Object> columns() {
		// A LinkedHashMap keeps the order of the puts, so the Json object lists name, description
		// and subsequentCropGroupId in that order.
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("name", name);
		columns.put("description", description);
		columns.put("subsequentCropGroupId", subsequentCropGroupId);
		return columns;
	}
}
