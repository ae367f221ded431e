package uk.co.ixvotro.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A storyline: an entry with the entries directly descended from it, each the root of its own
 * StoryLineTree.
 */
public final class StoryLineTree<T> {
	private final T value;
	private final List<StoryLineTree<T>> children = new ArrayList<>();

	public StoryLineTree(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	/**
	 * The direct descendants only.
	 */
	public List<StoryLineTree<T>> getChildren() {
		return children;
	}

	/**
	 * Adds child below this entry and returns this tree, so a chain of ancestors is built from the
	 * entry upwards with new StoryLineTree(parent).addChild(tree).
	 */
	public StoryLineTree<T> addChild(StoryLineTree<T> child) {
		children.add(child);
		return this;
	}

	/**
	 * Visits every entry depth first, parents before their children, with its depth (0 for this
	 * entry).
	 */
	public void walkTree(BiConsumer<? super T, Integer> action) {
		walkTree(action, 0);
	}

	private void walkTree(BiConsumer<? super T, Integer> action, int level) {
		action.accept(value, level);
		children.forEach(child -> child.walkTree(action, level + 1));
	}

	/**
	 * The same tree with every value converted.
	 */
	public <U> StoryLineTree<U> map(Function<? super T, ? extends U> mapper) {
		StoryLineTree<U> tree = new StoryLineTree<>(mapper.apply(value));
		children.forEach(child -> tree.addChild(child.map(mapper)));
		return tree;
	}

	@Override
	public String toString() {
		return children.isEmpty() ? String.valueOf(value) : value + " -> " + children;
	}
}
