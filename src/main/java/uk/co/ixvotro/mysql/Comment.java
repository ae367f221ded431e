/*
 * Immutable comment row exposed through IComment. toJson writes every field into a JSON object,
 * with the date and timestamps as ISO strings from toString, so none of them may be null there.
 */
package uk.co.ixvotro.mysql;

import java.time.LocalDate;
import java.time.LocalDateTime;

import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObjectBuilder;

import uk.co.ixvotro.spi.IComment;

record Comment(int commentId, int ownerId, String ownerType, LocalDate date, String comment,
		LocalDateTime lastUpdated, LocalDateTime created) implements IComment {

	@Override
	public Integer getKey() {
		return commentId;
	}

	@Override
	public LocalDate getDate() {
		return date;
	}

	@Override
	public String getComment() {
		return comment;
	}

	JsonObjectBuilder toJson(JsonBuilderFactory factory) {
		return factory.createObjectBuilder().add("commentId", commentId).add("ownerId", ownerId)
				.add("ownerType", ownerType).add("date", date.toString()).add("comment", comment)
				.add("lastUpdated", lastUpdated.toString()).add("created", created.toString());
	}
}
