package adapters;

/**
 * A section header placed before the station at firstPosition of the base adapter. Headers are
 * kept in the order given, so two of them may share a firstPosition.
 */
public class Section {
	final int firstPosition;
	final CharSequence title;

	public Section(int firstPosition, CharSequence title) {
		this.firstPosition = firstPosition;
		this.title = title;
	}
}
